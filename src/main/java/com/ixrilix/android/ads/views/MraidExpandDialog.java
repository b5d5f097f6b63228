/*
 * Shows an expanded MRAID or plain HTML ad in a full-screen dialog, with a transparent close
 * button in the top right corner. onCreate sizes the window to the visible screen, sets up the web
 * view, hands the dialog to the MRAID injector for MRAID ads and loads the HTML last. When the
 * page finishes, MraidPageListener reads the expand properties through parseExpandProperties into
 * expandOptions. Those options pick the close action, which is the MRAID controller's close or a
 * plain dismiss, and decide whether the close image is drawn. The close button and the back key
 * both run that action, and neither does anything while expandOptions is still null. dismiss
 * destroys the web view, restores the window and the orientation, and reports onExpandClosed.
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
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.lang.reflect.Method;
import java.util.Locale;

import com.ixrilix.android.ads.data.AdData;
import com.ixrilix.android.ads.core.RefreshTimer;
import com.ixrilix.android.ads.callback.AdDetachListener;
import com.ixrilix.android.ads.callback.AdExpandListener;
import com.ixrilix.android.ads.callback.AdTouchListener;
import com.ixrilix.android.ads.callback.BannerViewListener;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;
import com.ixrilix.android.ads.listener.MraidInterface;
import com.ixrilix.android.ads.util.AdUtil;
import com.ixrilix.android.ads.util.EnumUtil;
import com.ixrilix.android.ads.util.LogUtil;

public class MraidExpandDialog extends Dialog {
    // 广告html
    AdData adData;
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
    AdWebView webView;

    AdTouchListener touchListener;
    BannerViewListener pageListener;
    /**
     * Stays transparent with no image until MraidPageListener sets the close image.
     */
    ImageView closeButton;
    /**
     * Null until MraidPageListener fills it on page load.
     */
    ExpandOptions expandOptions;
    /**
     * Set in onCreate; until then parseExpandProperties returns null.
     */
    private DisplayMetrics displayMetrics;
    Context context;
    private AdExpandListener expandListener;
    private AdDetachListener detachListener;
    private RefreshTimer refreshTimer;
    private RelativeLayout.LayoutParams webLayoutParams;
    private RelativeLayout.LayoutParams closeLayoutParams;
    private int scaledWidth;
    private int scaledHeight;
    /**
     * Minimum sizes in pixels, so the button keeps a 50x50 touch area while it has no image and
     * wraps its content.
     */
    private final int minButtonHeight = 50;
    private final int minButtonWidth = 50;
    private WindowManager.LayoutParams savedWindowAttributes;
    private Handler refreshHandler;

    public MraidExpandDialog(Context ctx, AdData ad) {
        super(ctx);
        context = ctx;
        adData = ad;
        if (ctx instanceof Activity) {
            // Recorded before onCreate can change the orientation, so that dismiss can restore it.
            originalOrientation = ((Activity) ctx).getRequestedOrientation();
        }
        refreshHandler = new MraidRefreshHandler(this);
        webView = new AdWebView(ctx);
    }

    /**
     * 简单计算要用的比例
     */
    private int computeInitialScale() {
        // With no ad data the scale is 100, and ad sizes that are missing or 0 give 1.
        if (adData == null) {
            return 100;
        }
        int width = 0;
        if (adData.getWidth() != null && adData.getWidth().length() > 0) {
            width = Integer.valueOf(adData.getWidth());
        }
        int height = 0;
        if (adData.getHeight() != null && adData.getHeight().length() > 0) {
            height = Integer.valueOf(adData.getHeight());
        }
        int scale = 1;
        // Fits the ad to the screen with its aspect ratio kept and its height clamped; for
        // example, on 1080x1800 an ad of 360x640 gets scaledWidth 1012 and a scale of 281.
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
                // Recomputes the width from the clamped height; integer division truncates.
                scaledWidth = webViewHeight * width / height;
            }
            // Rounds to two decimals with Locale.US so that Double.valueOf can parse the dot, then
            // turns the result into a percent.
            double s = Double.valueOf(String.format(Locale.US, "%.2f", (double) scaledWidth / (double) width));
            scale = (int) (s * 100);
        }
        return scale;
    }

    /**
     * Builds the options from the MRAID bundle and falls back to the full display size and the
     * built-in close image; synchronized so that two callers cannot interleave.
     */
    public synchronized ExpandOptions parseExpandProperties(Bundle properties) {
        if (this.displayMetrics == null) {
            return null;
        }

        Integer width = this.displayMetrics.widthPixels;
        Integer height = this.displayMetrics.heightPixels;
        Boolean customClose = false;

        // A parse failure stops the remaining keys from being read: a width of "abc" leaves height
        // and useCustomClose at their defaults, and a null bundle fails at the first getString, so
        // every default stands.
        try {
            String temp = properties.getString(MraidInterface
                    .get_expandProperties_name(EnumUtil.EXPAND_PROPERTIES.width));
            if (temp != null) {
                width = Integer.parseInt(temp);
            }

            temp = properties.getString(MraidInterface
                    .get_expandProperties_name(EnumUtil.EXPAND_PROPERTIES.height));
            if (temp != null) {
                height = Integer.parseInt(temp);
            }

            temp = properties.getString(MraidInterface
                    .get_expandProperties_name(EnumUtil.EXPAND_PROPERTIES.useCustomClose));
            if (temp != null) {
                // Any value other than "true", ignoring case, gives false.
                customClose = temp.equalsIgnoreCase("true");
            }
        } catch (Exception e) {
            LogUtil.addErrorLog("itst 未取到properties");
        }

        // Negative or oversized values fall back to the full display size, so on a 1080 px wide
        // display both 5000 and -1 become 1080.
        if ((width < 0) || (width > this.displayMetrics.widthPixels)) {
            width = this.displayMetrics.widthPixels;
        }

        if ((height < 0) || (height > this.displayMetrics.heightPixels)) {
            height = this.displayMetrics.heightPixels;
        }

        ExpandOptions result = new ExpandOptions();
        result.useCustomClose = customClose;
        result.height = height;
        result.width = width;
        // MRAID ads close through their controller and other ads simply dismiss the dialog.
        if (this.adData.isMraid()) {
            result.closeAction = new CloseWebViewRunnable(this);
        } else {
            result.closeAction = new DismissRunnable(this);
        }
        return result;
    }

    public void pauseWebView() {
        if (webView != null) {
            webView.pauseAd();
        }
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setExpandListener(AdExpandListener listener) {
        this.expandListener = listener;
    }

    /**
     * Must be set before show, because onCreate copies it into the web view; a later call reaches
     * only this dialog's onDetachedFromWindow.
     */
    public void setDetachListener(AdDetachListener listener) {
        this.detachListener = listener;
    }

    public void setTouchListener(AdTouchListener listener) {
        touchListener = listener;
    }

    public void setPageListener(BannerViewListener listener) {
        this.pageListener = listener;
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

    public void refreshWebView() {
        if (refreshHandler != null) {
            refreshHandler.sendEmptyMessage(0);
        }
    }

    public void startTimer() {
        if (refreshTimer == null) {
            refreshTimer = new RefreshTimer(new MraidMessageHandler(this));
        }
        refreshTimer.start();
    }

    /**
     * Stops the timer before destroying the web view; container comes from onCreate, so this
     * relies on the dialog having been shown.
     */
    public void dismiss() {
        stopTimer();
        if (webView != null) {
            // Clears the WebView cache, including disk files, before the view is destroyed.
            webView.clearCache(true);
            webView.destroy();
            webView = null;
        }
        container.removeAllViews();
        // 恢复窗体大小
        if (savedWindowAttributes != null) {
            getWindow().setAttributes(savedWindowAttributes);
        }
        // 恢复屏幕方向
        if (context instanceof Activity) {
            ((Activity) context).setRequestedOrientation(originalOrientation);
        }
        // 回调关闭事件
        if (expandListener != null) {
            // Reported before super.dismiss, while the dialog is still showing.
            expandListener.onExpandClosed();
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
     * Anchors the close button to the top right; onCreate calls it before it applies
     * closeLayoutParams.
     */
    protected void createCloseButtonParams() {
        closeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));

        // 设置屏幕方向
        if (context instanceof Activity && AdUtil.canSetOrientation(context)) {
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        // Keeping the metrics here is also what lets parseExpandProperties return options.
        this.displayMetrics = context.getResources().getDisplayMetrics();
        Rect rect = new Rect();
        if (context instanceof Activity) {
            ((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        } else {
            getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
        }
        screenWidth = displayMetrics.widthPixels;
        // The top of the visible frame is taken off the display height; for example 1920 minus 72
        // gives 1848.
        screenHeight = displayMetrics.heightPixels - rect.top;
        LogUtil.addLog("rect.top = " + rect.top + " mScreenWidth = " + screenWidth + "mScreenHeight = "
                + screenHeight);
        container = new RelativeLayout(context);
        ViewGroup.LayoutParams viewGroupParams =
                new ViewGroup.LayoutParams(screenWidth, screenHeight);
        container.setLayoutParams(viewGroupParams);
        setContentView(container);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // A copy, taken before lp is changed.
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
            // Uses reflection to call setLayerType(LAYER_TYPE_SOFTWARE, null) on API 11 and above,
            // and ignores any failure.
            try {
                Method m =
                        webView.getClass().getMethod("setLayerType", new Class[] { int.class, Paint.class });
                m.invoke(webView,
                        new Object[] { View.class.getField("LAYER_TYPE_SOFTWARE").getInt(View.class), null });
            } catch (Exception e) {
                // ignore
            }
        }

        webLayoutParams = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        webLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        webView.setLayoutParams(webLayoutParams);
        // Runs after screenWidth and screenHeight are set, because the scale depends on them.
        int initialScale = this.computeInitialScale();
        LogUtil.addLog("scale ==" + initialScale);
        webView.setInitialScale(initialScale);
        webView.setScrollable(false);
        webView.setLayoutParams(webLayoutParams);
        // mraid contentView 设置
        if (adData != null) {
            if (adData.isTransparent()) {
                webView.setBackgroundColor(Color.TRANSPARENT);
            }
            webView.setMraid(adData.isMraid());
            webView.setTransparent(adData.isTransparent());
            // Marks the web view's placement type as interstitial.
            webView.setPlacementType(EnumUtil.PLACEMENT_TYPES.interstitial);
        }
        webView.setDetachListener(detachListener);
        // This listener is what fills expandOptions, so without it the close button and the back
        // key would do nothing.
        this.webView.setPageListener(new MraidPageListener(this));
        this.webView.setOnTouchListener(new MraidTouchListener(this));
        container.addView(webView);
        String bodyContent = adData.getHtml();
        // mraid 注入
        if (adData.isMraid()) {
            // Called before the HTML is loaded at the end of onCreate.
            webView.getMraidInjector().setExpandDialog(this);
        }
        closeButton = new ImageView(context);
        createCloseButtonParams();
        closeButton.setMinimumHeight(minButtonHeight);
        closeButton.setMinimumWidth(minButtonWidth);
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setOnClickListener(new MraidCloseClickListener(this));
        if (closeButton != null) {
            closeButton.setLayoutParams(closeLayoutParams);
            container.addView(closeButton);
        }
        // Loads the ad last, once the listeners, the injector and the close button are in place.
        webView.loadDataWithBaseURL(null, bodyContent, "text/html", "utf-8", null);
    }

    @Override
    public void onDetachedFromWindow() {
        // Reports the detach before the dialog's own handling.
        if (detachListener != null) {
            detachListener.onDetached();
        }
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key runs the close action on key down, and the event still goes on to Dialog's
        // default handling afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK && expandOptions != null) {
            if (expandOptions.closeAction != null) {
                expandOptions.closeAction.run();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
