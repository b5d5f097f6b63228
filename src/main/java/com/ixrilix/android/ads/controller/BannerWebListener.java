/*
 * Receives the requests that BannerView passes through its web listener. Numeric event codes
 * become tracking posts, click and web requests launch activities, and sensor and blow requests go
 * to BannerView. It works on the controller's fields directly, for example clearing webActivity
 * when asked to close it.
 */
package com.ixrilix.android.ads.controller;

import android.content.Intent;
import android.net.Uri;

import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.util.LogUtil;
import com.ixrilix.android.ads.views.AdBrowserView;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

class BannerWebListener implements AdWebOldSdkListener {

    final BannerController controller;

    BannerWebListener(BannerController bannerController) {
        controller = bannerController;
    }

    /**
     * 网页上报的追踪事件
     */
    @Override
    public void actevt(String event) {
        try {
            // The event must be a decimal integer; "214" posts 214. Null or non-numeric text
            // throws NumberFormatException, which is logged and dropped.
            controller.postTrack(Integer.valueOf(event).intValue());
        } catch (NumberFormatException e) {
            LogUtil.addErrorLog("\u7f51\u9875\u53d1\u9001\u6d88\u606f\u9519\u8bef");
        }
    }

    /**
     * 执行广告点击跳转
     */
    @Override
    public void adClick(String targetUrl) {
        try {
            // Null or empty falls back to the configured click URL. Otherwise the URL is decoded
            // as UTF-8 first, so "a%2Fb" becomes "a/b" and "+" becomes a space. A malformed escape
            // also falls back.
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
        controller.bannerView.closeSensor();
    }

    /**
     * 关闭网页容器
     */
    @Override
    public void closeweb(String type) {
        // Nothing happens when no web activity is recorded. Clearing the field stops a second call
        // from finishing it again.
        if (controller.webActivity != null) {
            controller.webActivity.finish();
            controller.webActivity = null;
        }
    }

    @Override
    public void endblow() {
        controller.bannerView.stopBlow();
    }

    /**
     * 开启传感器
     */
    @Override
    public void opensensor() {
        controller.bannerView.openSensor();
    }

    /**
     * 播放视频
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

            // Decoded like click URLs and handed to an external player as MP4. Any failure,
            // including having no app to handle it, is only logged.
            Uri uri = Uri.parse(URLDecoder.decode(url, "utf-8"));

            intent.setDataAndType(uri, "video/mp4");

            controller.context.startActivity(intent);
        } catch (Exception e) {
            LogUtil.addErrorLog("\u64ad\u653evideo\u9519\u8bef");
        }
    }

    /**
     * 打开网页容器。
     */
    @Override
    public void openweb(String targetUrl) {
        // Opens AdBrowserView in web mode with the decoded URL. Unlike openClickUrl, it sets no
        // browser listener and no download track.
        try {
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
        controller.bannerView.startBlow();

    }

    @Override
    public void supports() {
        if (controller.viewHandler != null) {
            // Forwarded as message 0 to the controller's view handler, if there is one.
            controller.viewHandler.sendEmptyMessage(0);
        }
    }

}
