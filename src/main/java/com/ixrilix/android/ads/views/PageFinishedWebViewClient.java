/*
 * Notifies the outer page listener and then starts the interstitial countdown, so the countdown
 * begins only after the ad page has loaded. The timer it starts is the one onCreate built before
 * it loaded the HTML.
 */
package com.ixrilix.android.ads.views;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PageFinishedWebViewClient extends WebViewClient {
    final InterstitialAdDialog dialog;

    PageFinishedWebViewClient(InterstitialAdDialog interstitialaddialog) {
        dialog = interstitialaddialog;
    }

    /*
     * (non-Javadoc)
     * @see android.webkit.WebViewClient#onPageFinished(android.webkit.WebView, java.lang.String)
     */
    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (this.dialog.pageListener != null) {
            this.dialog.pageListener.onPageFinished();
        }
        this.dialog.countDownTimer.start();
    }

}
