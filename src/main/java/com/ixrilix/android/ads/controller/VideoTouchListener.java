/*
 * On each press on the video ad it notifies the VideoListener, records the touch position and the
 * time since showTime, and opens the click URL. The event stays unconsumed.
 */
package com.ixrilix.android.ads.controller;

import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.callback.AdTouchListener;

class VideoTouchListener implements AdTouchListener {

    final VideoController controller;

    VideoTouchListener(VideoController videoController) {
        controller = videoController;
    }

    /**
     * 点击动作
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controller.videoListener != null)
                controller.videoListener.onClickVideo();

            controller.clickPosition = new StringBuilder(String.valueOf(event.getX())).append(",").append(
                    event.getY()).toString();

            // Measured from the showTime that showVideo records, in milliseconds.
            controller.clickDuration = String.valueOf(System.currentTimeMillis() - controller.showTime);

            // There is no ad-type check here, so every press opens the configured click URL, which
            // must be non-null.
            controller.openClickUrl(controller.adParams.getClickUrl());
        }

        return false;
    }

}
