// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a banner is on screen.
package com.ixrilix.android.ads.controller;

import com.ixrilix.android.ads.callback.BannerViewListener;

/**
 * Tracks the show if the banner can be seen, and asks for the next ad after the refresh interval
 * (none when it is 0 or -1).
 */
class BannerViewCallback implements BannerViewListener, Runnable {

    final BannerController controller;

    BannerViewCallback(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void onPageFinished() {
        controller.showTime = System.currentTimeMillis();
        controller.checkVisibility();

        if (controller.refreshInterval > 0)
            controller.handler.postDelayed(this, controller.refreshInterval * 1000L);
    }

    @Override
    public void run() {
        controller.start();
    }
}
