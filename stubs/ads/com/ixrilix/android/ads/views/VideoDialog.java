// Stand-in for the third-party ad SDK (an ad service, not rebuilt): the dialog a video ad plays in.
package com.ixrilix.android.ads.views;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.ixrilix.android.ads.callback.AdTouchListener;
import com.ixrilix.android.ads.callback.VideoActionListener;
import com.ixrilix.android.ads.callback.VideoDialogListener;
import com.ixrilix.android.ads.data.AdData;

/**
 * Shows the ad's video content full screen (for the stand-in's placeholder, its word on a
 * coloured page); back closes it.
 */
public class VideoDialog extends Dialog {

    private final AdData adData;
    private VideoActionListener actionListener;
    private AdTouchListener touchListener;
    private VideoDialogListener dialogListener;

    public VideoDialog(Context context, AdData adData) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        this.adData = adData;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TextView video = new TextView(getContext());
        video.setText(adData.getVideoContent());
        video.setTextSize(40);
        video.setTextColor(Color.WHITE);
        video.setBackgroundColor(0xff3a7bd5);
        video.setGravity(Gravity.CENTER);
        video.setOnTouchListener(touchListener);
        setContentView(video);
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (actionListener != null)
            actionListener.onVideoShown();
    }

    @Override
    public void dismiss() {
        super.dismiss();

        if (dialogListener != null)
            dialogListener.onDialogClosed();
    }

    public void setActionListener(VideoActionListener listener) {
        actionListener = listener;
    }

    public void setTouchListener(AdTouchListener listener) {
        touchListener = listener;
    }

    public void setDialogListener(VideoDialogListener listener) {
        dialogListener = listener;
    }
}
