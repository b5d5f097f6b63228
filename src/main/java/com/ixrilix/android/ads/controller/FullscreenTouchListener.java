/*
 * On each press on the fullscreen ad it first notifies the FullscreenListener, then records the
 * touch position and the time since showTime, and opens the click URL for image ads. The event is
 * never consumed.
 */
package com.ixrilix.android.ads.controller;

import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.callback.AdTouchListener;

class FullscreenTouchListener implements AdTouchListener {

    final FullscreenController controller;

    FullscreenTouchListener(FullscreenController fullscreenController) {
        controller = fullscreenController;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (controller.fullscreenListener != null)
                controller.fullscreenListener.onClickFullScreenAd();

            // Stored as "x,y", e.g. "100.0,220.5".
            controller.clickPosition = new StringBuilder(String.valueOf(event.getX())).append(",").append(
                    event.getY()).toString();

            controller.clickDuration = String.valueOf(System.currentTimeMillis() - controller.showTime);

            // adMaterial must be set. Non-image ads open nothing on a touch.
            if (controller.adMaterial.getType().equalsIgnoreCase("img"))
                controller.openClickUrl(controller.adParams.getClickUrl());
        }

        return false;
    }

}
