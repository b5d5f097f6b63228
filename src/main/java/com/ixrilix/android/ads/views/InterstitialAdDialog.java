/*
 * Shows an HTML interstitial ad in a full-screen dialog with a countdown label, and closes the
 * dialog when the countdown ends. The constructor keeps the ad data, records the host activity's
 * requested orientation and builds the web view. onCreate then sizes the window to the visible
 * screen, applies the requested orientation, scales the web view to the ad's declared size and
 * loads the ad HTML. When the page finishes, PageFinishedWebViewClient starts the countdown;
 * DialogCountDownTimer updates countdownSeconds and the label, and when time runs out it reports
 * onAdFinished and dismisses. dismiss tears down the web view and restores the window attributes
 * and the orientation. onDetachedFromWindow reports onAdClosed only if countdownSeconds is still
 * above zero, and the package-private fields are what those helper classes read.
 */
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.lang.reflect.Method;
import java.util.Locale;

import com.ixrilix.android.ads.core.AdCountDownTimer;
import com.ixrilix.android.ads.data.AdData;
import com.ixrilix.android.ads.core.RefreshTimer;
import com.ixrilix.android.ads.callback.AdDismissListener;
import com.ixrilix.android.ads.callback.AdEventListener;
import com.ixrilix.android.ads.callback.AdTouchListener;
import com.ixrilix.android.ads.callback.BannerViewListener;
import com.ixrilix.android.ads.data.AdConfig;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.LogUtil;

public class InterstitialAdDialog extends Dialog {
    // 广告Html
    private AdData adData;
    // 屏幕当前朝向
    private int orientation = 0;
    // 屏幕原始朝向
    private int originalOrientation = 0;
    // 屏幕宽度
    private int screenWidth;
    // 屏幕高度
    private int screenHeight;
    // 容器
    private RelativeLayout container;
    /**
     * Built in onCreate from countdownSeconds and started by PageFinishedWebViewClient;
     * cancelCountdown sets it to null, after which pauseCountdown and resumeCountdown do nothing.
     */
    AdCountDownTimer countDownTimer;
    /**
     * Seconds still to show: the label reads it, DialogCountDownTimer rewrites it on each tick and
     * sets 0 on finish, and onDetachedFromWindow treats any value above 0 as an early close.
     */
    int countdownSeconds = 5;
    /**
     * Read when each event happens, so it only needs to be set before the countdown finishes or
     * the dialog detaches.
     */
    AdEventListener eventListener;
    TextView countdownView;
    /**
     * Created in the constructor so that setAdListener, setWebContent and the sensor calls reach
     * it before show; dismiss destroys it and sets it to null, and the null checks here and in the
     * handlers guard against that.
     */
    AdWebView webView;
    BannerViewListener pageListener;
    AdTouchListener touchListener;
    private RefreshTimer refreshTimer;
    private RelativeLayout.LayoutParams webLayoutParams;
    private int scaledWidth;
    private int scaledHeight;
    private AdDismissListener dismissListener;
    private WindowManager.LayoutParams savedWindowAttributes;
    private Context context;
    /**
     * A no-argument Handler bound to the looper of the thread that built the dialog, so refreshAd
     * runs on that thread.
     */
    private Handler refreshHandler;
    private AdConfig adConfig;

    public InterstitialAdDialog(Context ctx, AdData ad) {
        super(ctx);
        context = ctx;
        adData = ad;
        if (ctx instanceof Activity) {
            // Recorded before onCreate can change the orientation, so that dismiss can put the
            // original value back.
            originalOrientation = ((Activity) ctx).getRequestedOrientation();
        }
        refreshHandler = new WebRefreshHandler(this);
        webView = new AdWebView(ctx);

    }

