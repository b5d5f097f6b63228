/*
 * Carries the fullscreen dialog's web requests to the controller. Numeric events become tracking
 * posts, click and web requests launch activities, and sensor, blow and supports requests go to
 * the dialog. Each dialog call runs only while the current dialog exists and is showing; a request
 * at any other time is dropped.
 */
package com.ixrilix.android.ads.controller;

import android.content.Intent;
import android.net.Uri;

import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.util.LogUtil;
import com.ixrilix.android.ads.views.AdBrowserView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class FullscreenWebListener implements AdWebOldSdkListener {

    final FullscreenController controller;

    FullscreenWebListener(FullscreenController fullscreenController) {
        controller = fullscreenController;
    }

    /**
     * 网页上报的追踪事件
     */
    @Override
    public void actevt(String event) {
        try {
            // The Integer is unboxed. A null or non-numeric event is logged and dropped.
            controller.postTrack(Integer.valueOf(event));
        } catch (NumberFormatException e) {
            LogUtil.addErrorLog("\u7f51\u9875\u53d1\u9001\u6d88\u606f\u9519\u8bef");
        }
    }

    /**
     * 执行广告点击跳转
     * 
     * @param targetUrl
     *            String 跳转地址
     */
    @Override
    public void adClick(String targetUrl) {
        try {
            // Null, empty or badly escaped URLs fall back to the configured click URL. Other URLs
            // are UTF-8 decoded before opening.
            if (targetUrl == null || targetUrl.length() <= 0) {
                controller.openClickUrl(controller.adParams.getClickUrl());
            } else {
                targetUrl = URLDecoder.decode(targetUrl, "utf-8");
                controller.openClickUrl(targetUrl);
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            controller.openClickUrl(controller.adParams.getClickUrl());
        }
    }

    /**
     * 关闭传感器
     */
    @Override
    public void closesensor() {
        // Checking the dialog first means a request arriving after it closes does nothing.
        if (controller.fullscreenDialog != null && controller.fullscreenDialog.isShowing())
            controller.fullscreenDialog.closeSensor();
    }

    /**
     * 关闭web广告容器
     * 
     * @param type
     *            String
     */
    @Override
    public void closeweb(String type) {
        // Finishes the recorded web activity once and clears the field, so repeated calls are
        // harmless.
        if (controller.webActivity != null) {
            controller.webActivity.finish();
            controller.webActivity = null;
        }
    }

    @Override
    public void endblow() {
        if (controller.fullscreenDialog != null && controller.fullscreenDialog.isShowing())
            controller.fullscreenDialog.stopBlow();
    }

    /**
     * 开启全屏的传感器
     */

    @Override
    public void opensensor() {
        if (controller.fullscreenDialog != null && controller.fullscreenDialog.isShowing())
            controller.fullscreenDialog.openSensor();
    }

    /**
     * 播放视频
     * 
     * @param url
     *            String
     */
    @Override
    public void openvideo(String url) {
        // Empty URLs are ignored; url must be non-null.
        if (url.length() <= 0) {
            return;
        }

        try {
            // 调用手机的播放器播放视频
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            // Decoded as UTF-8 and offered to an external player as MP4. Any failure, including
            // having no app to handle it, is only logged.
            Uri uri = Uri.parse(URLDecoder.decode(url, "utf-8"));

            intent.setDataAndType(uri, "video/mp4");

            controller.context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.addErrorLog("\u64ad\u653evideo\u9519\u8bef");
        }
    }

    /**
     * 打开网页容器。
     * 
     * @param targetUrl
     *            跳转地址
     */
    @Override
    public void openweb(String targetUrl) {
        try {
            // Web-mode launch of AdBrowserView. It registers no dismiss listener and adds no
            // download track.
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("isopenweb", true);
            intent.putExtra("browserurl", URLDecoder.decode(targetUrl, "utf-8"));
            intent.putExtra("istransparent", controller.adMaterial.isTransparent());
            intent.setClass(controller.context, AdBrowserView.class);
            controller.context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.addErrorLog("\u7f51\u9875\u5730\u5740\u9519\u8bef");
        }
    }

    @Override
    public void startblow() {
        if (controller.fullscreenDialog != null && controller.fullscreenDialog.isShowing())
            controller.fullscreenDialog.startBlow();
    }

    @Override
    public void supports() {
        // Handled by the dialog itself, whereas the banner forwards supports to its view handler.
        if (controller.fullscreenDialog != null && controller.fullscreenDialog.isShowing())
            controller.fullscreenDialog.handleSupports();
    }

}
