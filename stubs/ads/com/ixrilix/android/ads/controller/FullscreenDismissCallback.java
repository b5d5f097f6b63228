// Stand-in for the third-party ad SDK (an ad service, not rebuilt): notes a full screen dialog's dismissal.
package com.ixrilix.android.ads.controller;

import com.ixrilix.android.ads.callback.AdDismissListener;
import com.ixrilix.android.ads.util.LogUtil;

class FullscreenDismissCallback implements AdDismissListener {

    final FullscreenController controller;

    FullscreenDismissCallback(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public void onDismiss() {
        LogUtil.addLog("fs dismissed " + controller.adspaceId);
    }
}
