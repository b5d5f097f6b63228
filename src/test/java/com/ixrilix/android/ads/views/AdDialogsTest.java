/*
 * Tests the MRAID expand dialog and the interstitial dialog on a shown activity. The checks cover
 * how the page's expand properties reach the dialog, how they default to the display and are
 * clamped to it, the initial scale that fits an ad to the screen, and the countdown whose end
 * closes the dialog. Listener callbacks are recorded by a proxy so that their order can be
 * checked.
 */
package com.ixrilix.android.ads.views;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;

import com.ixrilix.android.ads.callback.AdEventListener;
import com.ixrilix.android.ads.data.AdData;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The full screen and MRAID dialogs on the stand-in AdWebView, and the rules they hold. */
@RunWith(RobolectricTestRunner.class)
public class AdDialogsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Expand sizes default to the display and are clamped to it in pixels, so the tests compare
     * against these metrics.
     */
    private final DisplayMetrics display = activity.getResources().getDisplayMetrics();

    private static AdData ad(String width, String height, boolean mraid) {
        // The last flag marks the ad as MRAID; only the first test sets it.
        return new AdData("html", "AD", null, width, height, "<p>AD</p>", false, mraid);
    }

    @Test
    public void mraidPageSetsItsExpandPropertiesAndTheCloseButtonClosesTheDialog() {
        MraidExpandDialog dialog = new MraidExpandDialog(activity, ad("320", "480", true));
        boolean[] closed = { false };
        dialog.setExpandListener(() -> closed[0] = true);
        dialog.show();
        AdWebView web = dialog.webView;
        // With the MRAID flag set, the page data begins with a script that defines window.mraid
        // before the ad markup.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<script>window.mraid="));
        // the page: mraid.setExpandProperties({width: 200, useCustomClose: false}), then it has loaded
        ((MraidBridge) shadowOf(web).getJavascriptInterface("mraidbridge"))
                .setExpandProperties("{\"width\":200,\"useCustomClose\":false}");
        // Properties set by the page take effect once loading finishes; with useCustomClose false,
        // the dialog draws its own close button.
        shadowOf(web).getWebViewClient().onPageFinished(web, null);
        assertEquals(200, (int) dialog.expandOptions.width);
        assertNotNull(dialog.closeButton.getDrawable());
        dialog.closeButton.performClick();
        // The close runs through the looper, so the test idles before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(closed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void expandPropertiesDefaultToTheDisplayAndAreClampedToIt() {
        MraidExpandDialog dialog = new MraidExpandDialog(activity, ad("320", "480", false));
        // Before show there is nothing to measure against, so parsing gives null.
        assertNull(dialog.parseExpandProperties(null));
        dialog.show();
        ExpandOptions full = dialog.parseExpandProperties(null);
        assertEquals(display.widthPixels, (int) full.width);
        assertEquals(display.heightPixels, (int) full.height);
        assertFalse(full.useCustomClose);
        assertTrue(full.closeAction instanceof DismissRunnable);
        Bundle props = new Bundle();
        // A negative width falls back to the display width, a height one pixel too large is cut to
        // the display height, and TRUE is read regardless of case.
        props.putString("width", "-5");
        props.putString("height", String.valueOf(display.heightPixels + 1));
        props.putString("useCustomClose", "TRUE");
        ExpandOptions clamped = dialog.parseExpandProperties(props);
        assertEquals(display.widthPixels, (int) clamped.width);
        assertEquals(display.heightPixels, (int) clamped.height);
        assertTrue(clamped.useCustomClose);
        props.putString("height", "100");
        assertEquals(100, (int) dialog.parseExpandProperties(props).height);
    }

    @Test
    public void initialScaleFitsTheAdToTheScreenInWholePercents() throws Exception {
        Method scale = InterstitialAdDialog.class.getDeclaredMethod("computeInitialScale");
        scale.setAccessible(true);
        // Each case is a width, a height and the expected scale in whole percent; an ad with no
        // size gets 1.
        String[][] cases = { { "", "", "1" }, { "320", "50", "150" }, { "213", "50", "224" }, { "100", "400", "200" } };
        for (String[] c : cases) {
            InterstitialAdDialog dialog = new InterstitialAdDialog(activity, ad(c[0], c[1], false));
            dialog.show();
            assertEquals(c[0] + "x" + c[1], Integer.parseInt(c[2]), scale.invoke(dialog));
            dialog.dismiss();
        }
    }

    @Test
    public void countdownShowsWholeSecondsAndItsEndReportsAFinishNotAClose() {
        List<String> events = new ArrayList<>();
        AdEventListener listener = (AdEventListener) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { AdEventListener.class }, (proxy, method, args) -> {
                    events.add(method.getName());
                    return null;
                });
        InterstitialAdDialog finished = new InterstitialAdDialog(activity, ad("320", "480", false));
        finished.setEventListener(listener);
        finished.show();
        shadowOf(Looper.getMainLooper()).idle();
        // With 4999 ms left the label shows 4, so it drops the part of a second rather than
        // rounding up.
        finished.countDownTimer.onTick(4999, 1);
        assertEquals(" 广告剩余 4 秒 ", finished.countdownView.getText().toString());
        // Running out dismisses the dialog and reports onAdFinished; a plain dismiss of the second
        // dialog reports onAdClosed instead.
        finished.countDownTimer.onFinish();
        assertFalse(finished.isShowing());
        InterstitialAdDialog closed = new InterstitialAdDialog(activity, ad("320", "480", false));
        closed.setEventListener(listener);
        closed.show();
        shadowOf(Looper.getMainLooper()).idle();
        closed.dismiss();
        assertEquals(asList("onAdFinished", "onAdClosed"), events);
    }
}
