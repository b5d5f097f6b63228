// Stand-in for the third-party ad SDK (an ad service, not rebuilt): MRAID expand property names and placement types.
package com.ixrilix.android.ads.util;

public class EnumUtil {
    public enum EXPAND_PROPERTIES {
        width, height, useCustomClose
    }

    public enum PLACEMENT_TYPES {
        interstitial
    }
}
