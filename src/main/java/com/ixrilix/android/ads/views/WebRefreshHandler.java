/*
 * Handles refreshWebView's queued message for the interstitial by calling the web view's
 * refreshAd, and does nothing after dismiss has nulled the view.
 */
package com.ixrilix.android.ads.views;

import android.os.Handler;
import android.os.Message;

class WebRefreshHandler extends Handler {
    final InterstitialAdDialog dialog;

    WebRefreshHandler(InterstitialAdDialog interstitialaddialog) {
        dialog = interstitialaddialog;
    }

    @Override
    public void handleMessage(Message message) {
        if (this.dialog.webView != null) {
            this.dialog.webView.refreshAd();
        }
        super.handleMessage(message);
    }

}
