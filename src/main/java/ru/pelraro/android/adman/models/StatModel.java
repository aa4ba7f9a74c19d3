package ru.pelraro.android.adman.models;

/**
 * One "statistics" entry: the tracking URL to send when an event of its type happens.
 */
public class StatModel {
	private String type;
	private String url;
	
	public StatModel(String type,String url){
		this.type = type;
		this.url = url;
	}
	
	public String getType(){
		return this.type;
	}
	
	public String getUrl(){
		return this.url;
	}
}
