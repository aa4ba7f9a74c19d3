/*
 * Checks that StatSender holds counter and stat requests while there is no network, then sends
 * them in call order once a network appears. Of the stats, only those whose type matches the given
 * one are sent.
 */
package ru.pelraro.android.adman.net;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ru.pelraro.android.adman.TestHost;
import ru.pelraro.android.adman.models.StatModel;

@RunWith(RobolectricTestRunner.class)
public class StatSenderTest {
	@Test
	public void sendsQueuedUrlsInTurnOnceThereIsANetwork() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = cm.getActiveNetworkInfo();
		// Removes the network before the sender is built, so nothing can go out at first.
		shadowOf(cm).setActiveNetworkInfo(null);
		long mark = TestHost.mark();
		StatSender sender = new StatSender(cm);
		sender.sendRBCounter(111);
		sender.sendStat(new ArrayList<StatModel>(Arrays.asList(
				new StatModel("click", "http://ad.pelraro.ru/track/s/click"),
				new StatModel("closedByUser", "http://ad.pelraro.ru/track/s/closed"))), "click");
		sender.sendRBCounter(222);
		// 3.5 s of real time without a network must leave no counter request in the log.
		Thread.sleep(3500);
		assertFalse(TestHost.since(mark).contains("/d111.gif"));

		shadowOf(cm).setActiveNetworkInfo(network);
		// The three lines must appear in call order, and of the two stats only the click one is
		// sent.
		String log = TestHost.awaitLines(mark, "counter.example /d111.gif", "ad.pelraro.ru /track/s/click", "counter.example /d222.gif");
		assertFalse(log.contains("/track/s/closed"));
	}
}
