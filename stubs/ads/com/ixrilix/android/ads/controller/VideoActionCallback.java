// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a video ad shown or its click handled.
package com.ixrilix.android.ads.controller;

import com.ixrilix.android.ads.callback.VideoActionListener;

class VideoActionCallback implements VideoActionListener {

    final VideoController controller;

    VideoActionCallback(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void onVideoShown() {
        controller.tracker.track();

        if (controller.videoListener != null)
            controller.videoListener.onVideoPlay();
    }

    @Override
    public void onVideoClickHandled() {
        controller.postTrack(66);
    }
}
