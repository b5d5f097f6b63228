/*
 * Runs Advertising with a real PageWidget and a BookPageFactory subclass whose ad hooks only count
 * calls, so each test can check when the page gives room to the ad and takes it back.
 * advertising() resets GrobalVar's ad counters and cancels the real timer, and tick() then
 * advances the ad jobs one step at a time. Results are read from Robolectric's shadows: the latest
 * popup window for the banner, the latest dialog for full-screen and video ads, started activities
 * for clicks, and the ad service's report strings.
 */
package com.android.acehk.ebook.eb201405131448224332;

import static com.ixrilix.android.ads.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ixrilix.android.ads.controller.AdService;
import com.ixrilix.android.ads.views.AdBrowserView;
import com.ixrilix.android.ads.views.InterstitialAdDialog;
import com.ixrilix.android.ads.views.VideoDialog;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The ad jobs through Advertising, with GrobalVar's ad settings as a configured app would have them. */
@RunWith(RobolectricTestRunner.class)
public class AdvertisingTest {
	private Activity activity;
	/**
	 * Instance fields, so each test starts from 0, since JUnit makes a new instance per test
	 * method.
	 */
	private int showAd, closeAd;

	/** The test drives Advertising's timer ticks itself (tick) instead of waiting 5 s and 10 s. */
	private Advertising advertising(String style, String adId) {
		// GrobalVar keeps these settings in static fields, so each test resets them here and no
		// counts carry over from an earlier test.
		GrobalVar.setAdtype("1");
		GrobalVar.setAdStyle(style);
		GrobalVar.setAdId(adId);
		GrobalVar.setAdReceived(0);
		GrobalVar.setAdShowed(0);
		GrobalVar.setAdclicked(0);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PageWidget page = new PageWidget(activity, 480, 800);
		activity.setContentView(page);
		Advertising adv = new Advertising(activity, page, new BookPageFactory(480, 800) {
			@Override
			public void ModifyforShowAd() {
				showAd++;
			}

			@Override
			public void ModifyforCloseAd() {
				closeAd++;
			}
		});
		adv.cancelTimer();
		return adv;
	}

	private static void tick(Advertising adv) {
		adv.adTask.run();
		// Draining the main looper runs whatever the tick posted to the main thread before the
		// test checks the result.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static PopupWindow banner() {
		// Looked up afresh on every call, so it always returns the popup shown most recently.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	private Intent browserOpened() {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(AdBrowserView.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	private static <T extends Dialog> T shown(Class<T> type) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Checks type and visibility together, so a dismissed dialog of the right type fails the
		// test.
		assertTrue(type.isInstance(dialog) && dialog.isShowing());
		return type.cast(dialog);
	}

	@Test
	public void bannerArrivesMakesRoomShowsOnTouchAndItsCloseButtonClosesIt() throws Exception {
		Advertising adv = advertising("1", "banner-1");
		// The first tick receives the banner: the received count and the page's make-room call
		// both go from 0 to 1.
		tick(adv);
		assertEquals(1, GrobalVar.getAdReceived());
		assertEquals(1, showAd);
		adv.showAdbanner(); // Read does this on a page touch once the ad is received
		ViewGroup layout = (ViewGroup) banner().getContentView();
		assertTrue(banner().isShowing());
		assertEquals("AD", find(layout, TextView.class).getText().toString());
		awaitReport("banner-1:33");
		// A further tick while the banner is showing, so the check below can see whether that tick
		// added another close button.
		tick(adv);
		ImageView close = find(layout, ImageView.class);
		close.performClick();
		assertFalse(banner().isShowing());
		assertEquals(1, closeAd); // the page takes the banner's room back
		tick(adv);
		assertSame(close, find(layout, ImageView.class)); // the close button is added once
	}

	@Test
	public void readingFromTheLauncherShowsTheBannerOfTheAdSettingsUntilTheReaderCloses() throws Exception {
		Read read = ReaderTestSupport.openRead(); // Cover sets the ad settings from res/values
		Advertising adv = ReaderTestSupport.field(read, "adver");
		tick(adv);
		ReaderTestSupport.forward(read); // a page touch once the ad is received shows it
		PopupWindow banner = ReaderTestSupport.field(adv, "mPopBanner");
		assertTrue(banner.isShowing());
		assertEquals("AD", find(banner.getContentView(), TextView.class).getText().toString());
		awaitReport(read.getString(R.string.adid) + ":33");
		ReaderTestSupport.closeReads();
		assertFalse(banner.isShowing());
	}

	@Test
	public void bannerClickReportsOpensTheAdAndClosesTheAdSpace() throws Exception {
		Advertising adv = advertising("1", "banner-2");
		tick(adv);
		adv.showAdbanner();
		// A touch on the banner text counts as the click.
		touch(find(banner().getContentView(), TextView.class));
		assertEquals("about:blank", browserOpened().getStringExtra("browserurl"));
		assertEquals(1, GrobalVar.getAdclicked());
		assertEquals(1, closeAd);
		awaitReport("banner-2:34");
		assertEquals(1, Collections.frequency(AdService.reports, "banner-2:33")); // shown once: not while hidden
		// The banner is still up right after the click and has closed 3 seconds later.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertFalse(banner().isShowing());
	}

	@Test
	public void tenEmptyTriesCloseTheAdSpace() {
		Advertising adv = advertising("1", ""); // the ad service answers no ad space with a failure
		// Ten ticks with no ad leave both the received count and closeAd at 0; only the eleventh
		// tick closes the ad space.
		for (int i = 0; i < 10; i++) {
			tick(adv);
		}
		assertEquals(0, GrobalVar.getAdReceived());
		assertEquals(0, closeAd);
		tick(adv);
		assertEquals(1, closeAd);
	}

	@Test
	public void fullScreenAdCountsDownOpensItsClickAndReportsTheFinish() throws Exception {
		Advertising adv = advertising("3", "fs-1");
		tick(adv);
		Dialog dialog = shown(InterstitialAdDialog.class);
		View root = dialog.getWindow().getDecorView();
		WebView web = find(root, WebView.class);
		shadowOf(web).getWebViewClient().onPageFinished(web, null); // the page loaded: the countdown starts
		// One second in, the label reads 4 seconds left; the four more seconds waited below, 5 in
		// all, make the dialog close itself.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(" 广告剩余 4 秒 ", find(root, TextView.class).getText().toString());
		touch(web);
		assertEquals("about:blank", browserOpened().getStringExtra("browserurl"));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertFalse(dialog.isShowing());
		awaitReport("fs-1:212");
		assertTrue(AdService.reports.contains("fs-1:216"));
		assertTrue(AdService.reports.contains("fs-1:214"));
	}

	@Test
	public void laterTicksSetUpNoFurtherFullScreenAd() {
		Advertising adv = advertising("3", "fs-2");
		// The second tick, after the full-screen ad is up, must leave the same dialog as the
		// latest one.
		tick(adv);
		Dialog dialog = shown(InterstitialAdDialog.class);
		tick(adv);
		assertSame(dialog, ShadowDialog.getLatestDialog());
	}

	@Test
	public void videoAdShowsAndATouchReportsAndOpensItsClick() throws Exception {
		Advertising adv = advertising("2", "video-1");
		tick(adv);
		TextView video = find(shown(VideoDialog.class).getWindow().getDecorView(), TextView.class);
		assertEquals("VIDEO", video.getText().toString());
		touch(video);
		assertEquals("about:blank", browserOpened().getStringExtra("browserurl"));
		awaitReport("video-1:65");
		awaitReport("video-1:66");
	}
}
