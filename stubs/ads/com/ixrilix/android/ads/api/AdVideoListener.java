// Stand-in for the third-party ad SDK (an ad service, not rebuilt): what an AdVideo reports to the app.
package com.ixrilix.android.ads.api;

public interface AdVideoListener {

    void onReceiveVideoAd();

    void onFailedToReceiveVideoAd();

    void onPlayVideoAd();

    void onFailedToPlayVideoAd();

    void onClickVideo();

    void onFinishVideo();
}
