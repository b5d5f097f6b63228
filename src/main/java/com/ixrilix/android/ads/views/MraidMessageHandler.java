/*
 * Receives RefreshTimer messages for the expand dialog and hands each message's what, as a decimal
 * string, to dispatchTimerEvent; skipped once dismiss has nulled the view.
 */
package com.ixrilix.android.ads.views;

import android.os.Handler;
import android.os.Message;

class MraidMessageHandler extends Handler {
    final MraidExpandDialog dialog;

    MraidMessageHandler(MraidExpandDialog mraidexpanddialog) {
        dialog = mraidexpanddialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.dialog.webView != null) {
            this.dialog.webView.dispatchTimerEvent(String.valueOf(msg.what));
        }
    }

}
