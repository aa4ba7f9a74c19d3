/*
 * Obtains a device location for a caller-supplied LocationResult, preferring a live fix and
 * falling back to cached fixes after a timeout. getLocation registers listeners for whichever of
 * the GPS and network providers are enabled and schedules GetLastLocation for 20 seconds later.
 * The first listener to receive a fix cancels that timer, reports the fix and removes both
 * listeners. If the timer fires first, it removes the listeners and reports the newer of the
 * providers' last known locations, or null. These paths share the fields, so getLocation must run
 * before either listener or the timer task uses them.
 */
package ru.pelraro.android.adman.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AdLocation {
	
	Timer _timer;
	LocationManager _lm;
	LocationResult _locationResult;
	boolean _gpsEnabled = false;
	boolean _networkEnabled = false;
	
	/**
	 * Scans each provider's last known fix, catching failures per provider so one provider cannot
	 * stop the scan. It returns true whatever it finds.
	 */
	public boolean getLastLocation(Context context) {
		float bestAccuracy = Float.MAX_VALUE;
		long bestTime = 0;
		long minTime = 0;
		if (_lm == null) {
			_lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}
		//Iterate through all the providers on the system, keeping note of the most accurate last known result.
		List<String> matchingProviders = _lm.getAllProviders();
		for (String provider: matchingProviders) {
			try{
				Location location = _lm.getLastKnownLocation(provider);
				if (location != null) {
					float accuracy = location.getAccuracy();
					long time = location.getTime();

					if (time > minTime && accuracy < bestAccuracy) {
						bestAccuracy = accuracy;
						bestTime = time;
					}
					else if (time < minTime &&
							bestAccuracy == Float.MAX_VALUE && time > bestTime){
						bestTime = time;
					}
				}
			} catch(Throwable e) {
				e.printStackTrace();
			}
		}
		return true;
	}
	
	public boolean getLocation(Context context, LocationResult result)
	{
		//LocationResult callback passes the location value to the caller.
		_locationResult = result;
		if (_lm == null) {
			_lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		}

		//exceptions will be thrown if provider is not permitted.
		try {
			_gpsEnabled = _lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (Exception ex) {
			Log.w("location", "GPS disabled");
		}
		try {
			_networkEnabled = _lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (Exception ex) {
			Log.w("location", "NETWORK disabled");
		}
		
		// Returns false, with no listener or timer set up, when neither provider is enabled or
		// both checks threw.
		if (!_gpsEnabled && !_networkEnabled) {
			return false;
		}

		if (_gpsEnabled) {
			_lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
		}
		if (_networkEnabled) {
			_lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
		}
		
		// 20000 ms is the longest wait for a live fix before GetLastLocation reports a cached one.
		_timer = new Timer();
		_timer.schedule(new GetLastLocation(), 20000);
		
		return true;
	}

	/**
	 * Cancelling _timer first stops GetLastLocation from running if it has not started yet.
	 */
	LocationListener locationListenerGps = new LocationListener() {
		public void onLocationChanged(Location location) {
			_timer.cancel();
			_locationResult.gotLocation(location);
			_lm.removeUpdates(this);
			_lm.removeUpdates(locationListenerNetwork);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	LocationListener locationListenerNetwork = new LocationListener() {
		public void onLocationChanged(Location location) {
			_timer.cancel();
			_locationResult.gotLocation(location);
			_lm.removeUpdates(this);
			_lm.removeUpdates(locationListenerGps);
		}
		public void onProviderDisabled(String provider) {}
		public void onProviderEnabled(String provider) {}
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	class GetLastLocation extends TimerTask {
		@Override
		public void run() {
			 _lm.removeUpdates(locationListenerGps);
			 _lm.removeUpdates(locationListenerNetwork);

			 Location net_loc=null, gps_loc=null;
			 if (_gpsEnabled)
				 gps_loc=_lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			 if (_networkEnabled)
				 net_loc=_lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			 //if there are both values use the latest one
			 if(gps_loc!=null && net_loc!=null){
				 // The newer fix wins whatever its accuracy, so a GPS fix at time 1000 beats a
				 // network fix at 900. On equal times the network fix is used.
				 if(gps_loc.getTime()>net_loc.getTime())
					 _locationResult.gotLocation(gps_loc);
				 else
					 _locationResult.gotLocation(net_loc);
				 return;
			 }

			 if(gps_loc!=null){
				 _locationResult.gotLocation(gps_loc);
				 return;
			 }
			 if(net_loc!=null){
				 _locationResult.gotLocation(net_loc);
				 return;
			 }
			 // Callers must handle a null location when no enabled provider had a cached fix.
			 _locationResult.gotLocation(null);
		}
	}

	public static abstract class LocationResult{
		public abstract void gotLocation(Location location);
	}

}
