package com.ixrilix.android.ads;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.ixrilix.android.ads.controller.AdService;

/** Shared by the ad tests: find views, touch them, act as the ad page, wait for the ad service's reports. */
public final class AdTestSupport {

    private AdTestSupport() {
    }

    /** The first view of the type under root, depth first. */
    public static <T extends View> T find(View root, Class<T> type) {
        // The root itself counts as a match.
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        // Null when no view of the type exists in the tree.
        return null;
    }

    public static void touch(View view) {
        // Only a down event at (12, 40) is sent; no up follows.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 12, 40, 0));
    }

    /** What the ad page does: adsdk.call(name, arg). */
    public static void pageCalls(WebView web, String name, String arg) throws Exception {
        // This is the object the WebView registered as "adsdk". It is called by reflection, as
        // page script would call it.
        Object calls = shadowOf(web).getJavascriptInterface("adsdk");
        calls.getClass().getMethod("call", String.class, String.class).invoke(calls, name, arg);
        // Idle so work the call posted to the main thread has run.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the ad service to have the report "adspaceId:code" (track reports come from a thread). */
    public static void awaitReport(String report) throws InterruptedException {
        // Reports come from another thread, so poll on the wall clock for up to 10 seconds.
        long deadline = System.currentTimeMillis() + 10000;
        while (!AdService.reports.contains(report)) {
            if (System.currentTimeMillis() > deadline)
                throw new AssertionError("no report " + report + " in " + AdService.reports);
            Thread.sleep(20);
        }
    }
}
