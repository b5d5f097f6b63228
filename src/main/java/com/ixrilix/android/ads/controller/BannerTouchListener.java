/*
 * On each press it records where the touch landed and how long after showTime it came, tells the
 * BannerListener, and opens the click URL for image ads. Returning false leaves the event
 * unconsumed, so the view still receives it.
 */
package com.ixrilix.android.ads.controller;

import android.view.MotionEvent;
import android.view.View;

import com.ixrilix.android.ads.callback.AdTouchListener;
import com.ixrilix.android.ads.util.LogUtil;

class BannerTouchListener implements AdTouchListener {

    final BannerController controller;

    BannerTouchListener(BannerController bannerController) {
        controller = bannerController;
    }

    /**
     * 点击动作
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        LogUtil.addLog("banner ontouch");

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // 点击位置信息获取
            controller.clickPosition = new StringBuilder(String.valueOf(event.getX())).append(",").append(
                    event.getY()).toString();

            // 点击的时间差获取
            controller.clickDuration = String.valueOf(System.currentTimeMillis() - controller.showTime);

            if (controller.bannerListener != null)
                controller.bannerListener.onClickBanner();

            // adMaterial must be set. Other ad types open nothing on a touch.
            if (controller.adMaterial.getType().equalsIgnoreCase("img"))// 获取跳转路径
                controller.openClickUrl(controller.adParams.getClickUrl());
        }

        return false;
    }

}
