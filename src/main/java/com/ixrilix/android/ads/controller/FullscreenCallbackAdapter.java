/*
 * Maps each fullscreen ad event to a fixed tracking code posted through the controller: shown 216,
 * clicked 214, closed 211, finished 212.
 */
package com.ixrilix.android.ads.controller;

import com.ixrilix.android.ads.callback.AdEventListener;

class FullscreenCallbackAdapter implements AdEventListener {

    final FullscreenController controller;

    FullscreenCallbackAdapter(FullscreenController controller) {
        this.controller = controller;
    }

    @Override
    public void onAdShown() {
        controller.postTrack(216);
    }

    @Override
    public void onAdClicked() {
        controller.postTrack(214);
    }

    @Override
    public void onAdClosed() {
        controller.postTrack(211);
    }

    @Override
    public void onAdFinished() {
        controller.postTrack(212);
    }

}
