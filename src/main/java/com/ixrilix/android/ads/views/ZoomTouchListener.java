/*
 * Turns zoom support and the built-in zoom controls of the browser WebView on while two or more
 * pointers are down and off for a single pointer, checked again on every event. It returns false
 * so the WebView still gets the touch and can act on the pinch.
 */
package com.ixrilix.android.ads.views;

import android.view.MotionEvent;
import android.view.View;

/**
 * 多点触碰时开启浏览器 WebView 的缩放
 */
class ZoomTouchListener implements View.OnTouchListener {
    final AdBrowserView browserView;

    ZoomTouchListener(AdBrowserView adbrowserview) {
        browserView = adbrowserview;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        if (event.getPointerCount() > 1)// 多点触碰
        {
            this.browserView.webView.getSettings().setSupportZoom(true);
            this.browserView.webView.getSettings().setBuiltInZoomControls(true);
        } else {
            this.browserView.webView.getSettings().setSupportZoom(false);
            this.browserView.webView.getSettings().setBuiltInZoomControls(false);
        }

        return false;
    }

}