    /**
     * 计算scale
     */
    private int computeInitialScale() {

        // Width and height arrive as strings; null or empty counts as 0, which makes the method
        // return 1, and a non-numeric string throws NumberFormatException out of this method.
        int width = 0;
        if (this.adData.getWidth() != null && this.adData.getWidth().length() > 0) {
            width = Integer.valueOf(this.adData.getWidth());
        }
        int height = 0;
        if (this.adData.getHeight() != null && this.adData.getHeight().length() > 0) {
            height = Integer.valueOf(this.adData.getHeight());
        }

        int scale = 1;

        // Fits the ad into the screen while keeping its aspect ratio. Example: on a 1080x1800
        // screen a 360x640 ad wants height 1080*640/360 = 1920, which is clamped to 1800, and then
        // width becomes 1800*360/640 = 1012, so s = 2.81 and the scale is 281.
        if (width != 0 && height != 0) {
            int webViewWidth = this.screenWidth;

            int webViewHeight = this.screenWidth * height / width;

            if (webViewWidth > this.screenWidth) {
                webViewWidth = this.screenWidth;
            }
            if (webViewHeight > this.screenHeight) {
                webViewHeight = this.screenHeight;
            }
            this.scaledWidth = webViewWidth;
            this.scaledHeight = webViewHeight;
            if ((webViewWidth * height / width) < webViewHeight) {
                scaledHeight = (webViewWidth * height / width);
            } else {
                // Width is derived again from the possibly clamped height so the ratio holds;
                // integer division truncates, as in 1012.5 becoming 1012.
                scaledWidth = webViewHeight * width / height;
            }

            // Rounds the ratio to two decimals before turning it into the percent that
            // WebView.setInitialScale takes; Locale.US keeps the dot separator so that
            // Double.valueOf can parse the text.
            double s = Double.valueOf(String.format(Locale.US, "%.2f", (double) scaledWidth / (double) width));

            scale = (int) (s * 100);

        }
        return scale;
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.pauseAd();
        }
    }

    /**
     * 释放倒计时、计时器、传感器和吹气监听；在 dismiss 之前调用，web view 由 dismiss 销毁
     */
    public void release() {
        cancelCountdown();
        stopTimer();
        closeSensor();
        stopBlow();
    }

    public void openSensor() {
        if (webView != null) {
            webView.openSensor();
        }
    }

    public void closeSensor() {
        if (webView != null) {
            webView.closeSensor();
        }
    }

    public void startBlow() {
        if (webView != null) {
            webView.startBlow();
        }
    }

    public void stopBlow() {
        if (webView != null) {
            webView.stopBlow();
        }
    }

    /**
     * 告诉广告页 adConfig 允许的功能
     */
    public void handleSupports() {
        if (webView != null) {
            webView.handleSupports(adConfig);
        }
    }

    public void setAdConfig(AdConfig config) {
        adConfig = config;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setDismissListener(AdDismissListener listener) {
        dismissListener = listener;
    }

    public void setEventListener(AdEventListener listener) {
        eventListener = listener;
    }

    public void setTouchListener(AdTouchListener listener) {
        touchListener = listener;
    }

    public void setPageListener(BannerViewListener listener) {
        pageListener = listener;
    }

    public void setAdListener(AdWebOldSdkListener listener) {
        if (webView != null) {
            webView.setOldSdkListener(listener);
        }
    }

    public void setWebContent(String html) {
        if (webView != null && html != null) {
            webView.setContent(html);
        }
    }

    public void resumeWebView() {
        if (webView != null) {
            webView.resumeAd();
        }
    }

    /**
     * 设置广告倒计时 单位为 秒
     * 
     * @param count 倒计时秒数
     */
    public void setCountdownSeconds(int count) {
        // Changes the timer length only if it is called before onCreate builds the timer; a value
        // of 0 or less also stops onDetachedFromWindow from reporting onAdClosed.
        countdownSeconds = count;
    }

    public void refreshWebView() {
        if (refreshHandler != null) {
            // The refresh is queued on refreshHandler and runs later on its looper, not inside
            // this call.
            refreshHandler.sendEmptyMessage(0);
        }
    }

    public void startTimer() {
        // An existing timer is started again; after stopTimer sets it to null, a new one is built
        // with a fresh WebMessageHandler.
        if (refreshTimer == null) {
            refreshTimer = new RefreshTimer(new WebMessageHandler(this));
        }
        refreshTimer.start();
    }

    public void dismiss() {
        // The refresh timer stops first, so no further timer messages are forwarded while the web
        // view is torn down.
        stopTimer();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        // container is only assigned in onCreate, so this relies on the dialog having been shown.
        container.removeAllViews();
        // 恢复窗体大小
        if (savedWindowAttributes != null) {
            getWindow().setAttributes(savedWindowAttributes);
        }

        // 恢复屏幕方向
        if (context != null && context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(originalOrientation);
        }
        // 回调关闭事件
        if (dismissListener != null) {
            // Called before super.dismiss, while the dialog is still showing; the countdown itself
            // is cancelled later, in onDetachedFromWindow.
            dismissListener.onDismiss();
        }
        super.dismiss();
    }

    public void stopTimer() {
        if (refreshTimer != null) {
            refreshTimer.stop();
            refreshTimer = null;
        }
    }

    /**
     * 取消插屏广告倒计时
     */
    public void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    public void pauseCountdown() {
        if (countDownTimer != null) {
            // Does nothing before onCreate builds the timer or after cancelCountdown.
            LogUtil.addLog("fs parse");
            countDownTimer.pause();
        }
    }

    public void resumeCountdown() {
        if (countDownTimer != null) {
            LogUtil.addLog("fs resume");
            countDownTimer.resume();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called before setContentView below, because window features have to be requested before
        // content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
        // 设置广告倒计时
        if (countDownTimer == null) {
            // Total length is countdownSeconds * 1000 ms with 1000 ms ticks, so the default 5
            // gives 5000 ms; an existing timer is kept as it is.
            countDownTimer = new DialogCountDownTimer(this, countdownSeconds * 1000, 1000);
        }
        // 设置屏幕方向
        if (context instanceof Activity && AdUtil.canSetOrientation(context)) {
            // The default orientation of 0 matches neither constant, so the activity's orientation
            // stays unchanged.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Rect rect = new Rect();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        } else {
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        screenWidth = dm.widthPixels;
        // The top of the visible frame is taken off the display height; for example a 1920 px
        // display with rect.top 72 gives 1848.
        screenHeight = dm.heightPixels - rect.top;

        container = new RelativeLayout(context);
        // The container, the window layout and the web view below all use these same screen
        // dimensions.
        ViewGroup.LayoutParams viewGroupParams = new ViewGroup.LayoutParams(screenWidth, screenHeight);
        container.setLayoutParams(viewGroupParams);
        setContentView(container);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A copy, taken before lp is changed, so dismiss can restore the original attributes.
        savedWindowAttributes = new WindowManager.LayoutParams();
        savedWindowAttributes.copyFrom(lp);
        // A dim amount of 0 stops the content behind the dialog from being darkened.
        lp.dimAmount = 0.0f;
        dialogWindow.setAttributes(lp);
        // 设置窗体大小
        getWindow().setLayout(screenWidth, screenHeight);

        getWindow().setType(WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG);

        // webView
        if (webView == null) {
            webView = new AdWebView(context);
        }
        // 使用软件渲染层
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            // Uses reflection to call setLayerType(LAYER_TYPE_SOFTWARE, null) on API 11 and above;
            // any failure is swallowed and the default layer type remains.
            try {
                Method m =
                        webView.getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
                m.invoke(webView,
                        new Object[] { View.class.getField("LAYER_TYPE_SOFTWARE").getInt(View.class), null });
            } catch (Exception e) {
                // ignore
            }
        }
        // mraid contentView 设置
        if (adData != null) {
            // Transparent ads get a transparent web view background so the window behind them can
            // show through.
            if (adData.isTransparent()) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
            webView.setMraid(adData.isMraid());
            webView.setTransparent(adData.isTransparent());
        }
        // Has to run after screenWidth and screenHeight are set above, because the scale is
        // derived from them.
        int initialScale = this.computeInitialScale();
        webView.setInitialScale(initialScale);
        webView.setScrollable(false);

        webLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setLayoutParams(webLayoutParams);

        // This client is what starts the countdown when the page finishes, so replacing it would
        // stop the countdown from ever starting.
        this.webView.setWebViewClient(new PageFinishedWebViewClient(this));
        this.webView.setOnTouchListener(new ContentTouchListener(this));
        container.addView(webView);

        countdownView = new TextView(context);
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        // These rules anchor the countdown label to the top-right corner.
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        textLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);

        countdownView.setBackgroundColor(Color.BLACK);
        countdownView.getBackground().setAlpha(80);
        countdownView.setLayoutParams(textLayoutParams);
        countdownView.setTextColor(Color.WHITE);
        countdownView.setText(" 广告剩余 ");
        countdownView.append(countdownSeconds + "");
        countdownView.append(" 秒 ");
        container.addView(countdownView);
        String bodyContent = adData.getHtml();
        // Loads the ad HTML with a null base URL as UTF-8 text/html, after the web view and the
        // label are already in the container.
        webView.loadDataWithBaseURL(null, bodyContent, "text/html", "utf-8", null);
    }

    @Override
    public void onDetachedFromWindow() {
        // Cancelling first means no tick or finish callback runs after the window has gone.
        cancelCountdown();
        // A countdown that is still above zero means the ad was closed before it finished, so
        // onAdClosed is reported. onFinish sets the value to 0 before dismissing, so a finished
        // countdown does not report a close.
        if (countdownSeconds > 0) {
            if (eventListener != null) {
                eventListener.onAdClosed();
            }
        }
        super.onDetachedFromWindow();
    }

}
