/*
 * Contract implemented by Adman: call init once, load ad data, then start and stop sections.
 */
package ru.pelraro.android.adman;

import android.app.Activity;

import java.util.ArrayList;

public interface IAdman
{
	void init(Activity activity, int id, ArrayList<String> sectionsList);
	
	void load();
	void load(AdRequest request);
	void cancel();
	
	void start(String sectionType);
	void stop();
}
