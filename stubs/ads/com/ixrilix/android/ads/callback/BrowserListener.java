// Stand-in for the third-party ad SDK (an ad service, not rebuilt): the ad browser (AdBrowserView) opened and closed.
package com.ixrilix.android.ads.callback;

import android.app.Activity;

public interface BrowserListener {

    void onBrowserOpened(Activity browser);

    void onBrowserClosed();
}
