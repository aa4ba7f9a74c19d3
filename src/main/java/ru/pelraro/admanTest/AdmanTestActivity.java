/*
 * Puts the two ad views on one screen. onCreate builds an Adman for one section type and a
 * RichAdman, gives each a logging callback, starts loading and adds both to the main LinearLayout.
 * The Adman callback does more than log in one place: adLoadComplete starts the same section type
 * registered in onCreate. So the banner strip appears as soon as its data and images are ready.
 * The RichAdman callback only logs.
 */
package ru.pelraro.admanTest;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import java.util.ArrayList;

import ru.pelraro.android.adman.Adman;
import ru.pelraro.android.adman.AdmanCallback;
import ru.pelraro.android.adman.RichAdman;
import ru.pelraro.android.adman.RichAdmanCallback;

public class AdmanTestActivity extends Activity
{
	private Adman adman;
	private RichAdman richAdman;

	
	//Adman callback implementation
	private AdmanCallback admanCallback = new AdmanCallback()
	{
		//Section shown in intterrupter
		public void adStarted(String sectionType)
		{
			Log.d("Adman event", "adStarted(" + sectionType + ")");
		}
		
		//Section hidden in interrupter
		public void adStopped(String sectionType)
		{
			Log.d("Adman event", "adStopped(" + sectionType + ")");
		}
		
		//All banners of section shown
		public void adCompleted(String sectionType)
		{
			Log.d("Adman event", "adCompleted(" + sectionType + ")");
		}
		
		//Section closed by user. Section type will be indicated.
		public void adClosedByUser(String sectionType)
		{
			Log.d("Adman event", "adClosedByUser(" + sectionType + ")");
		}
		
		//Banner clicked
		public void adClicked(String sectionType, String link)
		{
			// Only the link is logged; the section type is dropped.
			Log.d("Adman event", "adClicked(" + link + ")");
		}

		//No ad available event
		public void noAd()
		{
			Log.d("Adman event", "noAd");
		}
		
		//Delivery started
		public void adLoadStarted()
		{
			Log.d("Adman event", "adLoadStarted");
		}
		
		//Delivery data loaded
		public void adLoadComplete()
		{
			Log.d("Adman event", "adLoadComplete");
			// Display starts as soon as loading ends. If the loaded data holds no section of this
			// type, Adman.start fires noAd instead of adStarted.
			adman.start("overlay_300_50");
		}
		
		//Delivery transport failure
		public void adLoadFailed(String error)
		{
			Log.d("Adman event", "adLoadFailed(" + error + ")");
		}
		
		//Common error while loading or parsing the ad
		public void adError(String error)
		{
			Log.d("Adman event", "adError(" + error + ")");
		}	
	};
	
	
	private RichAdmanCallback richAdmanCallback = new RichAdmanCallback()
	{
		public void adLoadStarted()
		{
			Log.d("RichAdman event", "adLoadStarted");
		}
		
		public void adLoadFailed(String error)
		{
			// The error text passed in is not written to the log.
			Log.d("RichAdman event", "adLoadFailed");
		}
		
		public void adLoadComplete()
		{
			Log.d("RichAdman event", "adLoadComplete");
		}
		
		public void noAd()
		{
			Log.d("RichAdman event", "noAd");
		}
		
		public void adClosedByUser()
		{
			Log.d("RichAdman event", "adClosedByUser");
		}
		
		public void adError(String error)
		{
			Log.d("RichAdman event", "adError");
		}
	};
	
	
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        LinearLayout l = findViewById(R.id.mainLayout);
        
        //Init Adman component
        ArrayList<String> sections = new ArrayList<String>();
        //Used sections present in current interrupter
        sections.add("overlay_300_50");
        // With slot id 0, Adman requests the test path of its delivery URL instead of a numbered
        // slot. The view stays invisible until a section with banners is started.
        adman = new Adman(this, 0, sections);
        adman.setCallback(admanCallback);
        // If no network is active, Adman registers a connectivity receiver and loads once a
        // connection appears.
        adman.load();
                
        // The banner strip gets a fixed height of 60 pixels and a 2-pixel gap above it.
        LinearLayout.LayoutParams p = 
        	new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 60);
        p.topMargin = 2;
        l.addView(adman, p);
        
        //Init RichAdman component
        richAdman = new RichAdman(this, 0);
        richAdman.setCallback(richAdmanCallback);
        richAdman.load();
        // RichAdman is added after the strip and asks for the parent's full width and height.
        l.addView(richAdman, new LinearLayout.LayoutParams(
        	LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
    }
}
