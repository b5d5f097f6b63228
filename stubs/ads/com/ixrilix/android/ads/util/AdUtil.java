// Stand-in for the third-party ad SDK (an ad service, not rebuilt): small helpers.
package com.ixrilix.android.ads.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public final class AdUtil {

    private AdUtil() {
    }

    /** An ad may turn the screen only for an activity that has not fixed its own orientation. */
    public static boolean canSetOrientation(Context context) {
        return context instanceof Activity
                && ((Activity) context).getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
    }

    /** Decodes an image from the app's assets; null if it is missing. */
    public static Bitmap loadAssetBitmap(Context context, String name) {
        try {
            InputStream in = context.getAssets().open(name);
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            LogUtil.addErrorLog("asset " + name + " missing");
            return null;
        }
    }
}
