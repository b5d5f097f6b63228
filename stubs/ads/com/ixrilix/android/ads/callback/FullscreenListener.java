// Stand-in for the third-party ad SDK (an ad service, not rebuilt): what a full screen controller reports to its owner.
package com.ixrilix.android.ads.callback;

public interface FullscreenListener {

    void onFsReceived();

    void onFsFailedToReceiveAd();

    void onClickFullScreenAd();

    void onFsClosed();
}
