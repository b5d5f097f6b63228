/*
 * Runs tracking work on its own looper thread. As a Handler.Callback it receives each tracking
 * message, passes the what code to controller.handleTrack and then to controller.finishTrack, and
 * marks the message handled.
 */
package com.ixrilix.android.ads.controller;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

/**
 * 处理广告追踪消息的线程。
 */
class TrackThread extends HandlerThread implements Handler.Callback {

    final AdController controller;

    public TrackThread(AdController adController, String tag) {
        super(tag);

        controller = adController;
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Prints the current thread's id to standard output for every message.
        System.out.println("track handleMessage CurrentThread = " + Thread.currentThread().getId());

        final int what = msg.what;

        // Every branch, default included, calls handleTrack with the same code, so every code is
        // treated alike. For example, 214 from a fullscreen click takes the fourth group.
        switch (what) {
            case 12:
                controller.handleTrack(what);
                break;
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
                controller.handleTrack(what);
                break;
            case 65:
            case 66:
            case 67:
            case 68:
            case 69:
            case 70:
            case 71:
            case 72:
            case 81:
            case 82:
            case 97:
            case 98:
            case 99:
            case 100:
                controller.handleTrack(what);
                break;
            case 206:
            case 208:
            case 209:
            case 211:
            case 212:
            case 214:
            case 216:
            case 217:
                controller.handleTrack(what);
                break;
            default:
                controller.handleTrack(what);
        }

        // Runs after handleTrack for every message, whatever the code.
        controller.finishTrack(what);

        // Returning true marks the message consumed, so the Handler's own handleMessage is
        // skipped.
        return true;
    }

}
