/*
 * Downloads an APK in the background and reports percent progress to an optional
 * UpdateNotification. It then checks the file's package name and signatures against the running
 * app and opens the package installer for it. The constructor picks the target folder:
 * /sdcard/update/ when external storage is mounted, otherwise update/ under the app files dir.
 * doInBackground splits the URL into base, name and extension, skips the network when a local file
 * already has the expected size, and otherwise streams the body to disk. fileExist, connectFailed
 * and connectCode are set on the worker thread and decide in onPostExecute which toast appears and
 * whether the installer opens.
 */
package com.vallenix.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class DlApkAutoSetup extends AsyncTask<String, Integer, File>{
	private Context context;
	/**
	 * Set only when the local file's size equals netFileSize, in which case nothing is downloaded.
	 */
	private boolean fileExist = false;
	/**
	 * Set when there is no network, the status is 0 or at least 400, or a URL or IO error occurs.
	 * It is never cleared once set.
	 */
	private boolean connectFailed = false;
	private boolean networkIsOK = false;
	private int connectCode = 0;
	/**
	 * Expected size from the server, used both for the already-downloaded check and as the divisor
	 * for the progress percentage.
	 */
	private long netFileSize;
	/**
	 * Stays 0 unless the target file already existed before the download.
	 */
	private long localFileSize;
	/**
	 * Set before any progress is published, because onProgressUpdate and onPostExecute read it on
	 * the UI thread.
	 */
	private File file;
	private String downLoadPath = "";
	private UpdateNotification notice;
	
	public DlApkAutoSetup(Context context, long netFileSize, UpdateNotification notice){
		this.context = context;
		this.netFileSize = netFileSize;
		this.notice = notice;
		if(hasSDCard()){
			downLoadPath = "/sdcard/update/";
		}else{
			downLoadPath = getPackagePath() + "/update/";
		}
	}
	
	private File downloadApkAndSetup(String urls){
		UrlFileInfo urlFileInfo = analyseDownloadUrl(urls);
		return downLoadFile(urlFileInfo.getHttpUrl(),
				urlFileInfo.getFileName(),
				urlFileInfo.getFileType());
	}
	
	/**
	 * 解析下载地址，联网地址和手机文件地址
	 * @param urls 下载地址
	 */
	private UrlFileInfo analyseDownloadUrl(String urls){
		// Splits on the last '.' and the last '/'. Example:
		// "base/ace/downloadfile?filename=app.apk" gives type ".apk", name
		// "downloadfile?filename=app" and base "base/ace/". The URL therefore needs a '.' after
		// its last '/', or the name substring's end comes before its start and the call throws.
		String tempFileType = urls.substring(urls.lastIndexOf("."), urls.length());
		String tempFileName = urls.substring(urls.lastIndexOf("/") + 1, urls.lastIndexOf("."));
		String tempUrl = urls.substring(0, urls.lastIndexOf("/") + 1);
		return new UrlFileInfo(tempUrl, tempFileName, tempFileType);
	}
	
	
	/**
	 * 根据url下载文件到指定目录并返回文件
	 * @param httpUrl 文件联网地址
	 * @param fileNames 文件名
	 * @param fileType 文件格式
	 */
	private File downLoadFile(String httpUrl, String fileNames, String fileType){
		// The percent-encoded name is used only in the request URL, while the local file keeps the
		// raw name.
		String encodedFileName = chineseToHexString(fileNames) + fileType;
//		下载目录不存在则创建
		File tmpFile = new File(downLoadPath);
		// mkdir creates only the last folder level, so the parent directory must already exist.
		if(!tmpFile.exists()){
			tmpFile.mkdir();
		}
//		本地文件
		File file = new File(downLoadPath + fileNames + fileType);
		this.file = file; // 下载到100%时的完成通知要用它
//		文件在本地存在则取其大小
		if(file.exists()){
			try {
				localFileSize = file.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			URL url = new URL(httpUrl + encodedFileName);
			try {
//				判断网络状态
				networkIsOK = isNetworkConnected(context);
				if(!networkIsOK){
					connectFailed = true;
				}
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Equal sizes mean the file is treated as already downloaded, and the connection
				// opened above is left unused. With no local file localFileSize is 0, so only a
				// netFileSize of 0 matches here.
				if(netFileSize == localFileSize){
					this.file = file;
					fileExist = true;
					return file;
				}else{
					conn.setConnectTimeout(5 * 1000);
				    conn.setReadTimeout(5 * 1000);
					// getResponseCode sends the request. A code of 0, as well as any 4xx or 5xx
					// code, counts as failure.
					connectCode = conn.getResponseCode();
					if(connectCode >= 400 || connectCode == 0){
						connectFailed = true;
					}else{
						conn.connect();
//						输入流
						try (InputStream is = conn.getInputStream();
								FileOutputStream fos = new FileOutputStream(file)) {
//							缓冲区大小 1k
							int bufCount = 1024;
							byte[] buf = new byte[bufCount];
							int lenRead;
							int progress = 0;
							while((lenRead = is.read(buf)) > 0){
								progress += lenRead;
								// The 100L keeps the multiplication in long so large files do not
								// overflow int. Example: with netFileSize 2048, the first
								// 1024-byte read publishes 50 and the second publishes 100.
								publishProgress((int)((progress * 100L) / netFileSize));
								fos.write(buf, 0, lenRead);
							}
						} finally {
							conn.disconnect();
						}
					}
				}
			} catch (IOException e) {
				connectFailed = true;
				e.printStackTrace();
			}
		} catch (MalformedURLException e) {
			connectFailed = true;
			e.printStackTrace();
		}
		// The file is returned even after a failure, so it may be partial or may not exist.
		// onPostExecute decides what happens next from the flags.
		this.file = file;
		return file;
	}
	
	/**
	 * 将全是中文的字符串转换成%编码字符串
	 */
	private String chineseToHexString(String chinese){
		// Percent-encodes every byte of the string in the platform default charset, not just
		// non-ASCII ones, and (b+256)%256 maps negative bytes to 0–255. Example: "ab" gives "61 62
		// ", then "61%62%", then "61%62", and finally "%61%62". A null or empty input gives "".
		String str = "";
		if(chinese != null && chinese.length()>0){
			byte[] bc = chinese.getBytes();
			StringBuffer sb = new StringBuffer();
			for(int i=0; i<bc.length; i++){
				sb.append(Integer.toHexString((bc[i] + 256) % 256) + " ");
			}
			String tempSb = sb.toString().replace(" ", "%");
			str = "%" + tempSb.substring(0, tempSb.lastIndexOf("%"));
		}
		return str;
	}

	@Override
	/**
	 * 下载后台任务
	 */
	protected File doInBackground(String... param) {
		// Only param[0] is used.
		return downloadApkAndSetup(param[0]);
	}
	
	/**
	 * 下载进度显示
	 */
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if(notice != null){
			notice.updateProgressNotice(progress[0]);
		}
		if(progress[0] == 100){
			if(notice != null){
				notice.showCompleteNotice(file);
			}
		}
	}
	
	@Override
	protected void onPostExecute(File result) {
		super.onPostExecute(result);

		// An already-present file is verified too, and a file that fails the check is deleted
		// before any notice is shown.
		if(fileExist){
			if(!isSignedLikeThisApp(result)){
				result.delete();
				Toast.makeText(context, "安装包校验失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if(notice != null){
				notice.showExistsNotice(file);
			}
//			已有最新版本的应用了
			Toast.makeText(context, "应用已经下载!", Toast.LENGTH_SHORT).show();
		}else{
			// On failure the task returns here, so the installer is never opened.
			if(connectFailed){
//				连接超时，应用下载失败
				Toast.makeText(context, "连接超时，应用下载失败!错误：" + this.connectCode, Toast.LENGTH_SHORT).show();
				return;
			}else{
				if(!isSignedLikeThisApp(result)){
					if(result != null){
						result.delete();
					}
					Toast.makeText(context, "安装包校验失败", Toast.LENGTH_SHORT).show();
					return;
				}
//				下载成功
				Toast.makeText(context, "下载成功", Toast.LENGTH_SHORT).show();
			}
		}
		// Reached only after the file passed isSignedLikeThisApp.
		openFile(result);
	}

	/**
	 * 检查安装包与本应用的包名和签名是否一致
	 */
	private boolean isSignedLikeThisApp(File apk){
		if(apk == null || !apk.exists()){
			return false;
		}
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if(archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0){
			return false;
		}
		if(!context.getPackageName().equals(archiveInfo.packageName)){
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			if(installed.signatures == null || installed.signatures.length == 0){
				return false;
			}
			return new HashSet<Signature>(Arrays.asList(installed.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(archiveInfo.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
	
    /**
     * FLAG_ACTIVITY_NEW_TASK is needed because the context may not be an Activity.
     */
    private void openFile(File file){  
        Log.e("OpenFile", file.getName());   
        Intent intent = new Intent();  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        intent.setAction(android.content.Intent.ACTION_VIEW);   
        intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");   
        context.startActivity(intent);  
    } 
    
	// 判断网络是否连接
	public boolean isNetworkConnected(Context context) {
		if (context != null) {
			ConnectivityManager mConnectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if (mNetworkInfo != null) {
				return mNetworkInfo.isAvailable();
			}
		}
		return false;
	}
	
    /**
     * 判断是否有SD卡
     */
    private boolean hasSDCard(){
    	String status = Environment.getExternalStorageState();
    	return Environment.MEDIA_MOUNTED.equals(status);
    }

    /**
     * 取手机程序存放地址
     */
    private String getPackagePath(){
		return context.getFilesDir().toString();
    }
    
	/**
	 * Holds the three parts produced by analyseDownloadUrl.
	 */
	class UrlFileInfo{
		String httpUrl;
		String fileName;
		String fileType;
		public UrlFileInfo(String httpUrl,
				String fileName,
				String fileType){
			this.httpUrl = httpUrl;
			this.fileName = fileName;
			this.fileType = fileType;
		}
		public String getHttpUrl() {
			return httpUrl;
		}
		public String getFileName() {
			return fileName;
		}
		public String getFileType() {
			return fileType;
		}
	}
}
