package com.utils.ace;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Loads book covers. A cover is downloaded once into the cache folder (cachePath under external
 * storage when it is mounted, else under the app's files, named by the last part of its url) and
 * read from there afterwards. Views are reused by lists, so the bitmap is set only on a view
 * whose tag still holds the url, and only then the callback runs.
 */
public class ImageDownloader {
    private static final String TAG = "ImageDownloader";

    public void imageDownload(String url, ImageView imageView, String cachePath, Activity activity,
            OnImageDownload download) {
        String root;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            root = Environment.getExternalStorageDirectory().toString();
        } else {
            root = activity.getFilesDir().toString();
        }
        // Two urls with the same last segment share one cache file.
        File file = new File(root + cachePath, url.substring(url.lastIndexOf("/") + 1));
        // execute() runs tasks one after another, so a second request for a cover finds the file
        // that the first one wrote.
        new ImageTask(url, imageView, file, download).execute();
    }

    private static class ImageTask extends AsyncTask<Void, Void, Bitmap> {
        private String url;
        private ImageView imageView;
        private File file;
        private OnImageDownload download;

        ImageTask(String url, ImageView imageView, File file, OnImageDownload download) {
            this.url = url;
            this.imageView = imageView;
            this.file = file;
            this.download = download;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                // An existing cache file is used without being downloaded again.
                if (!file.exists()) {
                    file.getParentFile().mkdirs();
                    HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(5 * 1000);
                    conn.setReadTimeout(5 * 1000);
                    // A non-200 answer writes no file, so the next request tries again.
                    if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        return null;
                    }
                    InputStream in = conn.getInputStream();
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        byte[] buffer = new byte[4096];
                        for (int n; (n = in.read(buffer)) != -1;) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        out.close();
                        in.close();
                    }
                }
                InputStream cached = new FileInputStream(file);
                try {
                    // decodeStream returns null for data it cannot decode, and then no cover is
                    // set.
                    return BitmapFactory.decodeStream(cached);
                } finally {
                    cached.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "cover not loaded: " + url, e);
                // The partial or unreadable file is removed so the next request downloads it
                // again.
                file.delete();
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            // A view reused for another url keeps its new cover, and the callback runs only when
            // this bitmap was set.
            if (bitmap != null && url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
                download.onDownloadSucc(bitmap, url, imageView);
            }
        }
    }
}
