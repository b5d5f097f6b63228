/*
 * Takes one url argument: doInBackground saves the response body in downLoadPath under the url's
 * last path segment and returns that file, or null on a status of 400 or more or any I/O error.
 * onPostExecute then shows a toast and, on success, hands the file to the package installer.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.utils.ace.DownloadFilePath;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载推荐书的安装包，完成后打开安装
 */
public class RecDlApkAutoSetup extends AsyncTask<String, Void, File> {
	private Context context;
	private int connectCode = 0;
	private String downLoadPath = "";

	public RecDlApkAutoSetup(Context context){
		this.context = context;
//		没有SD卡时存到程序目录下
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
			downLoadPath = DownloadFilePath.E_BOOK_FILE_PATH;
		}else{
			// Paths are joined by plain concatenation, so the folder must end with a separator, as
			// this one does.
			downLoadPath = context.getFilesDir().toString() + "/adEbook/";
		}
	}

	/**
	 * 下载后台任务，文件名取地址的最后一段
	 */
	@Override
	protected File doInBackground(String... param) {
		String urls = param[0];
		new File(downLoadPath).mkdirs();
		// For "a/b/c.apk" the file is named "c.apk"; an existing file with that name is
		// overwritten.
		File file = new File(downLoadPath + urls.substring(urls.lastIndexOf("/") + 1));
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(urls).openConnection();
			conn.setConnectTimeout(5 * 1000);
			conn.setReadTimeout(5 * 1000);
			connectCode = conn.getResponseCode();
			// Returning here comes before any file is opened, so an HTTP error leaves nothing on
			// disk.
			if(connectCode >= 400){
				return null;
			}
			InputStream is = conn.getInputStream();
			FileOutputStream fos = new FileOutputStream(file);
			byte[] buf = new byte[1024];
			int lenRead;
			while((lenRead = is.read(buf)) > 0){
				fos.write(buf, 0, lenRead);
			}
			fos.close();
			is.close();
			conn.disconnect();
		} catch (IOException e) {
			Log.e("RecDlApkAutoSetup", "download failed: " + urls, e);
			// Removes a partly written file so a failed download leaves no broken package.
			file.delete();
			return null;
		}
		return file;
	}

	@Override
	protected void onPostExecute(File result) {
		if(result == null){
//			连接失败，下载失败
			Toast.makeText(context, "连接超时，下载失败!错误：" + connectCode, Toast.LENGTH_SHORT).show();
			return;
		}
		Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
//		打开安装
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(result), "application/vnd.android.package-archive");
		// Needed because the context may not be an Activity, and starting an activity from such a
		// context requires a new task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
