/*
 * Gathers device, OS, app, locale, SIM country and screen-size details once, in the constructor.
 * It stores them in a synchronized map of URL-encoded string values, and getParams returns that
 * map itself, so callers see later changes such as the sections entry. setSectionsParams adds or
 * replaces the sections key. getLocation picks a cached location from the system's providers on
 * each call.
 */
package ru.pelraro.android.adman.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class AppInfo {
    private Context _context;

    private String _devName = "";
    private String _devId = "";
    private String _osVersion = "";
    private String _appName = "";
    private String _appVersion = "";
    private String _manufacture = "";
    private String _endUserName = "";
    private String _lang = "";    

    private Map<String, Object> _params = null;

    public AppInfo(Context cntx) {
        _context = cntx;

        _devName = Build.DEVICE;
        _manufacture = Build.MANUFACTURER;
        _endUserName = Build.MODEL;
        _osVersion = Build.VERSION.RELEASE;
        _appName = _context.getPackageName();
        _lang = Locale.getDefault().getISO3Language();

        // synchronizedMap makes each single get or put atomic; iterating over it still needs the
        // caller to lock the map.
        _params = Collections.synchronizedMap(new HashMap<String, Object>());

        try {
            // If the package lookup fails, appver stays the empty string.
            _appVersion = _context.getPackageManager().getPackageInfo(_appName, 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        ContentResolver cr = _context.getContentResolver();

        if (cr != null) {
            _devId = android.provider.Settings.Secure.getString(cr,
                    android.provider.Settings.Secure.ANDROID_ID);

            if (_devId == null) {
                _devId = "";
            }
        }

        int w = _context.getResources().getDisplayMetrics().widthPixels;
        int h = _context.getResources().getDisplayMetrics().heightPixels;
        
        String locale = cntx.getResources().getConfiguration().locale.getCountry();
        TelephonyManager tm = (TelephonyManager) _context.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCode = tm.getSimCountryIso();

        // Each value goes through the one-argument URLEncoder.encode, which uses the platform
        // default charset, so a model name containing a space gets a plus sign in its place.
        _params.put("deviceId", URLEncoder.encode(_devId));
        _params.put("device", URLEncoder.encode(_devName));
        _params.put("os", "Android");
        _params.put("manufacture", URLEncoder.encode(_manufacture));
        _params.put("osver", URLEncoder.encode(_osVersion));
        _params.put("app", URLEncoder.encode(_appName));
        _params.put("appver", URLEncoder.encode(_appVersion));
        _params.put("lang", URLEncoder.encode(_lang));
        _params.put("locale", URLEncoder.encode(locale));
        _params.put("sim_loc", URLEncoder.encode(countryCode));
        _params.put("euname", URLEncoder.encode(_endUserName));
        // Width and height are stored as decimal strings, in pixels of the current display
        // metrics.
        _params.put("w", URLEncoder.encode(w+""));
        _params.put("h", URLEncoder.encode(h+""));
    }
    
    /**
     * Each name is encoded separately and joined with raw commas, so ["top","main page"] gives
     * "top,main+page". An empty list stores an empty string.
     */
    public void setSectionsParams(ArrayList<String> sections) {
    	String sectionNames = "";
    	for (String section: sections) {
    		if (!sectionNames.equals("")) {
    			sectionNames += ",";
    		}
    		sectionNames += URLEncoder.encode(section);
    	}
    	_params.put("sections", sectionNames);
    }

    public Location getLocation() {
    	
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = 0;
		Location bestResult = null;
    	
    	LocationManager lm = (LocationManager) _context.getSystemService(Context.LOCATION_SERVICE);
    	List<String> providers = lm.getAllProviders();
    	
    	for(String _provider: providers) {
    		// Exceptions from any provider, such as a missing permission, are caught so the scan
    		// goes on to the next provider.
    		try{
                Location location = lm.getLastKnownLocation(_provider);
                if (location != null) {
                    float accuracy = location.getAccuracy();
                    long time = location.getTime();

                    // The first non-null fix is taken, then replaced only by one that is both
                    // newer and more accurate. With A (time 100, accuracy 50) followed by B (200,
                    // 30), B wins; a later C (300, 40) does not replace B.
                    if (bestResult == null || (time > bestTime && accuracy < bestAccuracy )) {
                       bestResult = location;
                       bestAccuracy = accuracy;
                       bestTime = time;   
                    }
                }
            } catch(Throwable e) {
                e.printStackTrace();
            }
    	}
    	return bestResult;
    }

    public Map<String, Object> getParams() {
        return _params;
    }
}
