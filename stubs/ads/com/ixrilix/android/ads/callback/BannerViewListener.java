// Stand-in for the third-party ad SDK (an ad service, not rebuilt): an ad page has finished loading.
package com.ixrilix.android.ads.callback;

public interface BannerViewListener {

    void onPageFinished();
}
