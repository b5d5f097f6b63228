/*
 * Dismisses the expand dialog; parseExpandProperties picks it as the close action for non-MRAID
 * ads.
 */
package com.ixrilix.android.ads.views;

class DismissRunnable implements Runnable {
    final MraidExpandDialog dialog;

    DismissRunnable(MraidExpandDialog mraidexpanddialog) {
        dialog = mraidexpanddialog;
    }

    @Override
    public void run() {
        this.dialog.dismiss();
    }

}
