/*
 * Checks AdLocation.getLocation. With both the GPS and network providers disabled it returns
 * false; with the network provider enabled it returns true. It then hands the first simulated fix
 * to the result and afterwards leaves no update listener registered.
 */
package ru.pelraro.android.adman.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.android.adman.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AdLocationTest {
	@Test
	public void getLocationReportsTheFirstFixOfAnEnabledProvider() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		List<Location> got = new ArrayList<Location>();
		AdLocation.LocationResult result = new AdLocation.LocationResult() {
			public void gotLocation(Location location) {
				got.add(location);
			}
		};
		// With both providers off the call returns false and is expected to deliver nothing, since
		// the fix count further down is exactly one.
		assertFalse(new AdLocation().getLocation(context, result));

		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		assertTrue(new AdLocation().getLocation(context, result));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(55.75);
		fix.setLongitude(37.62);
		// The simulated fix reaches the listener through the main looper, hence the idle before
		// counting.
		shadowOf(lm).simulateLocation(fix);
		TestHost.idle(100);
		assertEquals(1, got.size());
		assertEquals(55.75, got.get(0).getLatitude(), 0);
		// No listener may remain after the first fix, so updates stop once a location is reported.
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}
}
