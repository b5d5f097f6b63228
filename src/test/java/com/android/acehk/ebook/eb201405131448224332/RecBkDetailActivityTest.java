/*
 * Checks the recommended-book flow from a list row to the detail screen against the stub server,
 * which each test starts and resets so its request counts begin at zero. The intent from a tapped
 * row is replayed into the detail activity twice, to show the cover is fetched once and then comes
 * from the cache. The detail's text fields are compared with the served data. Both the detail
 * download button and a list row's download button must end in an install request for a file that
 * matches the served one byte for byte.
 */
package com.android.acehk.ebook.eb201405131448224332;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RecBkDetailActivityTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	private String text(RecBkDetailActivity detail, int id) {
		return ((TextView) detail.findViewById(id)).getText().toString();
	}

	/** Waits for the install request RecDlApkAutoSetup makes, and checks it opens the served package. */
	private void assertInstallOf(String name) throws Exception {
		// peek waits without taking the intent, so the get on the next line takes it and a later
		// call sees the next install.
		idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The package must be saved under the app's files directory in adEbook, with the same name
		// as on the server.
		assertEquals(Uri.fromFile(new File(app.getFilesDir(), "adEbook/" + name)), install.getData());
		assertArrayEquals(Files.readAllBytes(new File("stubs/data/book/" + name).toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
	}

	@Test
	public void listRowOpensDetailThatShowsAndDownloadsTheBook() throws Exception {
		RecBkListActivity listActivity = Robolectric.setupActivity(RecBkListActivity.class);
		ListView list = listActivity.findViewById(R.id.book_list);
		idleUntil(() -> list.getAdapter() != null);
		// Position 0 is the first book; the started intent is captured rather than run, so it can
		// be reused for both detail screens.
		list.performItemClick(null, 0, 0);
		Intent open = shadowOf(listActivity).getNextStartedActivity();

		RecBkDetailActivity detail = null;
		for (int i = 0; i < 2; i++) { // the second time the cover comes from the cache
			RecBkDetailActivity shown = detail = Robolectric.buildActivity(RecBkDetailActivity.class, open).setup().get();
			ImageView cover = shown.findViewById(R.id.details_img);
			idleUntil(() -> ((BitmapDrawable) cover.getDrawable()).getBitmap().getHeight() == 80); // c1.png is 60x80
		}
		// Two detail screens were built but the cover was asked for only once, so the second one
		// came from the cache.
		assertEquals(1, Collections.frequency(StubServer.requests(), "/cover/c1.png"));
		assertEquals("雨夜书店", text(detail, R.id.details_name));
		assertEquals("作者：林晚", text(detail, R.id.details_author));
		assertEquals("发布时间：2014-05-20", text(detail, R.id.details_time));
		assertEquals("大小：1.2M", text(detail, R.id.details_file_size));
		assertEquals("价格：免费", text(detail, R.id.details_price));
		assertEquals("下载次数：3520", text(detail, R.id.details_download_count));
		assertEquals("小城街角的旧书店只在雨夜开门，店主总能为每位客人找到那本改变命运的书。", text(detail, R.id.details_txt));

		detail.findViewById(R.id.download_btn).performClick();
		assertInstallOf("yuyeshudian.apk");

		// Row 2's view is built straight from the adapter, so its download button works without
		// the list being laid out or a detail screen open.
		list.getAdapter().getView(2, null, list).findViewById(R.id.item_download_btn).performClick();
		assertInstallOf("xingheshitang.apk");
	}
}
