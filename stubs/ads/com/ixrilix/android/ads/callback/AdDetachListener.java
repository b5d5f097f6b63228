// Stand-in for the third-party ad SDK (an ad service, not rebuilt): an ad web view left its window.
package com.ixrilix.android.ads.callback;

public interface AdDetachListener {

    void onDetached();
}
