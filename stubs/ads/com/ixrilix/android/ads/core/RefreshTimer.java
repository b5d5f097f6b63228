// Stand-in for the third-party ad SDK (an ad service, not rebuilt): the timer an ad page is told of.
package com.ixrilix.android.ads.core;

import android.os.Handler;

/**
 * Once started, sends its handler one message a second whose what is the seconds counted so far.
 */
public class RefreshTimer implements Runnable {

    private final Handler handler;
    private int seconds;

    public RefreshTimer(Handler handler) {
        this.handler = handler;
    }

    public void start() {
        handler.removeCallbacks(this);
        handler.postDelayed(this, 1000);
    }

    public void stop() {
        handler.removeCallbacks(this);
    }

    @Override
    public void run() {
        handler.sendEmptyMessage(++seconds);
        handler.postDelayed(this, 1000);
    }
}
