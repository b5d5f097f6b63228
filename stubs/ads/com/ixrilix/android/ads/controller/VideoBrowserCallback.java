// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a video ad or its landing page closed.
package com.ixrilix.android.ads.controller;

import com.ixrilix.android.ads.callback.VideoDialogListener;

/**
 * The landing page closing closes a video ad still showing; the video ad closing reports the
 * video finished.
 */
class VideoBrowserCallback implements VideoDialogListener {

    final VideoController controller;

    VideoBrowserCallback(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onDialogClosed() {
        if (controller.videoDialog != null && controller.videoDialog.isShowing()) {
            controller.videoDialog.dismiss();
        } else if (controller.videoListener != null) {
            controller.videoListener.onVideoFinished();
        }
    }
}
