// Stand-in for the third-party ad SDK (an ad service, not rebuilt): global ad settings.
package com.ixrilix.android.ads;

import android.content.Context;

public final class AdManager {

    static boolean enableLbs;
    static boolean relateScreenRotate;
    static boolean animation;
    static boolean logMode = true;
    static boolean canHardWare = true;

    private AdManager() {
    }

    /** The stand-in ad service asks no location; the choice is only kept. */
    public static void setEnableLbs(boolean enable) {
        enableLbs = enable;
    }

    /** The stand-in does not re-request on rotation; the choice is only kept. */
    public static void setRelateScreenRotate(Context context, boolean relate) {
        relateScreenRotate = relate;
    }

    /** BannerView fades a newly shown ad in when this is on. */
    public static void setAnimation(boolean on) {
        animation = on;
    }

    /** LogUtil.addLog writes only while this is on. */
    public static void setLogMode(boolean on) {
        logMode = on;
    }

    /** AdWebView draws in software when this is off. */
    public static void setCanHardWare(boolean can) {
        canHardWare = can;
    }

    public static boolean isLogMode() {
        return logMode;
    }

    public static boolean isAnimation() {
        return animation;
    }

    public static boolean canHardWare() {
        return canHardWare;
    }
}
