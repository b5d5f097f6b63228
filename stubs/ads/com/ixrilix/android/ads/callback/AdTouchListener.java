// Stand-in for the third-party ad SDK (an ad service, not rebuilt): touches on a shown ad.
package com.ixrilix.android.ads.callback;

import android.view.MotionEvent;
import android.view.View;

public interface AdTouchListener extends View.OnTouchListener {

    boolean onTouch(View view, MotionEvent event);
}
