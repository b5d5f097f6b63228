// Stand-in for the third-party ad SDK (an ad service, not rebuilt): a countdown that can pause.
package com.ixrilix.android.ads.core;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

/**
 * Counts down on the main thread: onTick(milliseconds left, tick number) every interval, then
 * onFinish. pause keeps the time left of a running countdown and resume goes on from it.
 */
public abstract class AdCountDownTimer implements Runnable {

    private final long millisInFuture;
    private final long interval;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long endTime;
    private long left;
    private int ticks;
    private boolean running;
    private boolean paused;

    public AdCountDownTimer(long millisInFuture, long interval) {
        this.millisInFuture = millisInFuture;
        this.interval = interval;
    }

    public abstract void onTick(long millisUntilFinished, int tick);

    public abstract void onFinish();

    public void start() {
        ticks = 0;
        paused = false;
        running = true;
        go(millisInFuture);
    }

    public void cancel() {
        running = false;
        handler.removeCallbacks(this);
    }

    public void pause() {
        if (running && !paused) {
            handler.removeCallbacks(this);
            left = endTime - SystemClock.uptimeMillis();
            paused = true;
        }
    }

    public void resume() {
        if (paused) {
            paused = false;
            go(left);
        }
    }

    private void go(long millis) {
        handler.removeCallbacks(this);
        endTime = SystemClock.uptimeMillis() + millis;
        handler.postDelayed(this, Math.min(interval, millis));
    }

    @Override
    public void run() {
        long millis = endTime - SystemClock.uptimeMillis();
        if (millis <= 0) {
            running = false;
            onFinish();
        } else {
            onTick(millis, ++ticks);
            handler.postDelayed(this, Math.min(interval, millis));
        }
    }
}
