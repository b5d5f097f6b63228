/*
 * Drives the recommended-book list through its paging rules. The first page shows five books. A
 * footer loads the next page when the user drags at the end, shows a finished message once the
 * server's total is reached, and shows a failed message that a later drag retries. Some tests
 * point the static request URL at an unknown host, at a malformed page or at a local server that
 * records the posted body. The after-step restores the URL and stops that server, so later tests
 * see the stub list again.
 */
package com.android.acehk.ebook.eb201405131448224332;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.utils.ace.GetCachedData;
import com.utils.ace.Util;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecBkListActivityTest {
	/**
	 * Captured once when the class loads, so the after-step can undo any test that swaps the
	 * static URL.
	 */
	private static final String LIST_URL = Util.REQUEST_URL;
	private RecBkListActivity activity;
	private ListView list;
	private HttpServer server;
	/**
	 * Written on the server's handler thread and read on the test thread, which is why it is
	 * volatile.
	 */
	private volatile String posted;

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	@After
	public void restoreUrl() {
		Util.REQUEST_URL = LIST_URL;
		if (server != null) {
			server.stop(0);
		}
	}

	/** A list server of this test that answers every page with this body; returns its address. */
	private String serve(String body) throws Exception {
		// Port 0 lets the system pick a free port, which getAddress reads back to build the
		// returned address.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			posted = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			byte[] bytes = body.getBytes("UTF-8");
			ex.sendResponseHeaders(200, bytes.length);
			ex.getResponseBody().write(bytes);
			ex.close();
		});
		server.start();
		return "http://rec.books.example:" + server.getAddress().getPort() + "/";
	}

	/** Book 6, then one that lacks every field. */
	private String malformedPage() throws Exception {
		// get(5) is the sixth line of the books file; the empty object after it is the book with
		// no fields, which makes the whole page fail.
		return serve("{\"totalItem\":7,\"recommendEbkList\":["
				+ Files.readAllLines(Paths.get("stubs/data/books.jsonl")).get(5) + ",{}]}");
	}

	private void open() {
		activity = Robolectric.setupActivity(RecBkListActivity.class);
		list = activity.findViewById(R.id.book_list);
	}

	/** The user drags the list while its last row (the footer) is in sight. */
	private void scrollToEnd() {
		// The idle lets the list lay out down to the footer before the drag is reported.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		// The listener is called by hand because no real drag happens; a touch-scroll state change
		// while the footer is in sight is what asks for the next page.
		AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
		listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
	}

	private String footer() {
		return ((TextView) activity.findViewById(R.id.load_more_message)).getText().toString();
	}

	private String text(int id) {
		return activity.getString(id);
	}

	@Test
	public void pagesThroughTheServerListUntilNoMore() throws Exception {
		open();
		idleUntil(() -> list.getAdapter() != null);
		assertEquals(5 + 1, list.getCount()); // 5 books and the footer
		scrollToEnd();
		// The second page brings the two remaining books of the seven.
		idleUntil(() -> list.getCount() == 7 + 1);
		// At seven of seven, this drag asks for nothing more and only changes the footer text.
		scrollToEnd();
		assertEquals(text(R.string.load_more_finish), footer());
		assertEquals(7 + 1, list.getCount());
	}

	@Test
	public void failedNextPageIsAskedForAgain() throws Exception {
		for (String failing : new String[] { "http://unlisted.example/ebook/recommendList.action", malformedPage() }) {
			open();
			idleUntil(() -> list.getAdapter() != null);
			// The URL is swapped only after the first page has loaded, so only the next-page
			// request fails.
			Util.REQUEST_URL = failing;
			scrollToEnd();
			idleUntil(() -> footer().equals(text(R.string.load_more_failed)));
			Util.REQUEST_URL = LIST_URL;
			scrollToEnd();
			idleUntil(() -> list.getCount() == 7 + 1);
		}
	}

	@Test
	public void firstPageRequestCarriesTheAppId() throws Exception {
		// Running tasks inline makes the request finish inside open(), so posted is already set
		// when the assertion runs.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the request runs before onCreate goes on
		Util.REQUEST_URL = serve("{}");
		open();
		assertTrue(posted, posted.contains("appGuid=" + text(R.string.appguid)));
	}

	@Test
	public void serverDownShowsFailureOrTheCachedList() throws Exception {
		for (String failing : new String[] { "http://unlisted.example/ebook/recommendList.action", malformedPage() }) {
			Util.REQUEST_URL = failing;
			open();
			TextView message = activity.findViewById(R.id.load_list_message);
			idleUntil(() -> message.getText().toString().equals(text(R.string.load_list_failed)));
			assertEquals(View.VISIBLE, activity.findViewById(R.id.load_list_layout).getVisibility());
			// With no cache and a failed request, no adapter is ever set.
			assertNull(list.getAdapter());
		}

		// A cached list of 5 books in all is exactly one page: nothing more to load.
		new GetCachedData(RuntimeEnvironment.getApplication()).putCacheJSONData("{\"totalItem\":5,\"recommendEbkList\":"
				+ "[{\"bookcover\":\"c1.png\",\"bookname\":\"甲\",\"bookDes\":\"\",\"createTime\":\"\",\"bookauthor\":\"\","
				+ "\"bookSize\":\"\",\"purchaseCount\":0,\"price\":\"\",\"creater\":\"\",\"bookUrl\":\"a.apk\"}]}");
		open();
		idleUntil(() -> list.getAdapter() != null);
		// One cached row plus the footer; the cached total of 5, not the number of rows, decides
		// that there is no next page.
		assertEquals(1 + 1, list.getCount());
		assertEquals(View.GONE, activity.findViewById(R.id.load_list_layout).getVisibility());
		scrollToEnd();
		assertEquals(text(R.string.load_more_finish), footer());
	}
}
