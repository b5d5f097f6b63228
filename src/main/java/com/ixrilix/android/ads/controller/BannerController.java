/*
 * Drives one banner ad. The constructor builds a BannerView, attaches it to the given AdView, and
 * wires callback objects that each keep a back reference to this controller. BannerHandler later
 * stores the fetched material in adMaterial and shows it. Touch and web callbacks call
 * openClickUrl, which opens the target in the system browser or in AdBrowserView. The five flags
 * cleared by resetStates gate checkVisibility, which lets the tracker run only when none of them
 * is set. Fields are package-private so the sibling handler and listener classes can read and
 * write them directly.
 */
package com.ixrilix.android.ads.controller;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import com.ixrilix.android.ads.api.AdView;
import com.ixrilix.android.ads.callback.AdTouchListener;
import com.ixrilix.android.ads.callback.BannerListener;
import com.ixrilix.android.ads.callback.BannerViewListener;
import com.ixrilix.android.ads.callback.BrowserListener;
import com.ixrilix.android.ads.callback.ClickListener;
import com.ixrilix.android.ads.data.AdData;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.util.LogUtil;
import com.ixrilix.android.ads.views.AdBrowserView;
import com.ixrilix.android.ads.views.BannerView;

public class BannerController extends AdController {

    BannerView bannerView;
    BannerListener bannerListener;
    /**
     * Lower bound applied by setRefreshInterval to every value below it except -1.
     */
    private final int minRefreshInterval = 20;// 最小刷新时间

    public BannerController(Context context, String adspaceId, AdView adView) {
        super(context, adspaceId);

        this.adView = adView;

        // Must run after super and after adView is assigned: initViews attaches the banner to
        // adView and calls tracker.setCallback, so tracker must already exist.
        initViews();
    }

    /**
     * 初始化Banner控件
     */
    private void initViews() {
        // Replaces the tracking callback and the fetch-result handler with banner-specific ones
        // that write back into this controller.
        trackCallback = new BannerTrackCallback(this);
        tracker.setCallback(trackCallback);

        handler = new BannerHandler(this);

        bannerView = new BannerView(context);

        // With a null adView the banner is built but never attached. BannerHandler then skips
        // showAd because the view has no parent, yet still reports onBannerReceived.
        if (adView != null) {
            adView.addView(bannerView);
        }

        clickListener = new BannerClickCallback(this);

        viewListener = new BannerViewCallback(this);

        touchListener = new BannerTouchListener(this);

        webListener = new BannerWebListener(this);

        browserListener = new BannerBrowserCallback(this);

        // Handing all five listeners to the view routes its events back into this controller.
        bannerView.setClickListener(clickListener);
        bannerView.setViewListener(viewListener);
        bannerView.setTouchListener(touchListener);
        bannerView.setBrowserListener(browserListener);
        bannerView.setWebListener(webListener);

        // BannerWebListener.supports posts message 0 to this handler.
        viewHandler = new BannerViewHandler(this);
    }

    /**
     * 广告被点击，执行动作
     *
     * @param targetUrl 跳转路径
     */
    void openClickUrl(final String targetUrl) {
        // targetUrl must be non-null. An empty URL or a null context does nothing.
        if (targetUrl.length() > 0 && context != null) {
            try {
                // Both branches call onClickHandled only after startActivity returns. If the
                // launch throws, the catch logs the error and no click is reported.
                if (adParams.useSystemBrowser()) {
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(targetUrl));
                    context.startActivity(intent);

                    if (clickListener != null)
                        clickListener.onClickHandled();
                } else {
                    // The listener is registered statically on AdBrowserView before launch, so the
                    // browser activity can reach this banner's callbacks.
                    AdBrowserView.setBrowserListener(browserListener);

                    Intent intent = new Intent();
                    // NEW_TASK lets startActivity work when context is not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    Bundle bundle = new Bundle();
                    bundle.putString("browserurl", targetUrl);
                    // adMaterial must already be set by BannerHandler. If it is null, this throws
                    // and the catch below only logs.
                    bundle.putBoolean("istransparent", adMaterial.isTransparent());

                    if (downloadTrack != null)// 下载转化路径
                        bundle.putString("downloadtrack", downloadTrack);

                    intent.putExtras(bundle);
                    intent.setClass(context, AdBrowserView.class);
                    context.startActivity(intent);

                    if (clickListener != null)
                        clickListener.onClickHandled();
                }
            } catch (Exception e) {
                LogUtil.addErrorLog("banner onClick targetUrl is error or AdBrowserView is not in AdBrowserView");
            }
        }
    }

    /**
     * Clears every flag that checkVisibility tests, then stops any blow effect on the banner.
     */
    final void resetStates() {
        hidden = false;

        detached = false;

        adPaused = false;

        covered = false;

        invisible = false;

        if (bannerView != null)
            bannerView.stopBlow();
    }

    /**
     * 设置当广告容器可见时，标记当前广告是否可见(invisible:true,当前不可见)。
     */
    public final void markVisible() {
        LogUtil.addLog("visibileParse");
        // Setting invisible blocks tracking in checkVisibility until resumeVisible clears it.
        invisible = true;
    }

    public void setRefreshInterval(int interval) {
        // -1 is kept as given; any other value below 20 is raised to 20. For example, 5 and 0 both
        // become 20, and 30 stays 30.
        refreshInterval = interval;

        if (interval != -1 && interval < minRefreshInterval)
            refreshInterval = minRefreshInterval;
    }

    public void setBannerListener(BannerListener listener) {
        bannerListener = listener;
    }

    /**
     * 当广告容器可见时，标记当前广告可见(visibleParse:false,当前可见)，并检查当前是否可以进行追踪动作。
     */
    public final void resumeVisible() {
        LogUtil.addLog("visibileResume");

        invisible = false;

        // Re-runs the gate at once, so tracking can fire as soon as the ad counts as visible
        // again.
        checkVisibility();
    }

    /**
     * 检测是否可以进行追踪动作，如可以则调用追踪动作
     */
    public final void checkVisibility() {
        LogUtil.addLog(String.valueOf(hidden) + String.valueOf(detached) + String.valueOf(covered)
                + String.valueOf(adPaused) + String.valueOf(invisible));

        // Tracking runs only when all five flags are false. For example, covered=true alone
        // suppresses it.
        if (!hidden && !detached && !adPaused && !covered && !invisible) {
            if (tracker != null)
                tracker.track();
        }
    }

    /**
     * Kept as fields because openClickUrl reuses the same clickListener and browserListener
     * instances that were given to bannerView.
     */
    private AdTouchListener touchListener;
    private BrowserListener browserListener;
    protected ClickListener clickListener;
    private BannerViewListener viewListener;
    private AdWebOldSdkListener webListener;
    private AdView adView;
    Handler viewHandler;


    /**
     * BannerHandler overwrites this on every success message, even with null. openClickUrl and
     * BannerTouchListener read it.
     */
    AdData adMaterial;
    /**
     * Stays 0 until setRefreshInterval is called.
     */
    int refreshInterval = 0;

}
