/*
 * Runs the app's statistics reports against StubServer and reads back what it received, matched by
 * device id. Each test gives the Robolectric TelephonyManager shadow its own device id so its
 * reports can be told apart, and the server is started and reset before every test. The first test
 * brings Read up and tears it down, expecting a channelStart report and then a channelQuit. The
 * second calls AceStat.appPayReport directly and checks the fields of the channelPay report.
 */
package com.vallenix.mobileace;

import static com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.TelephonyManager;

import com.android.acehk.ebook.eb201405131448224332.ReaderTestSupport;
import com.android.acehk.ebook.eb201405131448224332.Read;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AceStatTest {
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void startServer() throws Exception {
		StubServer.start();
		StubServer.reset();
	}

	/** The last report of a kind from this device, or null. */
	private static Map<String, String> report(String kind, String deviceId) {
		// found is overwritten on every match, so the latest report of this device wins.
		Map<String, String> found = null;
		for (Map<String, String> report : StubServer.reports(kind)) {
			if (deviceId.equals(report.get("DeviceId"))) {
				found = report;
			}
		}
		return found;
	}

	@Test
	public void readReportsStartWithDeviceAppAndChannelThenQuit() throws Exception {
		ReaderTestSupport.launchCover();
		// The device id is set before Read is built so that Read's reports carry it.
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000001");
		ActivityController<Read> read = Robolectric.buildActivity(Read.class).setup();
		// getInt defaults to 1, so a missing "used" key counts as first use; the wait ends only
		// once the preference is 0 and the start report has arrived.
		idleUntil(() -> report("channelStart", "860000000000001") != null
				&& app.getSharedPreferences("config_info", 0).getInt("used", 1) == 0); // 200: no longer first use
		Map<String, String> start = report("channelStart", "860000000000001");
		assertEquals("eb201405131448224332", start.get("appId"));
		assertEquals("1.0", start.get("appVer"));
		assertEquals("official", start.get("channelId")); // assets/appchannel.xml
		assertEquals("1", start.get("firActive"));

		// Pausing, stopping and destroying Read is the step the test expects to send channelQuit.
		read.pause().stop().destroy();
		idleUntil(() -> report("channelQuit", "860000000000001") != null);
	}

	@Test
	public void payReportCarriesThePayment() throws Exception {
		shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("860000000000002");
		// StatVar.ALI_PAY_CHANNEL is expected to arrive as paychannel 4, and the double 2.5 as the
		// text "2.5".
		new AceStat(app).appPayReport(StatVar.ALI_PAY_CHANNEL, 2.5);
		idleUntil(() -> report("channelPay", "860000000000002") != null);
		Map<String, String> pay = report("channelPay", "860000000000002");
		assertEquals("1", pay.get("payed"));
		assertEquals("4", pay.get("paychannel"));
		assertEquals("2.5", pay.get("cost"));
	}
}
