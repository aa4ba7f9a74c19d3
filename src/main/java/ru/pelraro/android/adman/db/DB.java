/*
 * Keeps the parsed ad configuration: sections in insertion order, each found by its type string,
 * plus an optional close control. parseJSONObject fills both from JSON, getImageBannersToLoad then
 * lists the banners whose pictures still need fetching, and clear empties everything before a
 * fresh parse.
 */
package ru.pelraro.android.adman.db;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.adman.models.BannerModel;
import ru.pelraro.android.adman.models.ControlModel;
import ru.pelraro.android.adman.models.SectionModel;

public final class DB {
	private ArrayList<SectionModel> sections = new ArrayList<SectionModel>();
	private ControlModel closeControl;
	
	public void clear(){
		sections.clear();
		closeControl = null;
	}
	
	/**
	 * Returns null instead of the existing section when the type is already present, so callers
	 * must not assume a non-null result.
	 */
	public SectionModel addSection(String type){
		SectionModel sect = getSection(type);
		if(sect == null){
			sect = new SectionModel(type);
			sections.add(sect);
			return sect;
		}
		return null;
	}
	
	public SectionModel getSection(String type){
		for(SectionModel sect : sections){
			if(sect.getType().equals(type))
				return sect;
		}
		return null;
	}
	
	public Boolean parseJSONObject(JSONObject jsonObj) throws JSONException{
		JSONObject jsonSections = jsonObj.getJSONObject("sections");
		JSONObject jsonSettings = jsonObj.getJSONObject("settings");
		String sectName;
		// Names already held are skipped, so parsing again without clear keeps the first section's
		// banners and settings; a thrown JSONException leaves any sections added so far in place.
		for(Iterator<String> iter = jsonSections.keys();iter.hasNext();){
			sectName = iter.next();
			if(getSection(sectName)==null){
				SectionModel sect = addSection(sectName);
				if(jsonSettings.has(sectName)){
					SectionModel.setPropsFromJSONObject(jsonSettings.getJSONObject(sectName), sect);
				}
				JSONArray jsonArr = jsonSections.getJSONArray(sectName);
				JSONObject jsonBan;
				for(int i=0;i<jsonArr.length();i++){
					jsonBan = jsonArr.getJSONObject(i);
					BannerModel ban = sect.addBannerModel(jsonBan.getString("type"));
					BannerModel.setPropsFromJSONObject(jsonBan, ban);
				}
			}
		}
		
		// Without "controls" or "closeControl" the close control from an earlier parse is kept,
		// not reset.
		if(jsonObj.has("controls")){
			JSONObject controls = jsonObj.getJSONObject("controls");
			if(controls.has("closeControl")){
				JSONObject close = controls.getJSONObject("closeControl");
				closeControl = new ControlModel(close.getString("normalState"),close.getString("downState"));
			}
		}
		return true;
	}
	
	public ArrayList<BannerModel> getImageBannersToLoad(){
		ArrayList<BannerModel> bans = new ArrayList<BannerModel>();
		for(SectionModel sect : sections){
			for(BannerModel ban : sect.getBanners()){
				// Rich banners, banners whose image is already set and banners with a null or
				// empty src are never returned.
				if(!ban.getType().equals("rich") && ban.image == null &&
						ban.src!=null && !ban.src.equals(""))
					bans.add(ban);
			}
		}
		return bans;
	}
	
	public ControlModel getCloseControl(){
		return closeControl;
	}
}
