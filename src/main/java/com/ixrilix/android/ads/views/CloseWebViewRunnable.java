/*
 * Closes the MRAID ad through the web view's MRAID controller; parseExpandProperties picks it for
 * MRAID ads.
 */
package com.ixrilix.android.ads.views;

class CloseWebViewRunnable implements Runnable {
    final MraidExpandDialog dialog;

    CloseWebViewRunnable(MraidExpandDialog mraidexpanddialog) {
        dialog = mraidexpanddialog;
    }

    @Override
    public void run() {
        this.dialog.webView.getMraidController().close();
    }

}
