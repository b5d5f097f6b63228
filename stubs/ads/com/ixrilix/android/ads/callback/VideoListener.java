// Stand-in for the third-party ad SDK (an ad service, not rebuilt): what a video controller reports to its owner.
package com.ixrilix.android.ads.callback;

public interface VideoListener {

    void onVideoReceived();

    void onVideoFailedToReceiveAd();

    void onClickVideo();

    void onVideoPlay();

    void onVideoFinished();
}
