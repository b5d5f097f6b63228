// Stand-in for the third-party ad SDK (an ad service, not rebuilt): what an AdFullScreen reports to the app.
package com.ixrilix.android.ads.api;

public interface AdFsListener {

    void onReceiveFullScreenAd();

    void onFailedToReceiveFullScreenAd();

    void onDisplayFullScreenAd();

    void onClickFullScreenAd();

    void onStartFullScreenLandPage();

    void onEndFullScreenLandpage();

    void onFinishFullScreenAd();
}
