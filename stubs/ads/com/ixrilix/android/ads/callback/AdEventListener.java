// Stand-in for the third-party ad SDK (an ad service, not rebuilt): events of a full screen ad.
package com.ixrilix.android.ads.callback;

public interface AdEventListener {

    void onAdShown();

    void onAdClicked();

    void onAdClosed();

    void onAdFinished();
}
