// Stand-in for the third-party ad SDK (an ad service, not rebuilt): answers a banner page's "supports".
package com.ixrilix.android.ads.controller;

import android.os.Handler;
import android.os.Message;

class BannerViewHandler extends Handler {

    final BannerController controller;

    BannerViewHandler(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 0)
            controller.bannerView.handleSupports(controller.adConfig);
    }
}
