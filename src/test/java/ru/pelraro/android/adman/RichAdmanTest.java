/*
 * Tests RichAdman, which shows a page in a WebView. rich() creates and loads a view with a
 * recording callback. shown() waits for the WebView, checks its URL and that the view is still
 * hidden, plays a successful page load through TestHost.render and waits for adLoadComplete. The
 * remaining tests start from these helpers and check visibility, events, children and the tracking
 * lines in the server log.
 */
package ru.pelraro.android.adman;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RichAdmanTest {
	private final TestHost host = new TestHost();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private RichAdman rich(TestHost h, int slot) {
		RichAdman r = new RichAdman(activity, slot);
		r.setCallback(h.callback(RichAdmanCallback.class));
		r.load();
		return r;
	}

	/**
	 * The view is expected to stay invisible until the page reports loaded, and to be visible once
	 * shown() returns.
	 */
	private RichAdman shown() throws Exception {
		RichAdman r = rich(host, 0);
		TestHost.await(() -> r.getChildCount() > 0);
		WebView web = (WebView) r.getChildAt(0);
		assertEquals("http://ad.example/rich.html", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.INVISIBLE, r.getVisibility());
		TestHost.render(web);
		TestHost.await(() -> host.events.contains("adLoadComplete"));
		return r;
	}

	@Test
	public void showsTheRichMediaPageOnceItHasLoaded() throws Exception {
		long mark = TestHost.mark();
		RichAdman r = shown();
		assertEquals(View.VISIBLE, r.getVisibility());
		TestHost.awaitLines(mark, "ad.example /mobile/test/?", "/track/rich/sectionStarted", "/track/201/playbackStarted");
	}

	@Test
	public void aSecondLoadReplacesThePageAndItsCloseButton() throws Exception {
		RichAdman r = shown();
		View close = r.getChildAt(1);
		r.load();
		// Waits for the last child to differ from the old close button, so the count is checked
		// after the replacement and must be two, not four.
		TestHost.await(() -> r.getChildCount() > 0 && r.getChildAt(r.getChildCount() - 1) != close);
		assertEquals(2, r.getChildCount());
		TestHost.render((WebView) r.getChildAt(0));
		TestHost.await(() -> host.events.lastIndexOf("adLoadComplete") > 1);
		assertEquals(View.VISIBLE, r.getVisibility());
	}

	@Test
	public void aPageThatFailsToLoadIsNotShown() throws Exception {
		RichAdman r = rich(host, 0);
		TestHost.await(() -> r.getChildCount() > 0);
		WebView web = (WebView) r.getChildAt(0);
		//The renderer reports the error, then full progress
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "net::ERR_FAILED", "http://ad.example/rich.html");
		shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
		assertEquals(Arrays.asList("adLoadStarted", "adLoadFailed[net::ERR_FAILED]"), host.events);
		assertEquals(View.INVISIBLE, r.getVisibility());
	}

	@Test
	public void noRichMediaSectionOrAnEmptyOneGivesNoAd() throws Exception {
		long mark = TestHost.mark();
		TestHost none = new TestHost(), empty = new TestHost();
		// Both slots end in noAd, but only slot 4 is expected to send sectionEmpty tracking.
		rich(none, 3);
		rich(empty, 4);
		TestHost.await(() -> none.events.contains("noAd") && empty.events.contains("noAd"));
		TestHost.awaitLines(mark, "/track/4/rich/sectionEmpty");
	}

	@Test
	public void closeButtonClosesTheRichMedia() throws Exception {
		RichAdman r = shown();
		long mark = TestHost.mark();
		// The close button is the second child, after the WebView.
		r.getChildAt(1).performClick();
		assertEquals(View.INVISIBLE, r.getVisibility());
		assertTrue(host.events.contains("adClosedByUser"));
		TestHost.awaitLines(mark, "/track/rich/closedByUser", "/track/201/closedByUser");
	}
}
