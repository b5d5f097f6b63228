/*
 * Validates fetch results for the video controller. Only a message 1 whose ad_type is prvd (any
 * case) and whose material has non-empty video content is stored and reported through
 * onVideoReceived. Every other message 1, and every message 2, reports onVideoFailedToReceiveAd,
 * and other codes are ignored.
 */
package com.ixrilix.android.ads.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixrilix.android.ads.data.AdData;

class VideoHandler extends Handler {

    final VideoController controller;

    VideoHandler(VideoController videoController) {
        super();

        controller = videoController;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        if (msg.what == 1) {// 获取数据成功
            Bundle b = msg.getData();

            String adType = b.getString("ad_type");

            // Held locally and stored only after it passes both checks.
            AdData adMaterial = (AdData) b.getSerializable("ad_material");

            if (adType == null || adMaterial == null) {
                if (controller.videoListener != null)
                    controller.videoListener.onVideoFailedToReceiveAd();
            } else if (adType.equalsIgnoreCase("prvd")) {
                if (adMaterial.getVideoContent() == null || adMaterial.getVideoContent().length() <= 0) {
                    if (controller.videoListener != null)
                        controller.videoListener.onVideoFailedToReceiveAd();
                } else {
                    controller.adMaterial = adMaterial;

                    if (controller.videoListener != null)
                        controller.videoListener.onVideoReceived();
                }
            } else {
                if (controller.videoListener != null)
                    controller.videoListener.onVideoFailedToReceiveAd();
            }
        } else if (msg.what == 2) {// 获取数据失败
            if (controller.videoListener != null)
                controller.videoListener.onVideoFailedToReceiveAd();
        }
    }

}
