// Stand-in for the third-party ad SDK (an ad service, not rebuilt): reports a video ad shown.
package com.ixrilix.android.ads.controller;

class VideoTrackCallback implements Runnable {

    final VideoController controller;

    VideoTrackCallback(VideoController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.postTrack(65);
    }
}
