// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a video ad for the app.
package com.ixrilix.android.ads.api;

import android.content.Context;

import com.ixrilix.android.ads.callback.VideoListener;
import com.ixrilix.android.ads.controller.VideoController;

/** Drives a VideoController and hands its callbacks on to the app. */
public class AdVideo implements VideoListener {

    private final VideoController controller;
    private AdVideoListener listener;

    public AdVideo(Context context, String adspaceId) {
        controller = new VideoController(context, adspaceId);
        controller.setVideoListener(this);
    }

    public void setAdVideoListener(AdVideoListener listener) {
        this.listener = listener;
    }

    public void start() {
        controller.start();
    }

    /** Call after onReceiveVideoAd. */
    public void showVideo() {
        controller.showVideo();
    }

    public void stop() {
        controller.stop();
    }

    @Override
    public void onVideoReceived() {
        if (listener != null)
            listener.onReceiveVideoAd();
    }

    @Override
    public void onVideoFailedToReceiveAd() {
        if (listener != null)
            listener.onFailedToReceiveVideoAd();
    }

    @Override
    public void onClickVideo() {
        if (listener != null)
            listener.onClickVideo();
    }

    @Override
    public void onVideoPlay() {
        if (listener != null)
            listener.onPlayVideoAd();
    }

    @Override
    public void onVideoFinished() {
        if (listener != null)
            listener.onFinishVideo();
    }
}
