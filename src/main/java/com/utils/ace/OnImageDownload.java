/*
 * Callback taking a downloaded bitmap, its source URL and the target ImageView.
 */
package com.utils.ace;

import android.graphics.Bitmap;
import android.widget.ImageView;

public interface OnImageDownload {
    // 下载完成后执行该方法
    void onDownloadSucc(Bitmap bm, String url, ImageView imageView);
}
