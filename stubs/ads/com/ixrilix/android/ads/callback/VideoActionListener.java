// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a video ad was shown or its click handled.
package com.ixrilix.android.ads.callback;

public interface VideoActionListener {

    void onVideoShown();

    void onVideoClickHandled();
}
