// Stand-in for the third-party ad SDK (an ad service, not rebuilt): reports a banner shown.
package com.ixrilix.android.ads.controller;

class BannerTrackCallback implements Runnable {

    final BannerController controller;

    BannerTrackCallback(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.postTrack(33);
    }
}
