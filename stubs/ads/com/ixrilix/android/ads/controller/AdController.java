// Stand-in for the third-party ad SDK (an ad service, not rebuilt): base of the banner, video and full screen controllers.
package com.ixrilix.android.ads.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.ixrilix.android.ads.data.AdConfig;
import com.ixrilix.android.ads.data.AdParams;
import com.ixrilix.android.ads.util.LogUtil;

/**
 * start asks the ad service (AdService, answered in-process) for an ad; the answer reaches the
 * subclass's handler. Track codes are reported to the ad service on a TrackThread.
 */
public class AdController {

    Context context;
    final String adspaceId;
    // 广告服务随广告给出
    AdParams adParams;
    AdConfig adConfig;
    String downloadTrack;

    final AdTracker tracker = new AdTracker();
    Runnable trackCallback;
    Handler handler;
    // 落地页 (AdBrowserView)，closeweb 关闭它
    Activity webActivity;

    // 任一为 true 时不追踪展示
    boolean hidden;
    boolean detached;
    boolean adPaused;
    boolean covered;
    boolean invisible;

    String clickPosition;
    String clickDuration;
    long showTime;

    private TrackThread trackThread;
    private Handler trackHandler;

    AdController(Context context, String adspaceId) {
        this.context = context;
        this.adspaceId = adspaceId;
    }

    /** 请求广告 */
    public void start() {
        AdService.request(this);
    }

    /** Drops pending answers and refreshes, and ends the track thread after its queued reports. */
    public void stop() {
        handler.removeCallbacksAndMessages(null);

        if (trackThread != null) {
            trackThread.quitSafely();
            trackThread = null;
        }
    }

    /** 广告已展示：追踪展示 */
    public void trackShow() {
        tracker.track();
    }

    void postTrack(int code) {
        if (trackThread == null) {
            trackThread = new TrackThread(this, "track-" + adspaceId);
            trackThread.start();
            trackHandler = new Handler(trackThread.getLooper(), trackThread);
        }

        trackHandler.sendEmptyMessage(code);
    }

    /** Runs on the track thread. */
    void handleTrack(int code) {
        AdService.track(this, code);
    }

    void finishTrack(int code) {
        LogUtil.addLog("track " + code + " reported");
    }
}
