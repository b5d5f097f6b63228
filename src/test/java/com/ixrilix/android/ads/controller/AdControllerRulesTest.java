/*
 * Exercises the banner, full screen and video controllers by feeding messages straight to their
 * handlers. A message with what 1 carries a bundle with the ad type and optional material; a bare
 * what of 2 is treated as a failure. A proxy records every listener callback in order, and each
 * test ends by comparing the whole sequence. Further tests cover the limits on the refresh
 * interval, the visibility flags that gate tracking, and how the full screen countdown text comes
 * from the ad parameters.
 */
package com.ixrilix.android.ads.controller;

import static com.ixrilix.android.ads.AdTestSupport.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrilix.android.ads.api.AdView;
import com.ixrilix.android.ads.callback.BannerListener;
import com.ixrilix.android.ads.callback.FullscreenListener;
import com.ixrilix.android.ads.callback.VideoListener;
import com.ixrilix.android.ads.data.AdData;
import com.ixrilix.android.ads.data.AdParams;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The rules the first commit's controllers and handlers hold. */
@RunWith(RobolectricTestRunner.class)
public class AdControllerRulesTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Filled by the proxy below, which serves all three listener types, so the order of callbacks
     * across controllers is kept.
     */
    private final List<String> heard = new ArrayList<>();
    /** Records the callback names a controller reports. */
    private final Object listener = Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] { BannerListener.class, FullscreenListener.class, VideoListener.class },
            (proxy, method, args) -> {
                heard.add(method.getName());
                return null;
            });

    private static Message answer(String adType, String content, String video) {
        // A what of 1 is the answer case; the tests send a bare what of 2 for a failure.
        Message msg = Message.obtain(null, 1);
        Bundle b = new Bundle();
        b.putString("ad_type", adType);
        // Null content leaves out the material key, so a handler must cope with a bundle that
        // holds only the type.
        if (content != null)
            b.putSerializable("ad_material", new AdData("img", content, video, "320", "50", "<p>AD</p>", false, false));
        msg.setData(b);
        return msg;
    }

    @Test
    public void bannerHandlerShowsOnlyMaterialWithContentButKeepsEveryMaterial() {
        BannerController c = new BannerController(activity, "b", new AdView(activity, "x", false, false));
        c.setBannerListener((BannerListener) listener);
        // The four trailing values feed the margins; the shown TextView's right margin of 3 shows
        // that the third value is the right margin.
        c.adParams = new AdParams("about:blank", null, false, "1", "2", "3", "4");
        // A null type, missing material and empty content each fail, yet the material with empty
        // content is still stored on the controller, as the next assertion shows.
        c.handler.handleMessage(answer(null, "AD", null));
        c.handler.handleMessage(answer("banner", null, null));
        c.handler.handleMessage(answer("banner", "", null));
        assertEquals("", c.adMaterial.getContent());
        assertEquals(0, c.bannerView.getChildCount());
        c.handler.handleMessage(answer("banner", "AD", null));
        TextView shown = find(c.bannerView, TextView.class);
        assertEquals("AD", shown.getText().toString());
        assertEquals(3, ((ViewGroup.MarginLayoutParams) shown.getLayoutParams()).rightMargin);
        c.handler.handleMessage(Message.obtain(null, 2));
        assertEquals(asList("onBannerFailedToReceiveAd", "onBannerFailedToReceiveAd", "onBannerFailedToReceiveAd",
                "onBannerReceived", "onBannerFailedToReceiveAd"), heard);
    }

    @Test
    public void fullscreenAndVideoHandlersAcceptOnlyTheirKindWithContent() {
        FullscreenController fs = new FullscreenController(activity, "f");
        fs.setFullscreenListener((FullscreenListener) listener);
        // "prvd" is the video type, so the full screen handler rejects it even though it has both
        // content and video.
        fs.handler.handleMessage(answer("prvd", "AD", "V"));
        fs.handler.handleMessage(answer("fs", "", null));
        assertNull(fs.adMaterial);
        // Upper-case FS is accepted, so the type match ignores case.
        fs.handler.handleMessage(answer("FS", "AD", null));
        assertEquals("AD", fs.adMaterial.getContent());
        fs.handler.handleMessage(Message.obtain(null, 2));
        VideoController video = new VideoController(activity, "v");
        video.setVideoListener((VideoListener) listener);
        video.handler.handleMessage(answer("fs", "AD", "V"));
        // For video, the video content itself must be non-empty, not just the content.
        video.handler.handleMessage(answer("prvd", "AD", ""));
        assertNull(video.adMaterial);
        video.handler.handleMessage(answer("PRVD", "AD", "V"));
        assertEquals("V", video.adMaterial.getVideoContent());
        video.handler.handleMessage(Message.obtain(null, 2));
        assertEquals(asList("onFsFailedToReceiveAd", "onFsFailedToReceiveAd", "onFsReceived", "onFsFailedToReceiveAd",
                "onVideoFailedToReceiveAd", "onVideoFailedToReceiveAd", "onVideoReceived", "onVideoFailedToReceiveAd"),
                heard);
    }

    @Test
    public void refreshIntervalKeepsMinusOneAndRaisesOthersToTwenty() {
        BannerController c = new BannerController(activity, "r", null);
        // -1 is kept as given, and any other value below 20 is raised to 20: 5 becomes 20, while
        // 30 stays 30.
        c.setRefreshInterval(-1);
        assertEquals(-1, c.refreshInterval);
        c.setRefreshInterval(5);
        assertEquals(20, c.refreshInterval);
        c.setRefreshInterval(30);
        assertEquals(30, c.refreshInterval);
    }

    @Test
    public void checkVisibilityTracksOnlyWhenNoneOfTheFiveFlagsIsSet() {
        BannerController c = new BannerController(activity, "v", null);
        int[] tracked = { 0 };
        c.tracker.setCallback(() -> tracked[0]++);
        // Each of these four flags is set alone for one check, and none of those checks may reach
        // the tracker.
        c.hidden = true;
        c.checkVisibility();
        c.hidden = false;
        c.detached = true;
        c.checkVisibility();
        c.detached = false;
        c.adPaused = true;
        c.checkVisibility();
        c.adPaused = false;
        c.covered = true;
        c.checkVisibility();
        c.covered = false;
        // Even with the four flags clear and markVisible called, a check does not track; only
        // resumeVisible fires the tracker, and only once.
        c.markVisible();
        c.checkVisibility();
        assertEquals(0, tracked[0]);
        c.resumeVisible();
        assertEquals(1, tracked[0]);
    }

    @Test
    public void onlyAPositiveWholeCountdownIsApplied() {
        // Each pair is the countdown parameter and the seconds the label should show: 7 is used as
        // given, while 0, -3 and a non-number fall back to 5.
        String[][] cases = { { "7", "7" }, { "0", "5" }, { "-3", "5" }, { "abc", "5" } };
        for (String[] c : cases) {
            FullscreenController fs = new FullscreenController(activity, "cd");
            fs.adMaterial = new AdData("img", "AD", null, "320", "480", "<p>AD</p>", false, false);
            fs.adParams = new AdParams("about:blank", c[0], false);
            fs.showFullscreen();
            TextView label = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class);
            assertEquals(c[0], " 广告剩余 " + c[1] + " 秒 ", label.getText().toString());
            // Each case uses a fresh controller and stops it before the next one is built.
            fs.stop();
        }
    }
}
