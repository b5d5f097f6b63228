/*
 * Handles refreshWebView's queued message for the expand dialog by calling the web view's
 * refreshAd, and does nothing once dismiss has nulled the view.
 */
package com.ixrilix.android.ads.views;

import android.os.Handler;
import android.os.Message;

class MraidRefreshHandler extends Handler {
    final MraidExpandDialog dialog;

    MraidRefreshHandler(MraidExpandDialog mraidexpanddialog) {
        dialog = mraidexpanddialog;
    }

    @Override
    public void handleMessage(Message message) {
        if (this.dialog.webView != null) {
            this.dialog.webView.refreshAd();
        }
        super.handleMessage(message);
    }

}
