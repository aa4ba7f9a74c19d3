/*
 * Fetches the body of a URL as text on a background thread and hands the result, or an error
 * string, to an optional callback. load spawns a thread that runs the synchronized loadData, so
 * loads on one instance run one after another. Callback methods fire on that worker thread, not on
 * the caller's.
 */
package ru.pelraro.android.adman.net;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class DataLoader {
	
	private LoaderCallback callback;
	private Boolean isLoading = false;
	
	public void setCallback(LoaderCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Returns at once; each call starts a new thread for its request.
	 */
	public void load(final String url) {
		Thread t = new Thread() {
			public void run() {
				loadData(url);
			}
		};
		t.start();
	}
	
	/**
	 * A 200 reply's lines are joined with no separator, so line breaks are dropped. Any other
	 * status is passed to onLoadFailed as its number, so 404 becomes "404".
	 */
	private synchronized void loadData(String url) {
    	
    	Log.d("Adman", "Load data. url: " + url);
    	
    	try {
    		URL urlObject = new URL(url);
    		HttpURLConnection c = (HttpURLConnection) urlObject.openConnection();
    		c.setRequestProperty("User-Agent", "Android/Adman");
    		c.setInstanceFollowRedirects(true);
    		try {
    			c.connect();
    			int status = c.getResponseCode();
    			
    			if (status == 200) {
    				BufferedReader br = new BufferedReader(new InputStreamReader(c.getInputStream()));
    				String data = "";
    				String line;
    				while((line = br.readLine()) != null) {
    					data = data.concat(line);
    				}
    				br.close();
    				if (callback != null) {
    					callback.onLoadComplete(data);
    				}
    				return;
    			}
    			
    			c.disconnect();
    			if (callback != null) {
    				callback.onLoadFailed("" + status);
    			}
    			
    		} catch (IOException e) {
    			c.disconnect();
    			if (callback != null) {
    				callback.onLoadFailed(e.toString());
    			}
    			e.printStackTrace();
    		}
    		
    	} catch (MalformedURLException e) {
    		e.printStackTrace();
    		if (callback != null) {
    			callback.onLoadFailed(e.toString());
    		}
    	} catch (IOException e) {
    		if (callback != null) {
    			callback.onLoadFailed(e.toString());
    		}
    		e.printStackTrace();
    		
    	}
    }
	
	
	
	public interface LoaderCallback {
		
		public void onLoadComplete(String data);
		public void onLoadFailed(String error);
		
	}

}
