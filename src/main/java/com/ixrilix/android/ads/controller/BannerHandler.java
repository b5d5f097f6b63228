/*
 * Turns fetch results into banner display and BannerListener callbacks. Message 1 carries a Bundle
 * holding ad_type and a serialized ad_material; message 2 signals failure only. On success the
 * material goes into the controller. Margins are read from the ad parameters, and the banner is
 * shown sized to its parent AdView's layout params. Any other message code is ignored.
 */
package com.ixrilix.android.ads.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixrilix.android.ads.api.AdView;
import com.ixrilix.android.ads.data.AdData;

class BannerHandler extends Handler {

    final BannerController controller;

    BannerHandler(BannerController bannerController) {
        // The no-argument Handler constructor binds to the looper of the constructing thread, so
        // the controller must be created on a thread that has one.
        super();

        controller = bannerController;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        if (msg.what == 1) {// 获取数据成功
            Bundle b = msg.getData();

            String adType = b.getString("ad_type");

            // Stored before any check, so a message without material also clears the previously
            // stored ad.
            controller.adMaterial = (AdData) b.getSerializable("ad_material");

            // The value of ad_type is not compared here: any non-null type passes, unlike in the
            // fullscreen and video handlers.
            if (adType == null || controller.adMaterial == null) {
                if (controller.bannerListener != null)
                    controller.bannerListener.onBannerFailedToReceiveAd();
            } else {
                if (controller.adMaterial.getContent() == null || controller.adMaterial.getContent().length() <= 0) {
                    if (controller.bannerListener != null)
                        controller.bannerListener.onBannerFailedToReceiveAd();
                } else {
                    int layoutWidth = 0, layoutHeight = 0;

                    // Showing requires a parent. Width and height stay 0 unless the parent is an
                    // AdView with layout params, and those values may be negative MATCH_PARENT or
                    // WRAP_CONTENT constants.
                    if (controller.bannerView.getParent() != null) {
                        if (controller.bannerView.getParent() instanceof AdView) {
                            AdView av = ((AdView) controller.bannerView.getParent());

                            if (av.getLayoutParams() != null) {
                                layoutWidth = av.getLayoutParams().width;
                                layoutHeight = av.getLayoutParams().height;
                            }
                        }

                        int left = 0, top = 0, right = 0, bottom = 0;

                        // Margins arrive as strings, and each missing one defaults to 0. For
                        // example, only a top of "10" gives 0, 10, 0, 0.
                        if (controller.adParams.getMarginLeft() != null)
                            left = Integer.valueOf(controller.adParams.getMarginLeft());

                        if (controller.adParams.getMarginTop() != null)
                            top = Integer.valueOf(controller.adParams.getMarginTop());

                        if (controller.adParams.getMarginRight() != null)
                            right = Integer.valueOf(controller.adParams.getMarginRight());

                        if (controller.adParams.getMarginBottom() != null)
                            bottom = Integer.valueOf(controller.adParams.getMarginBottom());

                        // Copied to the view right before showAd, so each show uses the
                        // controller's current value.
                        controller.bannerView.setDownloadTrack(controller.downloadTrack);
                        controller.bannerView.showAd(controller.adMaterial, layoutWidth, layoutHeight, left, top, right,
                                bottom);
                    }

                    // Reported even when the view had no parent and nothing was shown.
                    if (controller.bannerListener != null)
                        controller.bannerListener.onBannerReceived();
                }
            }
        } else if (msg.what == 2) {
            if (controller.bannerListener != null)
                controller.bannerListener.onBannerFailedToReceiveAd();
        }
    }

}
