// Stand-in for the third-party ad SDK (an ad service, not rebuilt): the banner ad view an app places.
package com.ixrilix.android.ads.api;

import android.content.Context;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.callback.BannerListener;
import com.ixrilix.android.ads.controller.BannerController;

/**
 * Holds the BannerController's banner view and hands its callbacks on to the app.
 */
public class AdView extends RelativeLayout implements BannerListener {

    private final BannerController controller;
    private AdBannerListener listener;

    /** The two flags mean nothing to the stand-in. */
    public AdView(Context context, String adspaceId, boolean flag1, boolean flag2) {
        super(context);

        controller = new BannerController(context, adspaceId, this);
        controller.setBannerListener(this);
    }

    /** Seconds between ads: -1 none, otherwise at least 20. */
    public void setAdRefreshTime(int seconds) {
        controller.setRefreshInterval(seconds);
    }

    public void setAdBannerListener(AdBannerListener listener) {
        this.listener = listener;
    }

    public void start() {
        controller.start();
    }

    public void stop() {
        controller.stop();
    }

    /** The banner's show is tracked only while the app has the view visible. */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if (visibility == VISIBLE)
            controller.resumeVisible();
        else
            controller.markVisible();
    }

    @Override
    public void onBannerReceived() {
        if (listener != null)
            listener.onReceiveAd(this);
    }

    @Override
    public void onBannerFailedToReceiveAd() {
        if (listener != null)
            listener.onFailedToReceiveAd(this);
    }

    @Override
    public void onClickBanner() {
        if (listener != null)
            listener.onClickBanner(this);
    }
}
