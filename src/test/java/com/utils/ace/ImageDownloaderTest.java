/*
 * Checks that ImageDownloader gives a downloaded cover only to ImageViews whose tag still equals
 * the requested url. Two views ask for the same url; the one retagged in between must get no
 * drawable and no callback.
 */
package com.utils.ace;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ImageDownloaderTest {

	@Test
	public void coverGoesOnlyToAViewStillShowingItsBook() throws Exception {
		StubServer.start();
		Activity activity = Robolectric.setupActivity(Activity.class);
		String url = Util.HOME_URL_BOOK_COVER + "c2.png";
		List<ImageView> called = new ArrayList<>();
		OnImageDownload callback = (bitmap, u, view) -> called.add(view);
		ImageView reused = new ImageView(activity);
		reused.setTag(url);
		new ImageDownloader().imageDownload(url, reused, DownloadFilePath.E_BOOK_IMAGE_CACHE_PATH, activity, callback);
		reused.setTag(Util.HOME_URL_BOOK_COVER + "c3.png"); // the row now shows another book
		ImageView current = new ImageView(activity);
		current.setTag(url);
		new ImageDownloader().imageDownload(url, current, DownloadFilePath.E_BOOK_IMAGE_CACHE_PATH, activity, callback);

		// Waiting for the current view's drawable gives the download time to land before the
		// reused view is checked.
		idleUntil(() -> current.getDrawable() != null);
		assertNull(reused.getDrawable());
		// Comparing with List.of(current) also fails if current were called back twice, because
		// the duplicate entry would break the equality.
		assertEquals(List.of(current), called);
	}
}
