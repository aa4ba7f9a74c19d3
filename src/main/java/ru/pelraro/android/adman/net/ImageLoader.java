/*
 * Downloads the banner images and close-button images listed in the database and stores the
 * decoded bitmaps on the model objects the database returns. It then signals completion through a
 * callback. load hands the work to a new thread, and cancel sets a volatile flag that the worker
 * checks between downloads; a cancelled run returns without calling the callback. Each failed
 * download is logged and reported as a counter through the shared StatSender, and the run carries
 * on.
 */
package ru.pelraro.android.adman.net;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import ru.pelraro.android.adman.RBCountersEnums;
import ru.pelraro.android.adman.db.DB;
import ru.pelraro.android.adman.models.BannerModel;
import ru.pelraro.android.adman.models.ControlModel;

public class ImageLoader {
	
	private DB db;
	private LoaderCallback callback;
	/**
	 * Volatile, so the worker thread sees a cancel made from another thread at its next check.
	 */
	private volatile Boolean cancelled = false;
	private StatSender statSender;
	
	public ImageLoader(StatSender statSender) {
		this.statSender = statSender;
	}
	
	public void setCallback(LoaderCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * Once cancel() has been called, load does nothing. Nothing clears the flag again.
	 */
	public void load(DB db) {
		if (cancelled) {
			return;
		}
		this.db = db;
		Thread t = new Thread() {
			public void run() {
				loadImages();
			}
		};
		t.start();
	}
	
	public void cancel() {
		cancelled = true;
	}
	
	/**
	 * onLoadComplete is still called when some downloads failed; a failed model's image field is
	 * simply not assigned.
	 */
	private void loadImages() {
		ArrayList<BannerModel> banners = db.getImageBannersToLoad();
		for(BannerModel banner: banners) {
			if (cancelled) {
				return;
			}
			try (InputStream is = (InputStream) new URL(banner.src).getContent()) {
	            banner.image = new BitmapDrawable(BitmapFactory.decodeStream(is));
	            Log.d("Adman", "Load complete: " + banner.src);
	 
	       } catch (IOException e) {
	    	   Log.w("Adman", "Load failed: " + banner.src);
	    	   this.statSender.sendRBCounter(RBCountersEnums.IMAGE_IO_ERROR);
	       }
		}
		
		if (cancelled) {
			return;
		}
		
		ControlModel close = db.getCloseControl();
		
		// The close-button images are fetched only when both URLs are non-null and non-empty;
		// otherwise neither is fetched.
		if (close != null 
				&& close.urlNormalState != null 
				&& close.urlDownState != null 
				&& !close.urlNormalState.equals("") 
				&& !close.urlDownState.equals("")
				) {
			try (InputStream is = (InputStream) new URL(close.urlNormalState).getContent()) {
	            close.imgNormal = new BitmapDrawable(BitmapFactory.decodeStream(is));
	            Log.d("Adman", "Load complete: " + close.urlNormalState);
	 
	       } catch (IOException e) {
	    	   Log.w("Adman", "Load failed: " + close.urlNormalState);
	    	   this.statSender.sendRBCounter(RBCountersEnums.IMAGE_IO_ERROR);
	       }
			
			// Checked between the two requests, so a cancel stops the run before the second
			// download.
			if (cancelled) {
				return;
			}
			
			try (InputStream is = (InputStream) new URL(close.urlDownState).getContent()) {
	            close.imgDown = new BitmapDrawable(BitmapFactory.decodeStream(is));
	            Log.d("Adman", "Load complete: " + close.urlDownState);
	 
	       } catch (IOException e) {
	    	   Log.w("Adman", "Load failed: " + close.urlDownState);
	    	   this.statSender.sendRBCounter(RBCountersEnums.IMAGE_IO_ERROR);
	       }
		}
		
		if (callback != null) {
			callback.onLoadComplete();
		}
	}
	
	public interface LoaderCallback {
		
		public void onLoadComplete();
		public void onLoadFailed();
		
	}

}
