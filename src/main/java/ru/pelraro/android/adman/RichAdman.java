package ru.pelraro.android.adman;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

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

/**
 * RichAdman is the class for loading rich media banners
 */
public final class RichAdman extends RelativeLayout implements IRichAdman {
	/**
	 * Target URL address for ad requests
	 */
	private static final String URL = "http://ad.example/mobile/";
	
	/**
	 * Section name for rich media banners
	 */
	private static final String SECTION_NAME = "richMedia";
	
	/**
	 * Callback object for notifications
	 */
	private RichAdmanCallback callback;
	
	/**
	 * Application context
	 */
	private Activity activity;
	
	/**
	 * Collected application information
	 */
	private AppInfo info;
	
	/**
	 * Target ad-spot ID 
	 */
	private int slotId = 0;
	
	/**
	 * Connectivity manager for check availability of network connection
	 */
	private ConnectivityManager connectivity;
	
	/**
	 * Webkit component for displays the rich media content
	 */
	private WebView web; 
	
	/**
	 * Button control for close the rich media banner
	 */
	private ControlView btnClose = null;
	
	/**
	 * Current active section
	 */
	private SectionModel currentSection = null;
	
	/**
	 * Current active banner (ads)
	 */
	private BannerModel currentBanner = null;
	
	/**
	 * Sender of statistics
	 */
	private StatSender statSender;
	
	/**
	 * Data loader
	 */
	private DataLoader loader;
	
	/**
	 * Images loader
	 */
	private ImageLoader imageLoader;
	
	/**
	 * Ad system is running 
	 */
	private Boolean running = false;
	
	/**
	 * Current ad-request with user parameters (if they are)
	 */
	private AdRequest request = null;
	
	/**
	 * Loading occurs via load() and no network connection
	 */
	private Boolean waitForLoad = false;
	
	/**
	 * Is registered BroadcastReceiver for network availability check 
	 */
	private Boolean receiverRegistered = false;
	
	/**
	 * It's first page load in webview component 
	 */
	private Boolean isFirstPage = true;
	
	/**
	 * Database for ad data storage 
	 */
	private DB db = new DB();
	
