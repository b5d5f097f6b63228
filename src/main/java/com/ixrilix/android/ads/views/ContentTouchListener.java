/*
 * Forwards touches on the interstitial web view to the dialog's touchListener, read at each event
 * so later setTouchListener calls apply; with none it returns false and the web view handles the
 * touch itself.
 */
package com.ixrilix.android.ads.views;

import android.view.MotionEvent;
import android.view.View;

class ContentTouchListener implements View.OnTouchListener {
    final InterstitialAdDialog dialog;

    ContentTouchListener(InterstitialAdDialog interstitialaddialog) {
        this.dialog = interstitialaddialog;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (this.dialog.touchListener != null) {
            return this.dialog.touchListener.onTouch(view, event);
        } else {
            return false;
        }
    }

}
