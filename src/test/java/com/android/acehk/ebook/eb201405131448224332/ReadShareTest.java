/*
 * Checks that sharing from the reader sends a link built from an MD5 key of the device id and the
 * book id, and registers that key on the stub server. It also checks that success is recorded once
 * the share activity returns. A second test asks RegUtils about a key that no one has registered.
 */
package com.android.acehk.ebook.eb201405131448224332;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.field;
import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.idleUntil;
import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.openRead;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;

import com.vallenix.mobileace.StatVar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ReadShareTest {
	@After
	public void closeReaders() {
		ReaderTestSupport.closeReads();
	}

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	@Test
	public void shareRegistersTheKeyAndSendsItsLink() throws Exception {
		// Fixing the device id lets the test compute the expected key itself.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000003");
		Read read = openRead();
		read.showPopWindow();
		((View) field(read, "leftWindow")).findViewById(R.id.shareBtn).performClick();

		// The key is toMD5Str of the device id, an ampersand and the book id. The shared text must
		// end with the getShare link built from it.
		String key = read.toMD5Str("860000000000003&eb201405131448224332");
		Intent share = shadowOf(read).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_SEND, share.getAction());
		assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.bookshare.example/getShare/" + key + ".htm"));
		// Registration runs in the background, so the test waits for the server to see the key
		// before handing back the share result.
		idleUntil(() -> StubServer.isRegistered(key));
		shadowOf(read).receiveResult(share, Activity.RESULT_OK, null);
		assertTrue(ReaderTestSupport.<Boolean>field(read, "isSuccessReg"));
	}

	@Test
	public void unregisteredKeyIsNotReportedAsRegistered() {
		// StatVar is given a device id and app id that were never registered, so the status check
		// must report false.
		StatVar.setDeviceId("860000000000004");
		StatVar.setAppId("eb201405131448224332");
		assertFalse(RegUtils.getRegSatus(app));
	}
}
