// Stand-in for the third-party ad SDK (an ad service, not rebuilt): the landing page browser.
package com.ixrilix.android.ads.views;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixrilix.android.ads.callback.AdDismissListener;
import com.ixrilix.android.ads.callback.BrowserListener;
import com.ixrilix.android.ads.callback.VideoDialogListener;

/**
 * Opens the intent's "browserurl" ("istransparent": no background). A page takes the listeners
 * set before it opened and tells them when it opens and closes.
 */
public class AdBrowserView extends Activity {

    private static BrowserListener nextBrowserListener;
    private static VideoDialogListener nextVideoDialogListener;
    private static AdDismissListener nextDismissListener;

    WebView webView;
    private BrowserListener browserListener;
    private VideoDialogListener videoDialogListener;
    private AdDismissListener dismissListener;

    public static void setBrowserListener(BrowserListener listener) {
        nextBrowserListener = listener;
    }

    public static void setVideoDialogListener(VideoDialogListener listener) {
        nextVideoDialogListener = listener;
    }

    public static void setDismissListener(AdDismissListener listener) {
        nextDismissListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.setOnTouchListener(new ZoomTouchListener(this));
        if (getIntent().getBooleanExtra("istransparent", false))
            webView.setBackgroundColor(Color.TRANSPARENT);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("browserurl"));

        browserListener = nextBrowserListener;
        videoDialogListener = nextVideoDialogListener;
        dismissListener = nextDismissListener;
        nextBrowserListener = null;
        nextVideoDialogListener = null;
        nextDismissListener = null;

        if (browserListener != null)
            browserListener.onBrowserOpened(this);
    }

    @Override
    protected void onDestroy() {
        webView.destroy();

        if (browserListener != null)
            browserListener.onBrowserClosed();
        if (videoDialogListener != null)
            videoDialogListener.onDialogClosed();
        if (dismissListener != null)
            dismissListener.onDismiss();

        super.onDestroy();
    }
}
