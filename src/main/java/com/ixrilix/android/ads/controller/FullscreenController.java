/*
 * Drives a fullscreen ad shown in an InterstitialAdDialog. FullscreenHandler validates a fetched
 * fs ad and stores it in adMaterial. showFullscreen then builds a dialog, applies an optional
 * countdown, and attaches touch, web, event and dismiss callbacks. Clicks go through openClickUrl,
 * which opens the system browser or AdBrowserView and calls onAdClicked, posting tracking code
 * 214. stop releases and dismisses a showing dialog before running the base stop.
 */
package com.ixrilix.android.ads.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixrilix.android.ads.callback.AdDismissListener;
import com.ixrilix.android.ads.callback.AdEventListener;
import com.ixrilix.android.ads.callback.FullscreenListener;
import com.ixrilix.android.ads.data.AdData;
import com.ixrilix.android.ads.util.LogUtil;
import com.ixrilix.android.ads.views.AdBrowserView;
import com.ixrilix.android.ads.views.InterstitialAdDialog;

public class FullscreenController extends AdController {

	/**
	 * Get an instance of AdController for full screen ad
	 * @param context An Android Context
	 * @param adspaceId The adspace id
	 */
	public FullscreenController(Context context, String adspaceId) {
        super(context, adspaceId);

        // Must follow super so that tracker already exists when the callback is set.
        initListeners();
    }

    /**
     * 广告被点击，执行动作
     * 
     * @param targetUrl 跳转路径
     */
    void openClickUrl(final String targetUrl) {
        // targetUrl must be non-null. A launch that succeeds calls onAdClicked on the event
        // adapter, which posts track 214; a failed launch is only logged.
        if (targetUrl.length() > 0 && context != null) {
            try {
                if (adParams.useSystemBrowser()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(targetUrl));
                    context.startActivity(intent);

                    if (fullscreenControlListener != null)
                        fullscreenControlListener.onAdClicked();
                } else {
                    // Registered statically on AdBrowserView before the launch.
                    AdBrowserView.setDismissListener(fullscreenCloseListener);

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("browserurl", targetUrl);
                    // adMaterial must already be set by FullscreenHandler. If it is null, the
                    // catch below logs the error.
                    bundle.putBoolean("istransparent", adMaterial.isTransparent());

                    if (downloadTrack != null)
                        bundle.putString("downloadtrack", downloadTrack);

                    intent.putExtras(bundle);
                    intent.setClass(context, AdBrowserView.class);
                    context.startActivity(intent);

                    if (fullscreenControlListener != null)
                        fullscreenControlListener.onAdClicked();
                }
            } catch (Exception e) {
                LogUtil.addErrorLog("fs onClick targetUrl is error  or AdBrowserView is not in AdBrowserView");
            }
        }
    }

    /**
     * 初始化全屏广告及相关事件
     */
    private void initListeners() {
        // Both listeners are created once here and shared by every dialog that showFullscreen
        // builds later.
        trackCallback = new FullscreenTrackCallback(this);
        tracker.setCallback(trackCallback);

        handler = new FullscreenHandler(this);

        fullscreenControlListener = new FullscreenCallbackAdapter(this);

        fullscreenCloseListener = new FullscreenCloseCallback(this);
    }

    /**
     * 创建并显示全屏广告，倒计时秒数大于0时设置倒计时
     */
    public void showFullscreen() {
        // Requires adMaterial from FullscreenHandler. A new dialog is made on every call, and an
        // earlier one still showing is dismissed first.
        if (fullscreenDialog != null && fullscreenDialog.isShowing())
            fullscreenDialog.dismiss();
        // adMaterial is passed as it stands; FullscreenHandler is the only place that sets it.
        fullscreenDialog = new InterstitialAdDialog(context, adMaterial);

        // The countdown arrives as a string. "5" sets 5, "0" or "-3" leaves the dialog's default,
        // and "abc" is logged and ignored.
        if (adParams.getCountdown() != null) {
            try {
                int seconds = Integer.valueOf(adParams.getCountdown());

                if (seconds > 0) {
                    fullscreenDialog.setCountdownSeconds(seconds);
                }
            } catch (NumberFormatException e) {
                LogUtil.addErrorLog("fs \u5012\u8ba1\u65f6\u65f6\u95f4\u9519\u8bef");
            }
        }

        // Not cancelable, so the back key does not dismiss the dialog.
        fullscreenDialog.setCancelable(false);
        fullscreenDialog.setWebContent(downloadTrack);
        fullscreenDialog.setAdConfig(adConfig);
        fullscreenDialog.setDismissListener(new FullscreenDismissCallback(this));
        fullscreenDialog.setTouchListener(new FullscreenTouchListener(this));
        fullscreenDialog.setEventListener(fullscreenControlListener);
        fullscreenDialog.setAdListener(new FullscreenWebListener(this));
        fullscreenDialog.setDismissListener(fullscreenCloseListener);

        fullscreenDialog.show();
    }
    
    /**
	 * Set the listener to listen to the ad event
	 * @param listener FullscreenListener
	 */
    public void setFullscreenListener(FullscreenListener listener) {
        fullscreenListener = listener;
    }

    @Override
    public void start() {
        super.start();
    }

    /**
     * 若全屏广告存在，则关闭
     */
    @Override
    public void stop() {
        LogUtil.addLog("fs stop");

        // Release runs before dismiss. A dialog that is not showing is left alone, and the
        // reference is kept until the next showFullscreen replaces it.
        if (fullscreenDialog != null && fullscreenDialog.isShowing()) {
            fullscreenDialog.release();
            fullscreenDialog.dismiss();
        }

        super.stop();
    }

    /**
     * Set only after a valid fs ad arrives, so the last good ad survives failed fetches.
     */
    AdData adMaterial;
    FullscreenListener fullscreenListener;
    /**
     * The current dialog; each showFullscreen call replaces it.
     */
    InterstitialAdDialog fullscreenDialog;
    /**
     * The event adapter, reused by every dialog and by openClickUrl.
     */
    AdEventListener fullscreenControlListener;
    private AdDismissListener fullscreenCloseListener;

}
