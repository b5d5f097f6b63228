/*
 * Runs the close action picked by parseExpandProperties when the close button is tapped; until the
 * page finishes, expandOptions is null and taps do nothing.
 */
package com.ixrilix.android.ads.views;

import android.view.View;

class MraidCloseClickListener implements View.OnClickListener {
    final MraidExpandDialog dialog;

    MraidCloseClickListener(MraidExpandDialog mraidexpanddialog) {
        dialog = mraidexpanddialog;
    }

    /**
     * mraid关闭广告按钮点击响应
     */
    @Override
    public void onClick(View v) {
        if (this.dialog.expandOptions != null && this.dialog.expandOptions.closeAction != null) {
            this.dialog.expandOptions.closeAction.run();
        }
    }

}
