// Stand-in for the third-party ad SDK (an ad service, not rebuilt): keeps the banner's landing page for closeweb.
package com.ixrilix.android.ads.controller;

import android.app.Activity;

import com.ixrilix.android.ads.callback.BrowserListener;

class BannerBrowserCallback implements BrowserListener {

    final BannerController controller;

    BannerBrowserCallback(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void onBrowserOpened(Activity browser) {
        controller.webActivity = browser;
    }

    @Override
    public void onBrowserClosed() {
        controller.webActivity = null;
    }
}
