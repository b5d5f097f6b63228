// Stand-in for the third-party ad SDK (an ad service, not rebuilt): names shared with the MRAID page.
package com.ixrilix.android.ads.listener;

import com.ixrilix.android.ads.util.EnumUtil;

public final class MraidInterface {

    private MraidInterface() {
    }

    /** The key the page's expand properties use, e.g. "useCustomClose". */
    public static String get_expandProperties_name(EnumUtil.EXPAND_PROPERTIES property) {
        return property.name();
    }
}
