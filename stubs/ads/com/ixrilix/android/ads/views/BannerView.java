// Stand-in for the third-party ad SDK (an ad service, not rebuilt): the view a banner ad shows in.
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.callback.AdTouchListener;
import com.ixrilix.android.ads.callback.BannerViewListener;
import com.ixrilix.android.ads.callback.BrowserListener;
import com.ixrilix.android.ads.callback.ClickListener;
import com.ixrilix.android.ads.data.AdConfig;
import com.ixrilix.android.ads.data.AdData;
import com.ixrilix.android.ads.listener.AdWebOldSdkListener;

/**
 * An "img" ad shows its material as a word on a coloured strip (the stand-in loads no images);
 * any other ad shows its page in an AdWebView, whose links open in AdBrowserView as clicks.
 */
public class BannerView extends RelativeLayout {

    private ClickListener clickListener;
    private BannerViewListener viewListener;
    private AdTouchListener touchListener;
    private BrowserListener browserListener;
    private AdWebOldSdkListener webListener;
    private String downloadTrack;
    private AdWebView webView;

    public BannerView(Context context) {
        super(context);
    }

    /**
     * @param width the ad's width, 0 to fill the width
     * @param height the ad's height, 0 to wrap it
     */
    public void showAd(AdData ad, int width, int height, int left, int top, int right, int bottom) {
        removeAllViews();
        if (webView != null) {
            webView.destroy();
            webView = null;
        }

        View content;
        if ("img".equalsIgnoreCase(ad.getType())) {
            TextView word = new TextView(getContext());
            word.setText(ad.getContent());
            word.setTextSize(20);
            word.setTextColor(Color.WHITE);
            word.setBackgroundColor(0xff3a7bd5);
            word.setGravity(Gravity.CENTER);
            content = word;
        } else {
            webView = new AdWebView(getContext());
            webView.setOldSdkListener(webListener);
            webView.setWebViewClient(new LinkClient());
            webView.setContent(ad.getHtml());
            webView.loadDataWithBaseURL(null, ad.getHtml(), "text/html", "utf-8", null);
            content = webView;
        }
        content.setOnTouchListener(touchListener);

        LayoutParams lp = new LayoutParams(width != 0 ? width : LayoutParams.MATCH_PARENT,
                height != 0 ? height : LayoutParams.WRAP_CONTENT);
        lp.setMargins(left, top, right, bottom);
        addView(content, lp);

        if (AdManager.isAnimation()) {
            AlphaAnimation fade = new AlphaAnimation(0, 1);
            fade.setDuration(500);
            content.startAnimation(fade);
        }

        if (webView == null && viewListener != null)
            viewListener.onPageFinished();
    }

    /** A web banner's page: loaded, or a link clicked. */
    class LinkClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            if (viewListener != null)
                viewListener.onPageFinished();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            AdBrowserView.setBrowserListener(browserListener);

            Intent intent = new Intent(getContext(), AdBrowserView.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("browserurl", url);
            if (downloadTrack != null)
                intent.putExtra("downloadtrack", downloadTrack);
            getContext().startActivity(intent);

            if (clickListener != null)
                clickListener.onClickHandled();
            return true;
        }
    }

    public void setClickListener(ClickListener listener) {
        clickListener = listener;
    }

    public void setViewListener(BannerViewListener listener) {
        viewListener = listener;
    }

    public void setTouchListener(AdTouchListener listener) {
        touchListener = listener;
    }

    public void setBrowserListener(BrowserListener listener) {
        browserListener = listener;
    }

    public void setWebListener(AdWebOldSdkListener listener) {
        webListener = listener;
    }

    public void setDownloadTrack(String track) {
        downloadTrack = track;
    }

    public void handleSupports(AdConfig config) {
        if (webView != null)
            webView.handleSupports(config);
    }

    public void openSensor() {
        if (webView != null)
            webView.openSensor();
    }

    public void closeSensor() {
        if (webView != null)
            webView.closeSensor();
    }

    public void startBlow() {
        if (webView != null)
            webView.startBlow();
    }

    public void stopBlow() {
        if (webView != null)
            webView.stopBlow();
    }
}
