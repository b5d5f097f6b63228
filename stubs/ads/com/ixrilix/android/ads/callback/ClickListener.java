// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a banner click has been handled.
package com.ixrilix.android.ads.callback;

public interface ClickListener {

    void onClickHandled();
}
