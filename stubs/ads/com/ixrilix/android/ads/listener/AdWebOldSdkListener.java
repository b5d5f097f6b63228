// Stand-in for the third-party ad SDK (an ad service, not rebuilt): calls an ad page makes through AdWebView.
package com.ixrilix.android.ads.listener;

public interface AdWebOldSdkListener {

    void actevt(String event);

    void adClick(String targetUrl);

    void closesensor();

    void closeweb(String type);

    void endblow();

    void opensensor();

    void openvideo(String url);

    void openweb(String targetUrl);

    void startblow();

    void supports();
}
