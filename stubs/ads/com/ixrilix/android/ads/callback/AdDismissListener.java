// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a full screen ad or its landing page closed.
package com.ixrilix.android.ads.callback;

public interface AdDismissListener {

    void onDismiss();
}
