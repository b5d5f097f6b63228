/*
 * Receives RefreshTimer messages for the interstitial and hands each message's what, as a decimal
 * string, to dispatchTimerEvent; skipped once dismiss has nulled the view.
 */
package com.ixrilix.android.ads.views;

import android.os.Handler;
import android.os.Message;

class WebMessageHandler extends Handler {
    final InterstitialAdDialog dialog;

    WebMessageHandler(InterstitialAdDialog interstitialaddialog) {
        dialog = interstitialaddialog;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        if (this.dialog.webView != null) {
            this.dialog.webView.dispatchTimerEvent(String.valueOf(msg.what));
        }
    }
}
