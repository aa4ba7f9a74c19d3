/*
 * Holds one ad section: its type, its banners, the styling used to draw them (background gradient,
 * border, corner radius, and color, size and boldness for header, body and hyperlink text) and its
 * statistics URLs. setPropsFromJSONObject overwrites the defaults with the keys present in a
 * settings object, and a single shared cursor field walks the banner list.
 */
package ru.pelraro.android.adman.models;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SectionModel {
	private String type;
	private ArrayList<BannerModel> banners = new ArrayList<BannerModel>();
	private Boolean allowClose = false;
	private Boolean hasBackground = true;
	/**
	 * Two entries by default; setPropsFromJSONObject may store a longer array, one entry per
	 * listed color.
	 */
	private int[] bgColors = {0xff666666,0xff333333};
	private int border = 1;
	private int borderColor = 0xffffffff;
	private int cornerRadius = 3;
	private int headerColor = 0xffffffff;
	private int bodyColor = 0xffffffff;
	private int hyperlinkColor = 0xff999999;
	private int headerSize = 11;
	private int bodySize = 10;
	private int hyperlinkSize = 9;
	private Boolean headerBold = true;
	private Boolean bodyBold = false;
	private Boolean hyperlinkBold = false;
	public ArrayList<StatModel> stats = new ArrayList<StatModel>();
	
	public SectionModel(String type){
		this.type = type;
	}
	
	public String getType(){
		return this.type;
	}
	
	/**
	 * Banners keep insertion order, which is the order the shared iterator visits them.
	 */
	public BannerModel addBannerModel(String type){
		BannerModel ban = new BannerModel(type);
		getBanners().add(ban);
		return ban;
	}
	
	public static void setPropsFromJSONObject(JSONObject jsonObj,SectionModel sec) throws JSONException{
		// A null object leaves every default unchanged.
		if(jsonObj!=null){
			if(jsonObj.has("allowClose"))
				sec.setAllowClose(jsonObj.getBoolean("allowClose"));
			if(jsonObj.has("hasBackground"))
				sec.setHasBackground(jsonObj.getBoolean("hasBackground"));
			if(jsonObj.has("backgroundColor")){
				JSONArray arr = jsonObj.getJSONArray("backgroundColor");
				int count = arr.length();
				// An empty array is ignored. Only the first "0x" becomes "#" before
				// Color.parseColor, so "0xff0000" reads as opaque red. With one entry, say
				// ["#00ff00"], the array has length 2 and both ends get that color; with three
				// entries it has length 3.
				if(count>0){
					try{
						// a single color is used for both gradient ends
						int[] colors = new int[count>1?count:2];
						for(int i=0;i<count;i++){
							colors[i] = android.graphics.Color.parseColor(
				    				arr.getString(i).replaceFirst("0x", "#"));
						}
						if(count == 1)
							colors[1] = colors[0];
						// Stored only after every entry parses, so one bad color leaves the
						// previous gradient in place.
						sec.setBgColors(colors);
					}
					catch(Exception ex){
						ex.printStackTrace();
					}
				}
			}
			if(jsonObj.has("border"))
				sec.setBorder(jsonObj.getInt("border"));
			// All four colors share one try, so a bad value stops the ones after it: an invalid
			// borderColor also leaves the header, body and hyperlink colors unchanged.
			try{
				if(jsonObj.has("borderColor"))
					sec.setBorderColor(android.graphics.Color.parseColor(
						jsonObj.getString("borderColor").replaceFirst("0x","#")));
				if(jsonObj.has("headerColor"))
					sec.setHeaderColor(android.graphics.Color.parseColor(
						jsonObj.getString("headerColor").replaceFirst("0x","#")));
				if(jsonObj.has("bodyColor"))
					sec.setBodyColor(android.graphics.Color.parseColor(
						jsonObj.getString("bodyColor").replaceFirst("0x","#")));
				if(jsonObj.has("hyperlinkColor"))
					sec.setHyperlinkColor(android.graphics.Color.parseColor(
						jsonObj.getString("hyperlinkColor").replaceFirst("0x","#")));
			}
			catch(Exception ex){
				ex.printStackTrace();
			}
			if(jsonObj.has("cornerRadius"))
				sec.setCornerRadius(jsonObj.getInt("cornerRadius"));
			if(jsonObj.has("headerSize"))
				sec.setHeaderSize(jsonObj.getInt("headerSize"));
			if(jsonObj.has("bodySize"))
				sec.setBodySize(jsonObj.getInt("bodySize"));
			if(jsonObj.has("hyperlinkSize"))
				sec.setHyperlinkSize(jsonObj.getInt("hyperlinkSize"));
			if(jsonObj.has("headerBold"))
				sec.setHeaderBold(jsonObj.getBoolean("headerBold"));
			if(jsonObj.has("bodyBold"))
				sec.setBodyBold(jsonObj.getBoolean("bodyBold"));
			if(jsonObj.has("hyperlinkBold"))
				sec.setHyperlinkBold(jsonObj.getBoolean("hyperlinkBold"));

			// Entries lacking "type" or "url" are skipped and the rest appended, so repeated calls
			// accumulate.
			if(jsonObj.has("statistics")){
				JSONArray statsArr = jsonObj.getJSONArray("statistics");
				JSONObject statObj;
				for(int i=0;i<statsArr.length();i++){
					statObj = statsArr.getJSONObject(i);
					if(statObj.has("type") && statObj.has("url")){
						StatModel stat = new StatModel(statObj.getString("type"),statObj.getString("url"));
						sec.stats.add(stat);
					}
				}
			}
		}
	}
	
	/**
	 * Returns the live list, so changes made through it are seen by the iterator and hasBanners.
	 */
	public ArrayList<BannerModel> getBanners(){
		return banners;
	}
	
	public Boolean getAllowClose(){
		return allowClose;
	}
	
	public void setAllowClose(Boolean b){
		this.allowClose = b;
	}
	
	public Boolean hasBanners(){
		return !banners.isEmpty();
	}
	
	// remove() rewinds the iterator to the start
	public Iterator<BannerModel> iterator = new Iterator<BannerModel>(){
		// Index of the last banner returned; -1 means before the first. The cursor lives on the
		// section, so every caller shares it and must rewind with remove before a new pass.
		private int current = -1;
		@Override
		public boolean hasNext() {
			// With three banners, current runs 0, 1, 2 and hasNext turns false once it reaches 2.
			return current<getBanners().size()-1;
		}

		@Override
		public BannerModel next() {
			// Past the end next returns null instead of throwing NoSuchElementException.
			if(hasNext()){
				current++;
				return getBanners().get(current);
			}
			return null;
		}

		@Override
		public void remove() {current = -1;}
		
	};

	public Boolean getHasBackground() {
		return hasBackground;
	}

	public void setHasBackground(Boolean hasBackground) {
		this.hasBackground = hasBackground;
	}

	/**
	 * Returns the stored array itself, not a copy.
	 */
	public int[] getBgColors() {
		return bgColors;
	}

	public void setBgColors(int[] bgColors) {
		this.bgColors = bgColors;
	}

	public int getBorder() {
		return border;
	}

	public void setBorder(int border) {
		this.border = border;
	}

	public int getBorderColor() {
		return borderColor;
	}

	public void setBorderColor(int borderColor) {
		this.borderColor = borderColor;
	}

	public int getHeaderColor() {
		return headerColor;
	}

	public void setHeaderColor(int headerColor) {
		this.headerColor = headerColor;
	}

	public int getBodyColor() {
		return bodyColor;
	}

	public void setBodyColor(int bodyColor) {
		this.bodyColor = bodyColor;
	}

	public int getHyperlinkColor() {
		return hyperlinkColor;
	}

	public void setHyperlinkColor(int hyperlinkColor) {
		this.hyperlinkColor = hyperlinkColor;
	}

	public int getHeaderSize() {
		return headerSize;
	}

	public void setHeaderSize(int headerSize) {
		this.headerSize = headerSize;
	}

	public int getBodySize() {
		return bodySize;
	}

	public void setBodySize(int bodySize) {
		this.bodySize = bodySize;
	}

	public int getHyperlinkSize() {
		return hyperlinkSize;
	}

	public void setHyperlinkSize(int hyperlinkSize) {
		this.hyperlinkSize = hyperlinkSize;
	}

	public Boolean getHeaderBold() {
		return headerBold;
	}

	public void setHeaderBold(Boolean headerBold) {
		this.headerBold = headerBold;
	}

	public Boolean getBodyBold() {
		return bodyBold;
	}

	public void setBodyBold(Boolean bodyBold) {
		this.bodyBold = bodyBold;
	}

	public Boolean getHyperlinkBold() {
		return hyperlinkBold;
	}

	public void setHyperlinkBold(Boolean hyperlinkBold) {
		this.hyperlinkBold = hyperlinkBold;
	}

	public int getCornerRadius() {
		return cornerRadius;
	}

	public void setCornerRadius(int cornerRadius) {
		this.cornerRadius = cornerRadius;
	}

}
