/*
 * Exercises the Adman banner view under Robolectric against the local ad server whose request log
 * TestHost reads. Each test builds views through adman(), which registers them for tearDown and
 * gives them a TestHost callback that records each event as a string. The tests then drive load,
 * start, stop, click, close and cancel, and check the view's state, the recorded events and the
 * request lines the server logs. Waits run the main looper through TestHost. Log checks read only
 * lines written after a TestHost.mark() taken before the action.
 */
package ru.pelraro.android.adman;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AdmanTest {
	private static final String SECTION = "overlay_300_50";
	/**
	 * Shared by loaded() and most tests, and its event list grows through a whole test, so checks
	 * use the last event, contains or lastIndexOf rather than a fixed list.
	 */
	private final TestHost host = new TestHost();
	/**
	 * Holds every view made through adman(), so tearDown can cancel each of them, loaded or not.
	 */
	private final List<Adman> admans = new ArrayList<Adman>();
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	//Stops what the test left queued, so that no later test reads it
	@After
	public void tearDown() {
		for (Adman a : admans)
			a.cancel();
	}

	/**
	 * Copies the varargs into a mutable ArrayList, since the constructor takes a List of section
	 * names. For example, SECTION and "top banner" reach the request as
	 * sections=overlay_300_50,top+banner.
	 */
	private Adman adman(TestHost h, int slot, String... sections) {
		Adman a = new Adman(activity, slot, new ArrayList<String>(Arrays.asList(sections)));
		admans.add(a);
		a.setCallback(h.callback(AdmanCallback.class));
		return a;
	}

	/**
	 * Makes the view the activity's content, loads it and returns once the shared host has seen
	 * adLoadComplete. A second call in the same test would find that event already recorded and
	 * return at once.
	 */
	private Adman loaded(int slot) throws Exception {
		Adman a = adman(host, slot, SECTION);
		activity.setContentView(a);
		a.load();
		TestHost.await(() -> host.events.contains("adLoadComplete"));
		return a;
	}

	private TextView text(Adman a, int id) {
		return (TextView) a.findViewById(id);
	}

	@Test
	public void loadAsksWithAppInfoSectionsAndRequestParams() throws Exception {
		// Taken before the load, so since() reads only this load's requests.
		long mark = TestHost.mark();
		AdRequest request = new AdRequest();
		// The space and ampersand must arrive form-encoded as q=a+b%26c, and the os value given
		// here is expected to be replaced by os=Android.
		request.addParam("q", "a b&c");
		request.addParam("os", "iOS");
		adman(host, 0, SECTION, "top banner").load(request);
		TestHost.await(() -> host.events.contains("adLoadComplete"));
		assertEquals(Arrays.asList("adLoadStarted", "adLoadComplete"), host.events);

		String log = TestHost.since(mark);
		// Keeps the rest of the ad request's line after the path, then wraps it in ampersands so
		// that each expected pair matches whole; for example "&os=Android&" cannot match a longer
		// value that merely starts the same way.
		String query = "&" + log.split("ad.pelraro.ru /mobile/test/\\?")[1].split("\n")[0] + "&";
		for (String p : new String[] {"q=a+b%26c", "os=Android", "sections=overlay_300_50,top+banner", "app=ru.pelraro.admanTest"})
			assertTrue(query, query.contains("&" + p + "&"));
		// The load is expected to fetch all four images from /img/ on the ad host.
		for (String image : new String[] {"text", "image", "close_normal", "close_down"})
			assertTrue(log, log.contains("ad.pelraro.ru /img/" + image + ".png"));
	}

	@Test
	public void loadErrorsEndInTheirEventsAndCounters() throws Exception {
		long mark = TestHost.mark();
		// Each slot gets its own TestHost, so the events of the four parallel loads do not mix.
		TestHost empty = new TestHost(), notJson = new TestHost(), noSections = new TestHost(), missing = new TestHost();
		adman(empty, 1, SECTION).load();
		adman(notJson, 2, SECTION).load();
		adman(noSections, 3, SECTION).load();
		adman(missing, 404, SECTION).load();
		TestHost.await(() -> empty.events.contains("noAd") && missing.events.contains("adLoadFailed[404]")
				&& notJson.events.size() == 2 && notJson.events.get(1).startsWith("adError[org.json.JSONException"));
		// The first wait also requires the slot-404 request to come before its counter line. The
		// other counters are awaited separately, so their order relative to each other does not
		// matter.
		TestHost.awaitLines(mark, "ad.pelraro.ru /mobile/404/?", "/d594392.gif");
		TestHost.awaitLines(mark, "/d594394.gif");
		TestHost.awaitLines(mark, "/d594396.gif");
	}

	@Test
	public void startShowsEachBannerWithTheSectionSettingsAndSendsItsStats() throws Exception {
		Adman a = loaded(0);
		long mark = TestHost.mark();
		a.start(SECTION);
		// Marks when the banner began, so the check further down can show the text banner stayed
		// on screen for about 3 s.
		long started = System.currentTimeMillis();
		assertEquals(View.VISIBLE, a.getVisibility());
		assertTrue(host.events.contains("adStarted[overlay_300_50]"));
		TextView header = text(a, 1001), body = text(a, 1002), link = text(a, 1003);
		ImageView img = (ImageView) a.findViewById(1004);
		assertEquals("Adman header", header.getText().toString());
		assertEquals("Text banner body", body.getText().toString());
		assertEquals("ad.pelraro.ru", link.getText().toString());
		assertNotNull(img.getDrawable());
		// The image view is 40 px wide for the text banner and 300 px for the image banner, which
		// is how the test tells which banner is showing.
		assertEquals(40, img.getLayoutParams().width);
		// Gradient, text colours, text size and typefaces are expected to follow the section
		// settings that came with the load.
		assertArrayEquals(new int[] {0xff1565c0, 0xff0d47a1}, ((GradientDrawable) a.getBackground()).getColors());
		assertEquals(0xffffeb3b, header.getCurrentTextColor());
		assertEquals(0xffb3e5fc, link.getCurrentTextColor());
		assertEquals(12f, header.getTextSize(), 0.01f);
		assertSame(Typeface.DEFAULT_BOLD, header.getTypeface());
		assertSame(Typeface.DEFAULT, body.getTypeface());
		assertSame(Typeface.DEFAULT_BOLD, link.getTypeface());

		//The image banner follows after the text banner's 3 s
		TestHost.await(() -> header.getVisibility() == View.INVISIBLE);
		// Allows 100 ms under the 3 s banner time for timing between the clock and the looper.
		assertTrue(System.currentTimeMillis() - started >= 2900);
		assertEquals(300, img.getLayoutParams().width);
		TestHost.await(() -> host.events.contains("adCompleted[overlay_300_50]"));
		assertEquals(View.INVISIBLE, a.getVisibility());
		// Tracking requests are sent asynchronously, so they are awaited, and they must appear in
		// the log in this order.
		TestHost.awaitLines(mark, "/track/overlay/sectionStarted", "/track/101/playbackStarted",
				"/track/102/playbackStarted", "/track/overlay/sectionShown");
	}

	@Test
	public void startWithoutTheSectionOrItsBanners() throws Exception {
		Adman a = loaded(4);
		long mark = TestHost.mark();
		// An unknown section ends with noAd as the newest event.
		a.start("unknown");
		assertEquals("noAd", host.events.get(host.events.size() - 1));
		// Without any looper run, adStarted and adCompleted are both expected at once, and
		// sectionEmpty tracking is sent for slot 4.
		a.start(SECTION);
		assertTrue(host.events.containsAll(Arrays.asList("adStarted[overlay_300_50]", "adCompleted[overlay_300_50]")));
		TestHost.awaitLines(mark, "/track/4/overlay/sectionEmpty");
	}

	@Test
	public void stopHidesTheSectionAndAStartShowsItFromItsFirstBanner() throws Exception {
		Adman a = loaded(0);
		long mark = TestHost.mark();
		a.start(SECTION);
		// Stops right after start, well inside the text banner's 3 s.
		a.stop();
		assertEquals(View.INVISIBLE, a.getVisibility());
		assertTrue(host.events.contains("adStopped[overlay_300_50]"));
		TestHost.awaitLines(mark, "/track/overlay/sectionStarted", "/track/overlay/sectionShown");

		// A fresh start shows the text banner again, with the header visible and the image 40 px
		// wide, not the image banner that would have followed.
		a.start(SECTION);
		assertEquals(View.VISIBLE, text(a, 1001).getVisibility());
		assertEquals(40, a.findViewById(1004).getLayoutParams().width);
	}

	@Test
	public void clickOpensTheBannerUrlAndSendsTheClickStat() throws Exception {
		Adman a = loaded(0);
		a.start(SECTION);
		long mark = TestHost.mark();
		// The click goes to the Adman view itself. Both the event and the ACTION_VIEW intent carry
		// the banner's URL.
		a.performClick();
		String url = "http://ad.pelraro.ru/promo?banner=101";
		assertTrue(host.events.contains("adClicked[overlay_300_50, " + url + "]"));
		// getNextStartedActivity removes the intent from Robolectric's queue, so the null check
		// after the second click sees only what that click started.
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
		TestHost.awaitLines(mark, "/track/101/click");

		//The image banner has no URL: a click on it does nothing
		TestHost.await(() -> text(a, 1001).getVisibility() == View.INVISIBLE);
		// Event count before the second click, to show the click added none.
		int events = host.events.size();
		a.performClick();
		assertEquals(events, host.events.size());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void closeButtonShowsItsDownStateAndClosesTheSection() throws Exception {
		Adman a = loaded(0);
		a.start(SECTION);
		// Lets work queued by start run before the touches.
		TestHost.idle(100);
		long mark = TestHost.mark();
		// Takes the close button as the view's last child.
		ControlView close = (ControlView) a.getChildAt(a.getChildCount() - 1);
		Drawable normal = close.getBackground();
		// A DOWN inside the button swaps its background for the down image.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertNotSame(normal, close.getBackground());
		// An UP at x = -5 lies outside the button, so the normal background returns and the
		// section stays visible.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, -5, 5, 0));
		assertSame(normal, close.getBackground());
		assertEquals(View.VISIBLE, a.getVisibility());

		// A DOWN and an UP both inside the button close the section and send closedByUser for the
		// section and for its banner.
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		close.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(View.INVISIBLE, a.getVisibility());
		assertTrue(host.events.contains("adClosedByUser[overlay_300_50]"));
		TestHost.awaitLines(mark, "/track/overlay/closedByUser", "/track/101/closedByUser");
	}

	@Test
	public void aSecondLoadKeepsOneCloseButton() throws Exception {
		Adman a = loaded(0);
		a.load();
		// lastIndexOf > 1 means a second adLoadComplete after the first load's pair; for example,
		// the list started, complete, started, complete gives index 3.
		TestHost.await(() -> host.events.lastIndexOf("adLoadComplete") > 1);
		// Two loads must leave five children, not one more close button than a single load.
		assertEquals(5, a.getChildCount());
	}

	@Test
	public void cancelStopsLoadingAndShowingAndClearsTheData() throws Exception {
		Adman a = adman(host, 0, SECTION);
		a.load();
		// Cancels straight after load; 2 s of looper time must then bring no adLoadComplete.
		a.cancel();
		TestHost.idle(2000);
		assertFalse(host.events.contains("adLoadComplete"));

		a.load();
		TestHost.await(() -> host.events.contains("adLoadComplete"));
		a.start(SECTION);
		// Cancels during the text banner. The 3.5 s that follow cover its 3 s, yet neither
		// adCompleted nor visibility follows.
		a.cancel();
		TestHost.idle(3500);
		assertEquals(View.INVISIBLE, a.getVisibility());
		assertFalse(host.events.contains("adCompleted[overlay_300_50]"));
		// Cancel also drops the loaded data, so start finds no section and reports noAd.
		a.start(SECTION);
		assertEquals("noAd", host.events.get(host.events.size() - 1));
	}

	@Test
	public void loadWaitsForANetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// With no active network, the load reports no event at all, not even adLoadStarted.
		shadowOf(cm).setActiveNetworkInfo(null);
		adman(host, 0, SECTION).load();
		TestHost.idle(500);
		assertTrue(host.events.isEmpty());

		shadowOf(cm).setActiveNetworkInfo(network);
		// Restores the network and sends the connectivity broadcast, after which the pending load
		// is expected to complete.
		activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestHost.await(() -> host.events.contains("adLoadComplete"));
	}
}
