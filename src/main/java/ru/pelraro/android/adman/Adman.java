/*
 * Shows text-and-image ad banners inside a RelativeLayout and reports progress through an
 * AdmanCallback. init must run first; the Activity constructor runs it. load builds a query from
 * AppInfo parameters and an optional AdRequest, and waits for a connectivity broadcast when
 * offline. Loader results are posted as Messages to Handlers built on the creating thread, which
 * parse the JSON into db, load images and fire adLoadComplete. start then steps through a
 * section's banners on a Timer until the section ends, is stopped or is closed by the user; each
 * of these hides the view.
 */
package ru.pelraro.android.adman;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import ru.pelraro.android.adman.db.DB;
import ru.pelraro.android.adman.models.BannerModel;
import ru.pelraro.android.adman.models.ControlModel;
import ru.pelraro.android.adman.models.SectionModel;
import ru.pelraro.android.adman.net.DataLoader;
import ru.pelraro.android.adman.net.ImageLoader;
import ru.pelraro.android.adman.net.StatSender;
import ru.pelraro.android.adman.utils.AppInfo;

public final class Adman extends RelativeLayout implements IAdman
{
	//Host URL for banners delivery
	private static final String URL = "http://ad.pelraro.ru/mobile/";

	/**
	 * Used to register the receiver, start the browser and create child views. Only init sets it,
	 * so the standard constructors leave it null.
	 */
	private Activity activity = null;
	/**
	 * 0 selects the test path of the delivery URL; any other value becomes the slot path segment.
	 */
	private int slotId = 0;

	//Listener for Adman service events
	private AdmanCallback callback = null;
	
	//Visual content's containers
	private TextView header = null;
	private TextView body = null;
	private TextView hyperlink = null;
	private ImageView img = null;
	/**
	 * Built from the db close control after each image load. It stays null when the data lacks
	 * either control image.
	 */
	private ControlView btnClose = null;
	
	private ConnectivityManager connectivity = null;
	
	//Prepared data
	private SectionModel currentSection = null;
	/**
	 * Set by showNext and cleared whenever the section ends or is stopped, so click handling
	 * checks it for null.
	 */
	private BannerModel currentBanner = null;
	
	/**
	 * True from a successful start until the section ends. stop relies on it to know that timer
	 * and currentSection are set.
	 */
	private Boolean running = false;
	/**
	 * A new Timer is made on every start, because a cancelled java.util.Timer cannot schedule
	 * again.
	 */
	private Timer timer = null;
	
	private AppInfo info = null;
	
	/**
	 * The last request given to load, kept so the connectivity receiver can retry it.
	 */
	private AdRequest request = null;
	private Boolean waitForLoad = false;
	/**
	 * Lets cancelLoading unregister the receiver only when it was registered, since unregistering
	 * an unknown receiver throws.
	 */
	private Boolean receiverRegistered = false;

	//Database for media content
	private DB db = new DB();

	//Data loader
	private DataLoader loader = null;
	private ImageLoader imageLoader = null;
	
	//Stat sender
	private StatSender statSender = null;
	
	//Event: data loaded from server
	private Handler onLoadCompleteHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.d("Adman", "Load data completed");

