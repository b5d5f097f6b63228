// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a full screen ad or its landing page closed.
package com.ixrilix.android.ads.controller;

import com.ixrilix.android.ads.callback.AdDismissListener;

class FullscreenCloseCallback implements AdDismissListener {

    final FullscreenController controller;

    FullscreenCloseCallback(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss() {
        if (controller.fullscreenListener != null)
            controller.fullscreenListener.onFsClosed();
    }
}
