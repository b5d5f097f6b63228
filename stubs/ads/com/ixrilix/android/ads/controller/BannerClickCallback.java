// Stand-in for the third-party ad SDK (an ad service, not rebuilt): reports a banner click.
package com.ixrilix.android.ads.controller;

import com.ixrilix.android.ads.callback.ClickListener;

class BannerClickCallback implements ClickListener {

    final BannerController controller;

    BannerClickCallback(BannerController controller) {
        this.controller = controller;
    }

    @Override
    public void onClickHandled() {
        controller.postTrack(34);
    }
}
