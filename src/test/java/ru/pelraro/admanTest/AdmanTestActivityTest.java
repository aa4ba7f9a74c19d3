/*
 * Starts the sample activity and checks its layout, with an Adman view first and a RichAdman view
 * second. It then runs the main looper until the Adman view is visible and expects the first
 * banner's header text in the view with id 1001.
 */
package ru.pelraro.admanTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.android.adman.Adman;
import ru.pelraro.android.adman.RichAdman;
import ru.pelraro.android.adman.TestHost;

@RunWith(RobolectricTestRunner.class)
public class AdmanTestActivityTest {
	@Test
	public void startsAndShowsTheFirstBanner() throws Exception {
		AdmanTestActivity activity = Robolectric.buildActivity(AdmanTestActivity.class).setup().get();
		LinearLayout layout = (LinearLayout) activity.findViewById(R.id.mainLayout);
		Adman adman = (Adman) layout.getChildAt(0);
		assertTrue(layout.getChildAt(1) instanceof RichAdman);

		// Visibility is awaited rather than asserted, because it only changes while the main
		// looper runs after the load.
		TestHost.await(() -> adman.getVisibility() == View.VISIBLE);
		assertEquals("Adman header", ((TextView) adman.findViewById(1001)).getText().toString());
	}
}