	/**
	 * BroadcastReceiver for network availability check
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {	
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("RECEIVER", "" + intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false));
			if (waitForLoad && !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
				NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
				if (networkInfo != null) {
					waitForLoad = false;
					loadData(request);	
				}
			}
		}
	};

	/**
	 * Handler for finished loader task json data 
	 */
	private Handler onLoadCompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.d("Adman", "Load json data completed");
			String data = (String)msg.obj;
			if (data != null) {
				data = data.trim();
				if (!data.equals("")) {
					prepareData(data);
				} else {
					if (callback != null) {
						callback.noAd();
					}
				}
			} else {
				if (callback != null) {
					callback.noAd();
				}
			}
		}
	};
	
	/**
	 * Handler for failed loader task json data
	 */
	private Handler onLoadFailedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			Log.w("Adman", "Load data failed. Error: " + msg.obj);
			statSender.sendRBCounter(RBCountersEnums.JSON_IO_ERROR);
			if (callback != null) {
				callback.adLoadFailed((String)msg.obj);
			}
		}
	};
	
	/**
	 * Handler for finished loader task images
	 */
	private Handler onImagesLoadCompleteHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			currentSection = db.getSection(SECTION_NAME);
			if (currentSection != null) {
				if (currentSection.hasBanners()) {
					currentBanner = currentSection.iterator.next();
					initLayout();
					setCloseControl();
					web.loadUrl(currentBanner.src);
				} else {
					statSender.sendStat(currentSection.stats, StatTypesEnums.SECTION_EMPTY);
					if (callback != null) {
						callback.noAd();
					}
				}
			} else {
				Log.w("Adman", "Incorrect section type: section not found");
				if (callback != null) {
					callback.noAd();
				}
			}
		}
	};
	
	/**
	 * Callback object for DataLoader 
	 */
	private DataLoader.LoaderCallback loaderCallback = new DataLoader.LoaderCallback() {
		
		@Override
		public void onLoadFailed(String error) {
			
			Message msg = new Message();
			msg.obj = error;
			onLoadFailedHandler.sendMessage(msg);
		}
		
		@Override
		public void onLoadComplete(String data) {	
			Message msg = new Message();
			msg.obj = data;
			onLoadCompleteHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Callback object for ImageLoader
	 */
	private ImageLoader.LoaderCallback imageLoaderCallback = new ImageLoader.LoaderCallback() {
		
		@Override
		public void onLoadFailed() {	
			Log.w("Adman", "Load images failed");
		}
		
		@Override
		public void onLoadComplete() {	
			onImagesLoadCompleteHandler.sendEmptyMessage(0);
		}
	};
	
	/**
	 * Callback object for WebChromeClient of WebView
	 */
	private WebChromeClient webChromeClient = new WebChromeClient() {
		@Override
		public void onProgressChanged(WebView webview, int progress) {
			if (isFirstPage) {
				Log.d("Adman", "Webview progress " + progress);
				if (progress == 100) {
					isFirstPage = false;
					running = true;
					setVisibility(View.VISIBLE);
					statSender.sendStat(currentSection.stats, StatTypesEnums.SECTION_STARTED);
					statSender.sendStat(currentBanner.stats, StatTypesEnums.PLAYBACK_STARTED);
					if (callback != null) {
						callback.adLoadComplete();
					}
				}
			}
		}
	};
	
	/**
	 * Callback object for WebViewClient of WebView
	 */
	private WebViewClient webViewClient = new WebViewClient() {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView wView, String url) {
			wView.loadUrl(url);
			return true;
		}
	
		@Override
		public void onReceivedError(WebView view, int errorCode, String description,
				String failingUrl) {
			Log.w("Adman", "Load page failed: " + description + ". Url: " + failingUrl);
			isFirstPage = false;
			if (callback != null) {
				callback.adLoadFailed(description);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			Log.d("Adman", "Page finished " + url);
		}
	};
	
	/**
	 * View must be programmatically created after object the construction
	 */
	public RichAdman(Activity activity, int slotId) {
		super(activity.getApplicationContext());
		init(activity, slotId);
	}

	/**
	 * View must be programmatically created after object the construction
	 */
	public RichAdman(Context context) {
		super(context);
	}

	/**
	 * View must be programmatically created after object the construction
	 */
	public RichAdman(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * View must be programmatically created after object the construction
	 */
	public RichAdman(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Initialize method
	 * 
	 * @param activity Application context
	 * @param slotId Target ad-spot ID
	 */	
	@Override
	public void init(Activity activity, int slotId) {
		this.activity = activity;
		this.slotId = slotId;
		
		setVisibility(View.INVISIBLE);
		
		info = new AppInfo(activity.getApplicationContext());
		ArrayList<String> sections = new ArrayList<String>();
		sections.add(SECTION_NAME);
		info.setSectionsParams(sections);
		
		connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		statSender = new StatSender(connectivity);
		
		statSender.sendRBCounter(RBCountersEnums.INIT_SUCCESSFULLY);
	}
	
	/**
	 * Sets main callback for rich media banner-events notifications
	 * 
	 * @param callback
	 */	
	public void setCallback(RichAdmanCallback callback) {
		this.callback = callback;
	}

	/**
	 * Loads a rich media banner
	 */	
	@Override
	public void load() {
		load(null);
	}

	/**
	 * Loads a rich media banner with user parameters
	 * 
	 * @param request User parameters
	 */	
	@Override
	public void load(AdRequest request) {	
		cancel();
		
		this.request = request;
		
		NetworkInfo networkInfo = connectivity.getActiveNetworkInfo();
    	if (networkInfo != null) {
    		loadData(request);
    	} else {
    		waitForLoad = true;
    		receiverRegistered = true;
    		activity.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    	}
	}
	
	/**
	 * Cancels all active processes
	 */	
	@Override
	public void cancel() {
	    //cancel loading of the data (if it's)
		cancelLoading();

	    //clear data and stop showing (if it's)
	    isFirstPage = true;
		if (running) {
			currentSection.iterator.remove();
			currentSection = null;
			currentBanner = null;
			running = false;
			setVisibility(View.INVISIBLE);
		}
		
		//clear data store
		db.clear();
		
		//stop statSender
		if (statSender != null) {
			statSender.stop();
		}
	}
	
	/**
	 * Cancels the loading processes (if it's)
	 * 
	 * @see cancel()
	 */
	private void cancelLoading() {
		waitForLoad = false;
		
		if (receiverRegistered) {
			activity.unregisterReceiver(receiver);
			receiverRegistered = false;
		}
		
		if (loader != null) {
			loader.setCallback(null);
			onLoadCompleteHandler.removeMessages(0);
			onLoadFailedHandler.removeMessages(0);
			loader = null;
		}
		
		if (imageLoader != null) {
			imageLoader.setCallback(null);
			imageLoader.cancel();
			onImagesLoadCompleteHandler.removeMessages(0);
			imageLoader = null;
		}
		
		if (web != null) {
			web.stopLoading();
			web.clearView();
			web.setWebChromeClient(null);
			web.setWebViewClient(null);
			removeView(web);
			removeView(btnClose);
			web = null;
		}
	}
	
	/**
	 * Loads a rich media banner with user parameters
	 * 
	 * @param request User parameters
	 * @see load(AdRequest request)
	 */	
	private void loadData(AdRequest request) {
		Map<String, Object> map = new HashMap<String, Object>(info.getParams());
		if (request != null) {
			for (Map.Entry<String, Object> e: request.getRequestMap().entrySet()) {
				if (!map.containsKey(e.getKey())) {
					map.put(e.getKey(), URLEncoder.encode((String)e.getValue()));
				}
			}
		}
		
		Location loc = info.getLocation();
		if (loc != null) {
			map.put("location", loc.getLatitude() + "," +  loc.getLongitude());
		}
		
		String params = "";
		for (Map.Entry<String, Object> e: map.entrySet()) {
			if (!params.equals("")) {
				params += "&";
			}
			params += e.getKey() + "=" + e.getValue();
		}
		
		if (callback != null) {
			callback.adLoadStarted();
		}
		
		//load json data
		loader = new DataLoader();
		loader.setCallback(loaderCallback);
		String url = URL;
		if (slotId == 0) {
			url += "test/?" + params;
		} else {
			url += slotId + "/?" + params;
		}
		loader.load(url);
	}
	
	/**
	 * Prepares for load and shows the rich media banner
	 * 
	 * @param data String json with creative data
	 * @see onLoadCompleteHandler()
	 */	
	private void prepareData(String data) {
		JSONObject obj = null;
		try {
			obj = new JSONObject(data);
		} catch (JSONException e) {
			e.printStackTrace();
			statSender.sendRBCounter(RBCountersEnums.CONVERT_TO_JSON_ERROR);
			if (callback != null) {
				callback.adError(e.toString());
			}
		}
		if (obj != null) {
			try {
				db.parseJSONObject(obj);
			} catch (JSONException e) {
				e.printStackTrace();
				statSender.sendRBCounter(RBCountersEnums.PARSE_JSON_ERROR);
			}
			
			imageLoader = new ImageLoader(statSender);
			imageLoader.setCallback(imageLoaderCallback);
			imageLoader.load(db);
		}
	}
	
	/**
	 * Initialize layout
	 */
	private void initLayout() {
		//Create webview
		web = new WebView(activity);
		web.getSettings().setJavaScriptEnabled(true);
		web.setWebChromeClient(webChromeClient);
		web.setWebViewClient(webViewClient);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		addView(web, params);
	}
	
	/**
	 * Initialize top-right button (close)
	 */
	private void setCloseControl() {
		ControlModel closeControl = db.getCloseControl();
		if (closeControl != null && closeControl.imgNormal != null && closeControl.imgDown != null) {
			Context context = activity.getApplicationContext();
			btnClose = new ControlView(context, closeControl.imgNormal, closeControl.imgDown);
			btnClose.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View view) {
					onCloseByUser();
				}
			});
			
			RelativeLayout.LayoutParams paramsImg = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		    paramsImg.alignWithParent = true;
		    paramsImg.addRule(ALIGN_PARENT_RIGHT);
		    paramsImg.addRule(ALIGN_PARENT_TOP);
		    paramsImg.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
		    paramsImg.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
		    paramsImg.topMargin = 4;
		    paramsImg.bottomMargin = 4;
		    paramsImg.rightMargin = 4;
		    btnClose.setLayoutParams(paramsImg);
		    addView(btnClose);
		}
	}
	
	/**
	 * Is called if the user is closed the banner
	 */
	private void onCloseByUser() {
		SectionModel section = currentSection;
		BannerModel banner = currentBanner;
		
		//cancel() stops the stat sender, so the stats are queued after it
		cancel();
		
		statSender.sendStat(section.stats, StatTypesEnums.CLOSED_BY_USER);
		statSender.sendStat(banner.stats, StatTypesEnums.CLOSED_BY_USER);
		
		if (callback != null) {
			callback.adClosedByUser();
		}
	}
}
