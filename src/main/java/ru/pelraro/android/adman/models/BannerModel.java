/*
 * Mutable record for one banner: its fixed type, source URL, loaded image, size, display time,
 * click target, text lines and the statistics URLs attached to it. setPropsFromJSONObject copies a
 * JSON banner object onto an existing instance, setting only the keys that are present, so unset
 * fields keep their defaults.
 */
package ru.pelraro.android.adman.models;

import android.graphics.drawable.Drawable;

import java.net.URLDecoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BannerModel {
	private String type;
	public String src;
	public Drawable image;
	public String id;
	public int width = 0;
	public int height = 0;
	public int duration;
	public String urlToNavigate;
	public String header = "";
	public String body = "";
	public String hyperlink = "";
	/**
	 * Stays null until "statOneClick" is read, so unboxing it before then throws a
	 * NullPointerException.
	 */
	public Boolean statOneClick;
	public ArrayList<StatModel> stats = new ArrayList<StatModel>();

	public BannerModel(String type){
		this.type = type;
	}
	
	public String getType(){
		return this.type;
	}
	
	public static void setPropsFromJSONObject(JSONObject jsonObj,BannerModel ban) throws JSONException{
		if(jsonObj.has("bannerID"))
			ban.id = jsonObj.getString("bannerID");
		if(jsonObj.has("src")){
			ban.src = jsonObj.getString("src");
			if(ban.src!=null && !ban.src.equals(""))
				ban.src = URLDecoder.decode(ban.src);
		}
		if(jsonObj.has("width"))
			ban.width = jsonObj.getInt("width");
		if(jsonObj.has("height"))
			ban.height = jsonObj.getInt("height");
		if(jsonObj.has("duration"))
			ban.duration = jsonObj.getInt("duration");
		if(jsonObj.has("urlToNavigateOnClick"))
			ban.urlToNavigate = jsonObj.getString("urlToNavigateOnClick");
		// This decode runs even when the key was absent, so it acts on any value already in the
		// field.
		if(ban.urlToNavigate!=null && !ban.urlToNavigate.equals(""))
			ban.urlToNavigate = URLDecoder.decode(ban.urlToNavigate);
		if(jsonObj.has("header"))
			ban.header = jsonObj.getString("header");
		if(jsonObj.has("body"))
			ban.body = jsonObj.getString("body");
		if(jsonObj.has("hyperlinkText"))
			ban.hyperlink = jsonObj.getString("hyperlinkText");
		if(jsonObj.has("statOneClick"))
			ban.statOneClick = jsonObj.getBoolean("statOneClick");

		if(jsonObj.has("statistics")){
			JSONArray statsArr = jsonObj.getJSONArray("statistics");
			JSONObject statObj;
			for(int i=0;i<statsArr.length();i++){
				statObj = statsArr.getJSONObject(i);
				// Entries lacking "type" or "url" are skipped; the rest are appended to stats,
				// which is never cleared here.
				if(statObj.has("type") && statObj.has("url")){
					StatModel stat = new StatModel(statObj.getString("type"),statObj.getString("url"));
					ban.stats.add(stat);
				}
			}
		}
	}
}
