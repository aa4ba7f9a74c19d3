package ru.pelraro.android.adman;

//Callback for RichAdman class events
public interface RichAdmanCallback {
	
	/**
	 * Is called before starting loading of creative data. Use for notify of start loading creative data
	 */
	void adLoadStarted();
	
	/**
	 * Creative data loaded (include images and html pages) successfully and success is displayed 
	 */
	void adLoadComplete();
	
	/**
	 * Error of loading occurred
	 */
	void adLoadFailed(String error);
	
	/**
	 * No ad in respond
	 */
	void noAd();
	
	/**
	 * Is called if occurred error of reading json data
	 */
	void adError(String error);
	
	/**
	 * Is called if the user is closed the banner
	 */
	void adClosedByUser();
}
