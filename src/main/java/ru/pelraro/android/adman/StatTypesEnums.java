package ru.pelraro.android.adman;

public class StatTypesEnums {
	
	/**
	 * Section has been shown to the user. 
	 */
	public static final String SECTION_SHOWN =  "sectionShown";
	
	/**
	 * Section starting play media 
	 */
	public static final String SECTION_STARTED =  "sectionStarted";
	
	public static final String PLAYBACK_STARTED = "playbackStarted";
	
	public static final String CLICK = "click";
	
	public static final String CLOSED_BY_USER = "closedByUser";
	
	public static final String SECTION_EMPTY = "sectionEmpty";

}
