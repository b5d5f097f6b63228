// Stand-in for the third-party ad SDK (an ad service, not rebuilt): an animated ad image.
package com.ixrilix.android.ads.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

/** Each what 1 (from MessageTimerTask) draws the next frame. */
public class GifImageView extends ImageView {

    final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1)
                invalidate();
        }
    };

    public GifImageView(Context context) {
        super(context);
    }
}
