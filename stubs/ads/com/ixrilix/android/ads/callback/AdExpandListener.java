// Stand-in for the third-party ad SDK (an ad service, not rebuilt): an expanded ad closed.
package com.ixrilix.android.ads.callback;

public interface AdExpandListener {

    void onExpandClosed();
}
