// Stand-in for the third-party ad SDK (an ad service, not rebuilt): reports a full screen ad shown.
package com.ixrilix.android.ads.controller;

class FullscreenTrackCallback implements Runnable {

    final FullscreenController controller;

    FullscreenTrackCallback(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.fullscreenControlListener.onAdShown();
    }
}