			//Check response is correct
			String resp = (String)msg.obj;
			// A null or blank response counts as no ad, not as an error: nothing is parsed and
			// only noAd fires.
			if (resp != null)
			{
				resp = resp.trim();
				if (!resp.equals(""))
					prepareData(resp);
				else
					if (callback != null)
						callback.noAd();
			}
			else
				if (callback != null)
					callback.noAd();
		}
	};
	
	//Event: data load failed
	private Handler onLoadFailedHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			Log.w("Adman", "Load data failed. Error: " + msg.obj);

			//Send counter
			statSender.sendRBCounter(RBCountersEnums.JSON_IO_ERROR);
			
			//Fire call back
			if (callback != null)
				callback.adLoadFailed((String)msg.obj);
		}
	};
	
	//Event: images load completed
	private Handler onImagesLoadCompleteHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			// Rebuilt after every image load so the close button uses the control images just
			// loaded.
			setCloseControl();
			
			//Setup on click event
			setOnClickListener(
				new View.OnClickListener()
				{
					public void onClick(View view)
					{
						//If banner have not URL for open - do nothing
						if (currentBanner == null || currentBanner.urlToNavigate == null || currentBanner.urlToNavigate.equals(""))
							return;
						
						//Send counters and fire call back
						statSender.sendStat(currentBanner.stats, StatTypesEnums.CLICK);							
						if (callback != null)
							callback.adClicked(currentSection.getType(), currentBanner.urlToNavigate);
						
						//Open browser for current URL
						Intent browserIntent = new Intent(Intent.ACTION_VIEW);
						browserIntent.setData(Uri.parse(currentBanner.urlToNavigate));
						activity.startActivity(browserIntent);
					}
				});
			
			// adLoadComplete waits for the images, not only the JSON. If images fail,
			// imageLoaderCallback only logs and no completion event follows.
			if (callback != null)
				callback.adLoadComplete();
		}
	};
	
	//Listener for data loader
	private DataLoader.LoaderCallback loaderCallback = new DataLoader.LoaderCallback()
	{
		public void onLoadFailed(String error)
		{
			// A new Message has what 0; this lets cancelLoading drop it with removeMessages(0) if
			// it is still queued.
			Message msg = new Message();
			msg.obj = error;
			
			onLoadFailedHandler.sendMessage(msg);
		}
		
		public void onLoadComplete(String response)
		{
			Message msg = new Message();
			msg.obj = response;
			
			onLoadCompleteHandler.sendMessage(msg);
		}
	};
	
	//Listener for images loader
	private ImageLoader.LoaderCallback imageLoaderCallback = new ImageLoader.LoaderCallback()
	{
		public void onLoadFailed()
		{
			Log.w("Adman", "Load images failed");
		}
		
		public void onLoadComplete()
		{
			//Send load completed event
			onImagesLoadCompleteHandler.sendEmptyMessage(0);
		}
	};
	
	//Timer
	private Handler bannerExpiredHandler = new Handler()
	{
		// TimerTask runs on the Timer's own thread, so it posts here and showNext touches views on
		// the Handler's thread.
		public void handleMessage(Message msg)
		{
			//Show next banner in section
			showNext();
		}
	};
	
	//Broadcast receiver for status connection
	private BroadcastReceiver receiver = new BroadcastReceiver()
	{
		public void onReceive(Context context, Intent intent)
		{
			Log.d("RECEIVER", ""+intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
			// Reacts only while a load is pending and the broadcast does not report total loss of
			// connectivity. The active network is checked again before loading.
			if (waitForLoad && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
			{
				NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
				if (activeNetwork != null)
				{
					// Clearing the flag first stops later broadcasts from starting a second
					// request. The receiver stays registered until cancelLoading runs, from the
					// next load or from cancel.
					waitForLoad = false;
					loadData(request);
				}
			}
		}
	};

	
	//Standart constructors
	public Adman(Context context)
	{
		// These constructors skip init, so init must be called before load or start, which use
		// connectivity, info and activity.
		super(context);
	}
	
	public Adman(Context context, AttributeSet attrs)
    {
		super(context, attrs);
	}
	
	public Adman(Context context, AttributeSet attrs, int defStyle)
    {
		super(context, attrs, defStyle);
	}
	
	//Init constructor
	public Adman(Activity activity, int id, ArrayList<String> sectionsList)
	{
		// Child views are built on the application context; the Activity itself is kept for the
		// receiver and the browser intent.
		super(activity.getApplicationContext());
		
		//Init object
		init(activity, id, sectionsList);
	}

	//Init method
	public void init(Activity activity, int id, ArrayList<String> sectionsList)
	{
		this.activity = activity;
		slotId = id;

		//Visible var is false by default
		setVisibility(View.INVISIBLE);
		
		//Init app info with default sizes
		info = new AppInfo(activity.getApplicationContext());
		// The section list goes to AppInfo, whose getParams supplies the base query parameters in
		// loadData.
		info.setSectionsParams(sectionsList);

		//Init connection manager
		connectivity = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		
		//Init stat sender (should call stop method for it before stop app)
		statSender = new StatSender(connectivity);
		
		//Init inner controls
		initLayout();
		
		//Send counter
		statSender.sendRBCounter(RBCountersEnums.INIT_SUCCESSFULLY);
	}

	//Setup call back
	public void setCallback(AdmanCallback callback)
	{
		this.callback = callback;
	}

	//Load using empty request
	public void load()
	{
		load(null);
	}
	
	//Load data using prepared request
	public void load(AdRequest request)
	{
		//Cancel previous loading
		cancelLoading();
		
		//Setup new request object
		this.request = request;

		//Check connection is present
		NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
		// A null active network means no connection, so loading is deferred to the receiver.
		if (activeNetwork != null)
		{
			//If connection is present - all ok
			loadData(request);
		}
		else
		{
			//If connection not present - wait while connection appeared
			waitForLoad = true;
			receiverRegistered = true;
			activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		}
	}
	
	//Cancel all load processes
	public void cancel()
	{
		//Cancel current loading
		cancelLoading();
		
		//Cancel current display (if active)
		stop();
		
		//Clear all data in db
		db.clear();
		
		//Stop stats sender
		if (statSender != null)
			statSender.stop();
	}

	//Public methods
	
	//Start display ad in given section
	public void start(String sectionType)
	{
		//Stop current displayed ad
		stop();

		//Find section by type
		currentSection = db.getSection(sectionType);
		if (currentSection != null)
		{
			running = true;
			// An empty section still counts as started. Its timer runs showNext, which finds no
			// banner, ends the section at once with adCompleted and never makes the view visible.
			statSender.sendStat(currentSection.stats, StatTypesEnums.SECTION_STARTED);
			if (callback != null)
				callback.adStarted(currentSection.getType());

			//If section is empty - make stat
			if (!currentSection.hasBanners())
			{
				statSender.sendStat(currentSection.stats, StatTypesEnums.SECTION_EMPTY);
			}
			else
			{
				setSectionSettings();
				setLayoutForSection();
				
				setVisibility(View.VISIBLE);
			}

			timer = new Timer();
			showNext();
		}
		else
		{
			Log.w("Adman", "Incorrect section type: section not found");
			
			//If ad data is empty - throw no ad event
			if (callback != null)
				callback.noAd();
		}
	}
	
	//Stop current display ad
	public void stop()
	{
		if (running)
		{
			// Cancelling the timer stops future banner tasks. It records the section as shown,
			// removes through the section iterator and hides the view.
			timer.cancel();
			
			statSender.sendStat(currentSection.stats, StatTypesEnums.SECTION_SHOWN);
			currentSection.iterator.remove();
			
			// The type is read before currentSection is nulled so it can go to adStopped.
			String type = currentSection.getType();
			
			currentSection = null;
			currentBanner = null;
			running = false;
			setVisibility(View.INVISIBLE);
			
			if (callback != null)
				callback.adStopped(type);
		}
	}

	//Private methods
	private void cancelLoading()
	{
		waitForLoad = false;
		if (receiverRegistered)
		{
			// cancelLoading runs first in both load and cancel, so a pending receiver is always
			// dropped before a new request begins.
			activity.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		
		if (loader != null)
		{
			// Detaching the callback keeps a late result from an old loader away from this view.
			loader.setCallback(null);
			// Removes results already posted but not yet handled. Messages built with new Message
			// and sendEmptyMessage(0) have what 0.
			onLoadCompleteHandler.removeMessages(0);
			onLoadFailedHandler.removeMessages(0);
			loader = null;
		}
		
		if (imageLoader != null)
		{
			imageLoader.setCallback(null);
			imageLoader.cancel();
			onImagesLoadCompleteHandler.removeMessages(0);
			
			imageLoader = null;
		}
	}
	
	private void loadData(AdRequest r)
	{
		//Make params for request
		Map<String, Object> loaderParams = new HashMap<String, Object>(info.getParams());
		if (r != null)
		{
			for (Map.Entry<String, Object> e : r.getRequestMap().entrySet())
			{
				// AppInfo keys take priority; request values only fill missing keys. Request
				// values are URL-encoded and must be Strings because of the cast.
				if (!loaderParams.containsKey(e.getKey()))
				{
					loaderParams.put(e.getKey(), URLEncoder.encode((String)e.getValue()));
				}
			}
		}

		Location loc = info.getLocation();
		if (loc != null)
		{
			// Written as latitude,longitude, for example "55.75,37.62", without URL encoding.
			loaderParams.put("location", loc.getLatitude() + "," + loc.getLongitude());
		}

		String uParams = "";
		// Joins pairs in HashMap order: {a=1, b=x} becomes "a=1&b=x", and an empty map gives "".
		for (Map.Entry<String, Object> e : loaderParams.entrySet())
		{
			if (!uParams.equals(""))
				uParams += "&";
			
			uParams += e.getKey() + "=" + e.getValue();
		}
		
		//Start loading
		if (callback != null)
			callback.adLoadStarted();
		
		loader = new DataLoader();
		loader.setCallback(loaderCallback);

		String tmpURL = URL;
		// Slot 0 gives the path test/?params; slot 42 gives 42/?params.
		if (slotId == 0)
			tmpURL += "test/?" + uParams;
		else
			tmpURL += slotId + "/?" + uParams;
		
		loader.load(tmpURL);
	}
	
	private void prepareData(String response)
	{
		JSONObject json = null;
		try
		{
			json = new JSONObject(response);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			
			//Send counter
			statSender.sendRBCounter(RBCountersEnums.CONVERT_TO_JSON_ERROR);
			
			//Make error real
			if (callback != null)
				callback.adError(e.toString());
		}
		
		// After a JSON syntax error json stays null, so no images load and no completion event
		// follows. A failure inside db.parseJSONObject still lets images load for whatever db
		// holds.
		if (json != null)
		{
			try
			{
				db.parseJSONObject(json);
			}
			catch (JSONException e)
			{
				e.printStackTrace();
				
				//Send counter
				statSender.sendRBCounter(RBCountersEnums.PARSE_JSON_ERROR);
			}
			
			//Start image loader for db
			imageLoader = new ImageLoader(statSender);
			imageLoader.setCallback(imageLoaderCallback);
			imageLoader.load(db);
		}
	}

	private void initLayout()
	{
		Context ctx = activity.getApplicationContext();
		
		header = new TextView(ctx);
		// Fixed ids let the RelativeLayout rules in setLayoutForSection refer to these views.
		header.setId(1001);
		
		body = new TextView(ctx);
		body.setId(1002);
		
		hyperlink = new TextView(ctx);
		hyperlink.setId(1003);
		
		img = new ImageView(ctx);
		img.setId(1004);
	
		addView(img);
		addView(header);
		addView(body);
		addView(hyperlink);
		
		LayoutParams paramsImg = (LayoutParams)img.getLayoutParams();
		if (paramsImg == null)
			paramsImg = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The image sits at the left and is centred vertically; displayCurrent replaces these
		// params for each banner.
		paramsImg.alignWithParent = true;
		paramsImg.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsImg.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsImg.width = LayoutParams.WRAP_CONTENT;
		paramsImg.height = LayoutParams.WRAP_CONTENT;
		img.setLayoutParams(paramsImg);
	}
	
	private void setSectionSettings()
	{
		if (currentSection.getHasBackground())
		{
			// Draws a top-to-bottom gradient from the section colours. Corner radius and border
			// apply only when above zero.
			GradientDrawable g = new GradientDrawable(
					GradientDrawable.Orientation.TOP_BOTTOM, currentSection.getBgColors());
			
			int cornerRadius = currentSection.getCornerRadius();
			if (cornerRadius > 0)
				g.setCornerRadius(cornerRadius);
	
			int border = currentSection.getBorder();
			if (border > 0)
				g.setStroke(border, currentSection.getBorderColor());
			
			setBackgroundDrawable(g);

			// Fonts, colours and sizes are applied only when the section has a background;
			// otherwise the text keeps its previous styling.
			header.setTypeface(currentSection.getHeaderBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			body.setTypeface(currentSection.getBodyBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
			hyperlink.setTypeface(currentSection.getHyperlinkBold() ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

			header.setTextColor(currentSection.getHeaderColor());
			body.setTextColor(currentSection.getBodyColor());
			hyperlink.setTextColor(currentSection.getHyperlinkColor());
			
			header.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSection.getHeaderSize());
			body.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSection.getBodySize());
			hyperlink.setTextSize(TypedValue.COMPLEX_UNIT_SP, currentSection.getHyperlinkSize());
		}
		else
		{
			setBackgroundDrawable(null);
		}
	}
	
	private void setLayoutForSection()
	{
		Boolean allowClose = currentSection.getAllowClose();
		
		LayoutParams paramsHeader = (LayoutParams)header.getLayoutParams();
		if (paramsHeader == null)
			paramsHeader = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsHeader.alignWithParent = true;
		paramsHeader.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsHeader.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		paramsHeader.addRule(RelativeLayout.RIGHT_OF, img.getId());
		// With closing allowed, a 32-pixel right margin keeps the header, body and link clear of
		// the close button; otherwise the margin is 5.
		paramsHeader.leftMargin = 5;
		
		if (allowClose)
			paramsHeader.rightMargin = 32;
		else
			paramsHeader.rightMargin = 5;
		header.setLayoutParams(paramsHeader);
		
		LayoutParams paramsBody = (LayoutParams)body.getLayoutParams();
		if (paramsBody == null)
			paramsBody = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsBody.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsBody.addRule(RelativeLayout.ALIGN_LEFT, header.getId());
		paramsBody.addRule(RelativeLayout.BELOW, header.getId());
		
		if (allowClose)
			paramsBody.rightMargin = 32;
		else
			paramsBody.rightMargin = 5;
		body.setLayoutParams(paramsBody);
		
		LayoutParams paramsLink = (LayoutParams)hyperlink.getLayoutParams();
		if (paramsLink == null)
			paramsLink = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsLink.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsLink.addRule(RelativeLayout.ALIGN_LEFT, body.getId());
		paramsLink.addRule(RelativeLayout.BELOW, body.getId());
		
		if (allowClose)
			paramsLink.rightMargin = 32;
		else
			paramsLink.rightMargin = 5;
		hyperlink.setLayoutParams(paramsLink);

		// Hidden rather than removed, so setCloseControl keeps one button in the layout between
		// sections.
		if (btnClose != null)
			btnClose.setVisibility(allowClose ? View.VISIBLE : View.INVISIBLE);
	}

	private void setCloseControl()
	{
		// The previous button is removed first so repeated loads never stack buttons.
		if (btnClose != null)
			removeView(btnClose);
		
		ControlModel c = db.getCloseControl();
		// Without both images the method returns early; btnClose keeps its old value but has
		// already been removed from the layout.
		if (c == null || c.imgNormal == null || c.imgDown == null)
			return;
		
		Context ctx = activity.getApplicationContext();

		btnClose = new ControlView(ctx, c.imgNormal, c.imgDown);
		btnClose.setOnClickListener(
			new View.OnClickListener()
			{
				public void onClick(View view)
				{
					onCloseByUser();
				}
			});
		
		LayoutParams paramsImg = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		paramsImg.alignWithParent = true;
		paramsImg.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsImg.addRule(RelativeLayout.CENTER_VERTICAL);
		paramsImg.width = LayoutParams.WRAP_CONTENT;
		paramsImg.height = LayoutParams.WRAP_CONTENT;
		
		paramsImg.topMargin = 1;
		paramsImg.bottomMargin = 1;
		paramsImg.rightMargin = 4;
		
		btnClose.setLayoutParams(paramsImg);
		
		addView(btnClose);
	}
	
	//Show next banner in current section
	private void showNext()
	{
		// A timer message posted before stop can still arrive; with no section set, it does
		// nothing.
		if (currentSection == null)
			return;
		
		//Show next available banner
		if (currentSection.iterator.hasNext())
		{
			currentBanner = currentSection.iterator.next();
			statSender.sendStat(currentBanner.stats, StatTypesEnums.PLAYBACK_STARTED);

			displayCurrent();

			timer.schedule(
					new TimerTask()
					{
						@Override
						public void run()
						{
							bannerExpiredHandler.sendEmptyMessage(0);
						}
					}, currentBanner.duration * 1000);
		}
		else
		{
			// No banners are left: the section ends in the same way as in stop, but fires
			// adCompleted instead of adStopped.
			timer.cancel();
			statSender.sendStat(currentSection.stats, StatTypesEnums.SECTION_SHOWN);
			
			String type = currentSection.getType();
			currentSection.iterator.remove();
			
			currentSection = null;
			currentBanner = null;
			running = false;
			setVisibility(View.INVISIBLE);
			
			if (callback != null)
				callback.adCompleted(type);
		}
	}

	private void displayCurrent()
	{
		if (currentBanner.header != null && !currentBanner.header.equals(""))
		{
			// Banner text is parsed as HTML. An empty or null field hides its view but keeps the
			// view's place in the layout.
			header.setText(Html.fromHtml(currentBanner.header));
			header.setVisibility(View.VISIBLE);
		}
		else
		{
			header.setVisibility(View.INVISIBLE);
		}

		if (currentBanner.body != null && !currentBanner.body.equals(""))
		{
			body.setText(Html.fromHtml(currentBanner.body));
			body.setVisibility(View.VISIBLE);
		}
		else
		{
			body.setVisibility(View.INVISIBLE);
		}

		if (currentBanner.hyperlink != null && !currentBanner.hyperlink.equals(""))
		{
			hyperlink.setText(Html.fromHtml(currentBanner.hyperlink));
			hyperlink.setVisibility(View.VISIBLE);
		}
		else
		{
			hyperlink.setVisibility(View.INVISIBLE);
		}

		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		if (currentBanner.image != null)
		{
			params.alignWithParent = true;
			params.width = currentBanner.width;
			params.height = currentBanner.height;
			
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			// Banners of type "image" are centred horizontally. Other types sit at the left, 2
			// pixels in, beside the text.
			if (currentBanner.getType().equals("image"))
			{
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
			}
			else
			{
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				params.leftMargin = 2;
			}
			
			img.setLayoutParams(params);
			img.setImageDrawable(currentBanner.image);
			
			img.setVisibility(View.VISIBLE);
		}
		else
		{
			img.setImageDrawable(null);

			// A zero-sized image lets the header, placed right of img, start at the left edge.
			params.width = 0;
			params.height = 0;
			img.setLayoutParams(params);

			img.setVisibility(View.INVISIBLE);
		}
	}
	
	//Event: close by user
	private void onCloseByUser()
	{
		// Both stats are sent before stop, because stop clears currentSection and currentBanner.
		statSender.sendStat(currentSection.stats, StatTypesEnums.CLOSED_BY_USER);
		statSender.sendStat(currentBanner.stats, StatTypesEnums.CLOSED_BY_USER);
		
		String type = currentSection.getType();

		//Stop current displayed ad
		stop();
		
		if (callback != null)
			callback.adClosedByUser(type);
	}
}
