// Stand-in for the third-party ad SDK (an ad service, not rebuilt): how an expanded ad is laid out and closed.
package com.ixrilix.android.ads.views;

class ExpandOptions {

    Boolean useCustomClose;
    Integer width;
    Integer height;
    Runnable closeAction;
}
