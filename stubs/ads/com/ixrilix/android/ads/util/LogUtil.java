// Stand-in for the third-party ad SDK (an ad service, not rebuilt): log output.
package com.ixrilix.android.ads.util;

import android.util.Log;

import com.ixrilix.android.ads.AdManager;

public final class LogUtil {

    private static final String TAG = "AdSdk";

    private LogUtil() {
    }

    /** Written only while AdManager's log mode is on. */
    public static void addLog(String msg) {
        if (AdManager.isLogMode())
            Log.d(TAG, msg);
    }

    /** Errors are always written. */
    public static void addErrorLog(String msg) {
        Log.e(TAG, msg);
    }
}
