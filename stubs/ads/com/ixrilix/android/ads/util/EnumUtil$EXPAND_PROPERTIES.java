// Stand-in for the third-party ad SDK (an ad service, not rebuilt): MRAID expand property names.
package com.ixrilix.android.ads.util;

public enum EnumUtil$EXPAND_PROPERTIES {
    width, height, useCustomClose
}
