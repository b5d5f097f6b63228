/*
 * When the expand dialog's page finishes, passes the event on to the outer page listener and then
 * builds expandOptions. For MRAID ads the options come from the bridge's bundle; for other ads a
 * null bundle leaves the defaults. Unless the ad asks for a custom close, it loads the close image
 * asset into the transparent button.
 */
package com.ixrilix.android.ads.views;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixrilix.android.ads.callback.BannerViewListener;
import com.ixrilix.android.ads.util.AdUtil;

class MraidPageListener implements BannerViewListener {
    final MraidExpandDialog dialog;

    MraidPageListener(MraidExpandDialog mraidexpanddialog) {
        dialog = mraidexpanddialog;
    }

    /**
     * mraid ad加载完毕回调
     */
    @Override
    public void onPageFinished() {
        if (this.dialog.pageListener != null) {
            this.dialog.pageListener.onPageFinished();
        }
        Bundle props = null;
        if (this.dialog.adData.isMraid()) {
            props = this.dialog.webView.getMraidBridge().getItstBundler();
        }
        this.dialog.expandOptions = this.dialog.parseExpandProperties(props);
        // useCustomClose defaults to false, so a non-MRAID ad gets the image.
        if (this.dialog.expandOptions != null && this.dialog.expandOptions.useCustomClose != null
                && !this.dialog.expandOptions.useCustomClose) {
            Bitmap viewBitmap =
                    AdUtil.loadAssetBitmap(this.dialog.context, "mraid_close.png");
            this.dialog.closeButton.setImageBitmap(viewBitmap);
            this.dialog.closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
            this.dialog.closeButton.requestLayout();
        }
    }

}
