// Stand-in for the third-party ad SDK (an ad service, not rebuilt): what the ad service lets an ad page use.
package com.ixrilix.android.ads.data;

public class AdConfig {

    private final String supports;

    /** @param supports the page features allowed, comma separated, e.g. "sensor,blow" */
    public AdConfig(String supports) {
        this.supports = supports;
    }

    public String getSupports() {
        return supports;
    }
}
