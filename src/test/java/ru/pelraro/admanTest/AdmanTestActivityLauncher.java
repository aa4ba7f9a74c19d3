package ru.pelraro.admanTest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import ru.pelraro.android.adman.TestHost;

/**
 * The start: plays the Android host's part for the sample app, and no more. It starts
 * AdmanTestActivity, keeps the main looper running for about 20 s and, where a WebView has been
 * asked to load a page, reports that page loaded as the renderer would.
 * Run: mvn -q test -Dtest=AdmanTestActivityLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AdmanTestActivityLauncher {
	private final Map<WebView, String> rendered = new HashMap<WebView, String>();

	@Test
	public void run() throws Exception {
		ShadowLog.stream = System.out;
		AdmanTestActivity activity = Robolectric.buildActivity(AdmanTestActivity.class).setup().get();
		long end = System.currentTimeMillis() + 20000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			render(activity.getWindow().getDecorView());
			Thread.sleep(50);
		}
	}

	private void render(View v) {
		if (v instanceof WebView) {
			String url = shadowOf((WebView) v).getLastLoadedUrl();
			if (url != null && !url.equals(rendered.put((WebView) v, url))) {
				TestHost.render((WebView) v);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				render(((ViewGroup) v).getChildAt(i));
			}
		}
	}
}
