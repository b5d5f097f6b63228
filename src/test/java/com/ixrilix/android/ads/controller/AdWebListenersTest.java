/*
 * Plays an ad page's script calls into the full screen and banner web listeners and checks what
 * follows. Sensor and microphone events are sent back into the page, landing pages and videos open
 * as activities, and events are reported to the ad service. Replies to the page are read as the
 * last URL the web view loaded, after the main looper has run. Calls made after the controller
 * stops must have no effect.
 */
package com.ixrilix.android.ads.controller;

import static com.ixrilix.android.ads.AdTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.ixrilix.android.ads.views.AdBrowserView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

/** An ad page's calls, made through the stand-in AdWebView, as the web listeners handle them. */
@RunWith(RobolectricTestRunner.class)
public class AdWebListenersTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Idling first runs any posted reply, so the returned URL is the newest script call into the
     * page.
     */
    private String lastPageEvent(WebView web) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(web).getLastLoadedUrl();
    }

    @Test
    public void fullscreenPageCallsRunWhileTheDialogShowsAndAreSkippedAfter() throws Exception {
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Registered before the page asks for it, so opensensor finds an accelerometer to listen
        // to.
        shadowOf(sensors).addSensor(accelerometer);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            private boolean blown;

            @Override
            public int readInShortArray(short[] buf, int offset, int size, boolean blocking) {
                if (blown)
                    return 0; // one loud read, then the microphone ends
                blown = true;
                // A single sample near the top of the 16-bit range is what the blow detector must
                // count as one blow.
                buf[offset] = 30000;
                return size;
            }
        });
        FullscreenController fs = new FullscreenController(activity, "web");
        // The idle after start lets the controller's posted setup run before the dialog is shown.
        fs.start();
        shadowOf(Looper.getMainLooper()).idle();
        fs.showFullscreen();
        WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class);

        pageCalls(web, "opensensor", null);
        shadowOf(sensors).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(accelerometer, new float[] { 1, 2, 3 }).build());
        // The three axis values come back to the page joined by commas.
        assertTrue(lastPageEvent(web).endsWith("onAdEvent('sensor','1.0,2.0,3.0')"));
        pageCalls(web, "closesensor", null);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
        pageCalls(web, "supports", null);
        // The page receives the supported features as one comma-separated list.
        assertTrue(lastPageEvent(web).endsWith("onAdEvent('supports','sensor,blow')"));
        pageCalls(web, "startblow", null);
        // The blow is detected on another thread, so the test polls for up to ten seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!lastPageEvent(web).endsWith("onAdEvent('blow','1')") && System.currentTimeMillis() < deadline)
            Thread.sleep(20);
        assertTrue(lastPageEvent(web).endsWith("onAdEvent('blow','1')"));
        pageCalls(web, "endblow", null);

        // The target arrives URL-encoded and must be decoded before it is passed to the browser
        // activity; the click is also reported with code 214.
        pageCalls(web, "adClick", "http%3A%2F%2Fland.example%2Fa");
        assertEquals("http://land.example/a", shadowOf(activity).getNextStartedActivity().getStringExtra("browserurl"));
        awaitReport("web:214");
        pageCalls(web, "openweb", "http%3A%2F%2Fland.example%2Fb");
        assertTrue(shadowOf(activity).getNextStartedActivity().getBooleanExtra("isopenweb", false));
        // openvideo starts a view intent with an mp4 type on the decoded address.
        pageCalls(web, "openvideo", "http%3A%2F%2Fland.example%2Fv.mp4");
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("video/mp4", video.getType());
        assertEquals("http://land.example/v.mp4", video.getDataString());
        // actevt reports whatever code it is given, here 99, under the controller's id web.
        pageCalls(web, "actevt", "99");
        awaitReport("web:99");

        fs.stop();
        // After stop, the same call registers no listener.
        pageCalls(web, "opensensor", null);
        assertTrue(shadowOf(sensors).getListeners().isEmpty());
    }

    @Test
    public void aClickTargetWithABadEscapeOpensTheAdsClickUrl() {
        BannerController banner = new BannerController(activity, "bad", null);
        banner.start();
        FullscreenController fs = new FullscreenController(activity, "bad");
        fs.start();
        shadowOf(Looper.getMainLooper()).idle();
        // 50% ends in a percent sign with no hex digits, so it cannot be decoded; both listeners
        // then open the ad's own click URL, which here is expected to be about:blank.
        new BannerWebListener(banner).adClick("http://land.example/?off=50%");
        new FullscreenWebListener(fs).adClick("http://land.example/?off=50%");
        assertEquals("about:blank", shadowOf(activity).getNextStartedActivity().getStringExtra("browserurl"));
        assertEquals("about:blank", shadowOf(activity).getNextStartedActivity().getStringExtra("browserurl"));
    }

    @Test
    public void bannerLandingPageOpensTheUrlZoomsWithTwoFingersAndClosewebClosesIt() {
        BannerController banner = new BannerController(activity, "land", null);
        banner.start();
        shadowOf(Looper.getMainLooper()).idle();
        // The landing page opens as an AdBrowserView activity; the intent is replayed into it to
        // check what it loads.
        banner.openClickUrl("about:blank");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        AdBrowserView page = Robolectric.buildActivity(AdBrowserView.class, intent).setup().get();
        WebView web = find(page.getWindow().getDecorView(), WebView.class);
        assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
        // A pointer-down with two pointers is the second finger landing; after it, zoom is on.
        MotionEvent twoFingers = MotionEvent.obtain(0, 0, MotionEvent.ACTION_POINTER_DOWN, 2,
                new MotionEvent.PointerProperties[] { pointer(0), pointer(1) },
                new MotionEvent.PointerCoords[] { new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords() },
                0, 0, 1, 1, 0, 0, 0, 0);
        web.dispatchTouchEvent(twoFingers);
        assertTrue(web.getSettings().supportZoom());
        // closeweb finishes the landing page activity.
        new BannerWebListener(banner).closeweb("");
        assertTrue(page.isFinishing());
    }

    /**
     * Each pointer needs its own id for a two-pointer event to be built.
     */
    private static MotionEvent.PointerProperties pointer(int id) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.id = id;
        return p;
    }
}
