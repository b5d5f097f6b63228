/*
 * Validates fetch results for the fullscreen controller. Only a message 1 whose ad_type is fs (any
 * case) and whose material has non-empty content is stored and reported through onFsReceived.
 * Every other message 1, and every message 2, reports onFsFailedToReceiveAd. Other codes are
 * ignored.
 */
package com.ixrilix.android.ads.controller;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.ixrilix.android.ads.data.AdData;

class FullscreenHandler extends Handler {

    final FullscreenController controller;

    FullscreenHandler(FullscreenController controller) {
        super();

        this.controller = controller;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg == null) {
            return;
        }

        if (msg.what == 1) {// 获取数据成功
            Bundle b = msg.getData();

            String adType = b.getString("ad_type");

            // Kept local and assigned to the controller only after validation, so a bad message
            // leaves the stored ad as it was.
            AdData adMaterial = (AdData) b.getSerializable("ad_material");

            if (adType == null || adMaterial == null) {
                if (controller.fullscreenListener != null)
                    controller.fullscreenListener.onFsFailedToReceiveAd();
            } else if (adType.equalsIgnoreCase("fs")) {
                if (adMaterial.getContent() == null || adMaterial.getContent().length() <= 0) {
                    if (controller.fullscreenListener != null)
                        controller.fullscreenListener.onFsFailedToReceiveAd();
                } else {
                    controller.adMaterial = adMaterial;

                    if (controller.fullscreenListener != null)
                        controller.fullscreenListener.onFsReceived();
                }
            } else {
                if (controller.fullscreenListener != null)
                    controller.fullscreenListener.onFsFailedToReceiveAd();
            }
        } else if (msg.what == 2) {
            if (controller.fullscreenListener != null)
                controller.fullscreenListener.onFsFailedToReceiveAd();
        }
    }

}
