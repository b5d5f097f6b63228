// Stand-in for the third-party ad SDK (an ad service, not rebuilt): runs a controller's show tracking.
package com.ixrilix.android.ads.controller;

class AdTracker {

    private Runnable callback;

    void setCallback(Runnable callback) {
        this.callback = callback;
    }

    void track() {
        if (callback != null)
            callback.run();
    }
}
