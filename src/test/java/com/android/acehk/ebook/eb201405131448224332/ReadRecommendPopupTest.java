/*
 * Checks the recommended-book popup in the reader's menus against a local stub server and the JSON
 * cache kept by GetCachedData. Before each test the stub server is started and reset. Each test
 * opens a reader with its menus and reads the popup through a private field. Cached lists younger
 * than a day are shown without a fetch, while older ones lead to a new fetch that renews the
 * success time. Lists shorter than three books, or replies that hold no book list, show no names
 * and leave the cache as it was. Util.REQUEST_URL is static and some tests change it, so it is
 * restored after every test.
 */
package com.android.acehk.ebook.eb201405131448224332;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.field;
import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.idleUntil;
import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.openRead;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.utils.ace.GetCachedData;
import com.utils.ace.Util;

import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReadRecommendPopupTest {
	/**
	 * Captured once when the class loads, so that tests pointing Util.REQUEST_URL elsewhere can
	 * put it back.
	 */
	private static final String LIST_URL = Util.REQUEST_URL;
	private static final long HOUR = 60 * 60 * 1000L;
	private Read read;
	private View popup;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	@After
	public void restoreUrlAndCloseReaders() {
		Util.REQUEST_URL = LIST_URL;
		ReaderTestSupport.closeReads();
	}

	/** Opens the reader and its menus, which bring up the recommended-book popup. */
	private void openMenus() throws Exception {
		// showPopWindow opens the menus, and opening them is what requests the recommended books.
		// The popup field is read again on every call, because each reader has its own layout.
		read = openRead();
		read.showPopWindow();
		popup = field(read, "adMenuLayout");
	}

	private String name(int id) {
		return ((TextView) popup.findViewById(id)).getText().toString();
	}

	private static String cachedList(String... names) {
		// Builds a cache payload in the server's shape. totalItem equals the number of names, and
		// every book shares the same cover and apk, so only the names differ. For example, the
		// names "甲" and "乙" give totalItem 2 and two entries separated by a comma.
		StringBuilder books = new StringBuilder();
		for (String name : names) {
			books.append(books.length() == 0 ? "" : ",").append("{\"bookcover\":\"c1.png\",\"bookname\":\"").append(name)
					.append("\",\"bookDes\":\"\",\"createTime\":\"\",\"bookauthor\":\"\",\"bookSize\":\"\",\"purchaseCount\":0,"
							+ "\"price\":\"\",\"creater\":\"\",\"bookUrl\":\"a.apk\"}");
		}
		return "{\"totalItem\":" + names.length + ",\"recommendEbkList\":[" + books + "]}";
	}

	@Test
	public void popupShowsThreeServerBooksThatOpenDetailAndMoreOpensList() throws Exception {
		openMenus();
		// The names come from a background fetch, so the test idles until the third name is filled
		// in.
		idleUntil(() -> name(R.id.book_name_tx3).length() > 0);
		assertEquals("雨夜书店", name(R.id.book_name_tx1));
		assertEquals("山海信使", name(R.id.book_name_tx2));
		assertEquals("星河食堂", name(R.id.book_name_tx3));
		ImageView cover = popup.findViewById(R.id.book_cover2);
		// Covers load after the names, so the wait ends once the second cover's bitmap reaches the
		// served image's height.
		idleUntil(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 80); // c2.png is 60x80

		// A cover click opens the detail screen with that book's name, and the more row opens the
		// full list. By then the fetched list has also been written to the cache.
		cover.performClick();
		Intent detail = shadowOf(read).getNextStartedActivity();
		assertEquals(RecBkDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("山海信使", detail.getStringExtra("bookName"));
		popup.findViewById(R.id.more_ebook_layout).performClick();
		assertEquals(RecBkListActivity.class.getName(), shadowOf(read).getNextStartedActivity().getComponent().getClassName());
		assertTrue(new GetCachedData(RuntimeEnvironment.getApplication()).getCacheJSONData().contains("星河食堂"));
	}

	@Test
	public void cachedBooksServeForADayThenTheServerIsAskedAgain() throws Exception {
		GetCachedData cache = new GetCachedData(RuntimeEnvironment.getApplication());
		// A list fetched 23 hours ago is still fresh, so its first cached name is shown directly.
		cache.putCacheJSONData(cachedList("甲", "乙", "丙"));
		cache.putNetDataSuccessTime(System.currentTimeMillis() - 23 * HOUR);
		openMenus();
		assertEquals("甲", name(R.id.book_name_tx1));

		// At 25 hours the cache is stale. The second reader fetches, the names change and the
		// success time is renewed.
		cache.putNetDataSuccessTime(System.currentTimeMillis() - 25 * HOUR);
		openMenus();
		idleUntil(() -> name(R.id.book_name_tx1).equals("雨夜书店"));
		assertTrue(cache.getNetDataSuccessTime() > System.currentTimeMillis() - HOUR);
		// Tasks run in order, so a fetch by the first reader would have been counted by now.
		assertEquals(1, Collections.frequency(StubServer.requests(), "/ebook/recommendList.action"));
	}

	@Test
	public void shortOrMalformedBookListsShowNoBooksAndAreNotCached() throws Exception {
		GetCachedData cache = new GetCachedData(RuntimeEnvironment.getApplication());
		// A fresh cache holding only two books must show no names at all.
		cache.putCacheJSONData(cachedList("甲", "乙"));
		cache.putNetDataSuccessTime(System.currentTimeMillis() - HOUR);
		openMenus();
		assertEquals("", name(R.id.book_name_tx1));

		// A success time of zero forces a fetch. The URL points at an image, so the reply holds no
		// list and the cache must keep its old two-book content.
		cache.putNetDataSuccessTime(0);
		Util.REQUEST_URL = Util.HOME_URL_BOOK_COVER + "c1.png"; // answers 200, but no book list
		openMenus();
		ReaderTestSupport.finishTasks();
		assertEquals("", name(R.id.book_name_tx1));
		assertEquals(cachedList("甲", "乙"), cache.getCacheJSONData());
	}

	@Test
	public void serverDownLeavesThePopupPlainAndInert() throws Exception {
		// With an unreachable host, the test waits until the more row gets its listener. It then
		// checks that a click starts nothing, the names stay empty and the popup has no
		// background.
		Util.REQUEST_URL = "http://unlisted.example/ebook/recommendList.action";
		openMenus();
		View more = popup.findViewById(R.id.more_ebook_layout);
		idleUntil(more::hasOnClickListeners);
		more.performClick();
		assertNull(shadowOf(read).getNextStartedActivity());
		assertEquals("", name(R.id.book_name_tx1));
		assertNull(popup.getBackground());
	}
}
