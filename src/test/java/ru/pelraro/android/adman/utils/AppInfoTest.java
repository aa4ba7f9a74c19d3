/*
 * Checks which of the providers' last known locations AppInfo picks, and that the chosen one goes
 * out with the ad request as location=latitude,longitude.
 */
package ru.pelraro.android.adman.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.android.adman.Adman;
import ru.pelraro.android.adman.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {
	/**
	 * Latitude is time / 1000 in long division and longitude is the accuracy, so the logged pair
	 * shows which fix was sent; network's time 2000 and accuracy 50 give location=2.0,50.0.
	 */
	private static Location location(String provider, long time, float accuracy) {
		Location l = new Location(provider);
		l.setTime(time);
		l.setAccuracy(accuracy);
		l.setLatitude(time / 1000);
		l.setLongitude(accuracy);
		return l;
	}

	@Test
	public void theFirstLocationGivesWayOnlyToANewerMoreAccurateOneAndGoesWithTheRequest() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		LocationManager lm = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
		//Robolectric's providers come as gps, passive, network
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location("gps", 1000, 100));
		// Taken in provider order, gps comes first. passive is newer but less accurate (200
		// against 100), so it does not replace gps. network is newer and more accurate (50), so it
		// wins.
		shadowOf(lm).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, location("passive", 3000, 200));
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location("network", 2000, 50));
		assertEquals("network", new AppInfo(activity).getLocation().getProvider());

		long mark = TestHost.mark();
		// Slot 404 with no sections: only the logged request line matters here, not how the load
		// ends.
		new Adman(activity, 404, new ArrayList<String>()).load();
		TestHost.awaitLines(mark, "location=2.0,50.0");
	}
}
