// Stand-in for the third-party ad SDK (an ad service, not rebuilt): MRAID placement types.
package com.ixrilix.android.ads.util;

public enum EnumUtil$PLACEMENT_TYPES {
    interstitial
}
