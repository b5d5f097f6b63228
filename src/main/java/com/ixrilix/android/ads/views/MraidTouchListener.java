/*
 * Forwards touches on the expand dialog's web view to its touchListener, read at each event; with
 * none it returns false so the web view handles the touch.
 */
package com.ixrilix.android.ads.views;

import android.view.MotionEvent;
import android.view.View;

class MraidTouchListener implements View.OnTouchListener {
    final MraidExpandDialog dialog;

    MraidTouchListener(MraidExpandDialog mraidexpanddialog) {
        dialog = mraidexpanddialog;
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
