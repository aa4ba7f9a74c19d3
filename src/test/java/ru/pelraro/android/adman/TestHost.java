package ru.pelraro.android.adman;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.webkit.WebView;

import java.io.RandomAccessFile;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the main looper kept running while they wait, the stand-in's lines, the
 * callbacks' events and the renderer's part for a WebView.
 */
public final class TestHost {
	private static final String LOG = "target/adserver.log";

	/** Events a callback received, as "name" or "name[args]". */
	public final List<String> events = new CopyOnWriteArrayList<String>();

	/** A callback of the given interface that records its events. */
	public <T> T callback(Class<T> type) {
		return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
				(proxy, method, args) -> {
					events.add(method.getName() + (args == null ? "" : Arrays.toString(args)));
					return null;
				}));
	}

	/** Runs the main looper until the condition holds, 30 s at most. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			idle(50);
		}
	}

	/** Runs the main looper for the given time. */
	public static void idle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		} while (System.currentTimeMillis() < end);
	}

	/** The length of the stand-in's log now, to read what comes after. */
	public static long mark() throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(LOG, "rw")) {
			return f.length();
		}
	}

	/** The stand-in's lines since the mark. */
	public static String since(long mark) throws Exception {
		try (RandomAccessFile f = new RandomAccessFile(LOG, "r")) {
			byte[] b = new byte[(int) (f.length() - mark)];
			f.seek(mark);
			f.readFully(b);
			return new String(b, "UTF-8");
		}
	}

	/** Waits until the stand-in has a line with each text, in that order, since the mark. */
	public static String awaitLines(long mark, String... texts) throws Exception {
		await(() -> {
			try {
				String log = since(mark);
				int at = 0;
				for (String t : texts) {
					at = log.indexOf(t, at);
					if (at < 0)
						return false;
				}
				return true;
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return since(mark);
	}

	/** Reports the page the WebView was asked to load as loaded, as the renderer would. */
	public static void render(WebView web) {
		//The shadow plays the renderer's callbacks only for loads that follow this call
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		web.loadUrl(shadowOf(web).getLastLoadedUrl());
	}
}
