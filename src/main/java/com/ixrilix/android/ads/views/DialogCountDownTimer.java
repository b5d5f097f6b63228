package com.ixrilix.android.ads.views;

import com.ixrilix.android.ads.core.AdCountDownTimer;
import com.ixrilix.android.ads.util.LogUtil;

/**
 * Counts down the interstitial, refreshing its label each second and closing the dialog at the
 * end.
 */
class DialogCountDownTimer extends AdCountDownTimer {
    final InterstitialAdDialog dialog;

    /**
     * @param millisInFuture 倒计时总时长（毫秒）
     * @param interval 间隔时间（毫秒）
     */
    public DialogCountDownTimer(InterstitialAdDialog interstitialaddialog, long millisInFuture, long interval) {
        super(millisInFuture, interval);
        dialog = interstitialaddialog;
    }

    @Override
    public void onTick(long millisUntilFinished, int tick) {
        // millisUntilFinished is the remaining time and is truncated to seconds; for example 4999
        // becomes 4.
        this.dialog.countdownSeconds = (int) (millisUntilFinished / 1000);
        if (this.dialog.countdownView != null) {
            // 计时提示语修改
            this.dialog.countdownView.setText(" 广告剩余 ");
            this.dialog.countdownView.append(this.dialog.countdownSeconds + "");
            this.dialog.countdownView.append(" 秒 ");
        }
        LogUtil.addLog("倒计时 onTick = " + this.dialog.countdownSeconds);
    }

    @Override
    public void onFinish() {
        LogUtil.addLog("AdCountDownTimer onFinish");
        // This guard stops a late finish on a dialog that is already closed from dismissing it a
        // second time.
        if (this.dialog.isShowing()) {
            if (this.dialog.eventListener != null) {
                this.dialog.eventListener.onAdFinished();
            }
            // Zero is set before dismiss so onDetachedFromWindow does not also report onAdClosed.
            this.dialog.countdownSeconds = 0;
            this.dialog.dismiss();
        }

    }

}
