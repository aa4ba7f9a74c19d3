package ru.pelraro.android.adman;

public interface AdmanCallback
{
	//Event: no ads to display or ad data not loaded
	void noAd();
	
	//Event: ad loaded from server and ready to display
	void adLoadComplete();
	
	//Event: error while loading data from server
	void adLoadFailed(String error);
	
	//Event: error while parsing ad data
	void adError(String error);
	
	//Event: ads display started in current interrupter
	void adStarted(String sectionType);
	
	//Event: ads display was stopped in current interrupter
	void adStopped(String sectionType);
	
	//Event: ads collection completed without errors and stops
	void adCompleted(String sectionType);
	
	//Event: ads closed by user for current collection
	void adClosedByUser(String sectionType);
	
	//Event: user makes click on ad in current interrupter
	void adClicked(String sectionType, String link);
	
	//Event: ad loading started
	void adLoadStarted();
}
