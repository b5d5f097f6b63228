// Stand-in for the third-party ad SDK (an ad service, not rebuilt): what a banner AdView reports to the app.
package com.ixrilix.android.ads.api;

public interface AdBannerListener {

    void onReceiveAd(AdView adView);

    void onFailedToReceiveAd(AdView adView);

    void onClickBanner(AdView adView);
}
