/*
 * Checks DB.parseJSONObject on a small inline JSON. Colours are read from hex strings, a bad one
 * falls back to a default, URLs are URL-decoded, and statistics entries lacking a type or a url
 * are dropped. A second parse leaves a section already held as it was.
 */
package ru.pelraro.android.adman.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.pelraro.android.adman.models.BannerModel;
import ru.pelraro.android.adman.models.SectionModel;

@RunWith(RobolectricTestRunner.class)
public class DBTest {
	@Test
	public void parsesColoursUrlsAndStatsAndKeepsASectionItHolds() throws Exception {
		DB db = new DB();
		db.parseJSONObject(new JSONObject("{'sections': {'one': [{'type': 'text', 'src': 'http%3A%2F%2Fa%2Fb%20c.png',"
				+ " 'urlToNavigateOnClick': 'http%3A%2F%2Fa%2F%3Fx%3D1',"
				+ " 'statistics': [{'type': 'click'}, {'url': 'u'}, {'type': 'click', 'url': 'v'}]}], 'two': []},"
				+ " 'settings': {'one': {'backgroundColor': ['0xff112233'], 'headerColor': '0xff010203',"
				+ " 'bodyColor': 'bad', 'hyperlinkColor': '0xff040506'}, 'two': {'backgroundColor': ['0xff000001', 'bad']}}}"));
		SectionModel one = db.getSection("one");
		// A single background colour fills both gradient stops, the "bad" body colour falls back
		// to white, and section two's list with a bad entry falls back to a default pair.
		assertArrayEquals(new int[] {0xff112233, 0xff112233}, one.getBgColors());
		assertEquals(0xff010203, one.getHeaderColor());
		assertEquals(0xffffffff, one.getBodyColor());
		assertEquals(0xff999999, one.getHyperlinkColor());
		assertArrayEquals(new int[] {0xff666666, 0xff333333}, db.getSection("two").getBgColors());

		BannerModel banner = one.getBanners().get(0);
		assertEquals("http://a/b c.png", banner.src);
		assertEquals("http://a/?x=1", banner.urlToNavigate);
		// Of the three statistics, only the entry with both type and url is kept.
		assertEquals(1, banner.stats.size());
		assertEquals("v", banner.stats.get(0).getUrl());

		db.parseJSONObject(new JSONObject("{'sections': {'one': [{'type': 'image'}, {'type': 'image'}]}, 'settings': {}}"));
		// The second parse gives "one" two banners, yet the section keeps the single banner from
		// the first parse.
		assertEquals(1, db.getSection("one").getBanners().size());
	}
}
