/*
 * Drives a video ad shown in a VideoDialog. VideoHandler stores a validated prvd ad in adMaterial.
 * showVideo then builds a dialog with action, touch and dialog callbacks and records showTime for
 * click timing. openClickUrl sends clicks to the system browser or AdBrowserView and reports them
 * through the action listener. stop dismisses a showing dialog and drops the reference.
 */
package com.ixrilix.android.ads.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.ixrilix.android.ads.callback.VideoActionListener;
import com.ixrilix.android.ads.callback.VideoDialogListener;
import com.ixrilix.android.ads.callback.VideoListener;
import com.ixrilix.android.ads.data.AdData;
import com.ixrilix.android.ads.util.LogUtil;
import com.ixrilix.android.ads.views.AdBrowserView;
import com.ixrilix.android.ads.views.VideoDialog;

public class VideoController extends AdController {

    public VideoController(Context context, String adspaceId) {
        super(context, adspaceId);

        // Must follow super so tracker exists when initListeners sets its callback.
        initListeners();
    }

    /**
     * 广告被点击，执行动作
     *
     * @param targetUrl 跳转路径
     */
    void openClickUrl(final String targetUrl) {
        // targetUrl must be non-null. Empty URLs or a null context do nothing, and
        // onVideoClickHandled fires only after a launch that did not throw.
        if (targetUrl.length() > 0 && context != null) {
            try {
                if (adParams.useSystemBrowser()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(targetUrl));
                    context.startActivity(intent);

                    if (clickListener != null)
                        clickListener.onVideoClickHandled();
                } else {
                    // Registered statically on AdBrowserView before the browser starts.
                    AdBrowserView.setVideoDialogListener(videoDialogListener);

                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("browserurl", targetUrl);
                    // adMaterial must already be set by VideoHandler. If it is null, the catch
                    // below logs the error.
                    bundle.putBoolean("istransparent", adMaterial.isTransparent());

                    if (downloadTrack != null) {
                        bundle.putString("downloadtrack", downloadTrack);
                    }

                    intent.putExtras(bundle);// 下载转化路径
                    intent.setClass(context, AdBrowserView.class);
                    context.startActivity(intent);

                    if (clickListener != null)
                        clickListener.onVideoClickHandled();
                }
            } catch (Exception e) {
                LogUtil.addErrorLog("video onClick targetUrl is error  or AdBrowserView is not in AdBrowserView");
            }
        }
    }

    /**
     * 初始化视频广告相关监听
     */
    private void initListeners() {
        // The action and dialog listeners are made once here and reused by every dialog; showVideo
        // creates a new touch listener each time.
        trackCallback = new VideoTrackCallback(this);
        tracker.setCallback(trackCallback);

        handler = new VideoHandler(this);

        clickListener = new VideoActionCallback(this);

        videoDialogListener = new VideoBrowserCallback(this);
    }

    /**
     * 视频广告播放
     */
    public void showVideo() {
        // Requires adMaterial from VideoHandler; a new dialog is made on every call, and an
        // earlier one still showing is dismissed first.
        if (videoDialog != null && videoDialog.isShowing())
            videoDialog.dismiss();
        videoDialog = new VideoDialog(context, adMaterial);

        videoDialog.setActionListener(clickListener);
        videoDialog.setTouchListener(new VideoTouchListener(this));
        videoDialog.setDialogListener(videoDialogListener);

        videoDialog.show();

        // Recorded after show, so VideoTouchListener's clickDuration counts from the moment the
        // dialog appeared.
        showTime = System.currentTimeMillis();
    }

    public void setVideoListener(VideoListener listener) {
        videoListener = listener;
    }

    /**
     * 若视频播放界面存在，则关闭
     */
    @Override
    public void stop() {
        LogUtil.addLog("video stop");

        // Only a showing dialog is dismissed and cleared; one that is not showing stays
        // referenced.
        if (videoDialog != null && videoDialog.isShowing()) {
            videoDialog.dismiss();
            videoDialog = null;
        }

        super.stop();
    }

    /**
     * Set only after a valid prvd ad arrives, so it keeps the last good ad across failed fetches.
     */
    AdData adMaterial;
    private VideoDialogListener videoDialogListener;
    protected VideoActionListener clickListener;
    VideoDialog videoDialog;
    VideoListener videoListener;

}
