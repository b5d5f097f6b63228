// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a full screen ad for the app.
package com.ixrilix.android.ads.api;

import android.content.Context;

import com.ixrilix.android.ads.callback.FullscreenListener;
import com.ixrilix.android.ads.controller.FullscreenController;

/** Drives a FullscreenController and hands its callbacks on to the app. */
public class AdFullScreen implements FullscreenListener {

    private final FullscreenController controller;
    private AdFsListener listener;

    public AdFullScreen(Context context, String adspaceId) {
        controller = new FullscreenController(context, adspaceId);
        controller.setFullscreenListener(this);
    }

    public void setAdFsListener(AdFsListener listener) {
        this.listener = listener;
    }

    public void start() {
        controller.start();
    }

    /** Call after onReceiveFullScreenAd. */
    public void showFs() {
        controller.showFullscreen();
        controller.trackShow();

        if (listener != null)
            listener.onDisplayFullScreenAd();
    }

    public void stop() {
        controller.stop();
    }

    @Override
    public void onFsReceived() {
        if (listener != null)
            listener.onReceiveFullScreenAd();
    }

    @Override
    public void onFsFailedToReceiveAd() {
        if (listener != null)
            listener.onFailedToReceiveFullScreenAd();
    }

    @Override
    public void onClickFullScreenAd() {
        if (listener != null)
            listener.onClickFullScreenAd();
    }

    @Override
    public void onFsClosed() {
        if (listener != null)
            listener.onFinishFullScreenAd();
    }
}
