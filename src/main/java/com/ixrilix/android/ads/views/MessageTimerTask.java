/*
 * Each time the timer runs, a message with what 1 is posted to the GIF view's handler, which moves
 * the work from the Timer thread onto that handler's thread.
 */
package com.ixrilix.android.ads.views;

import android.os.Message;

import java.util.TimerTask;

/**
 * gif views timer task
 */
class MessageTimerTask extends TimerTask {
    final GifImageView owner;

    MessageTimerTask(GifImageView view) {
        owner = view;
    }

    @Override
    public void run() {
        Message msg = new Message();
        msg.what = 1;
        this.owner.handler.sendMessage(msg);
    }

}
