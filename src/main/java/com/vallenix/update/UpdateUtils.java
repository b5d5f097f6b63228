/*
 * Holds the server base URL and the entry point that starts a version check. checkServiceVersion
 * fills a QueryVerPara with the context, an id taken from the package name and the notice, then
 * runs CheckSerVerTask against the version endpoint.
 */
package com.vallenix.update;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/**
 * @Description 更新和计数公共数据域
 */
public class UpdateUtils {
	/** 服务器上的项目的网址 */
	public static String HOME_URL = "https://update-server.example";
	
	/**取应用名*/
	public static String getApkName(Context context){
		// Returns the last dot-separated segment of the package name, so "com.example.demo" gives
		// "demo". It returns "" if the package is not found.
		String apkName = "";
		PackageManager pm = context.getPackageManager();
		PackageInfo pi = null;
		try {
			pi = pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if(pi != null){
			ApplicationInfo appInfo = pi.applicationInfo;
			apkName = appInfo.packageName;
			apkName = apkName.substring(apkName.lastIndexOf(".") + 1, apkName.length());
		}
		return apkName;
	}
	
	/**
	 * 入口方法，检查服务器上的应用版本
	 * @param notice 应用更新时显示的通知
	 */
	public static void checkServiceVersion(Context context, UpdateNotification notice){
		QueryVerPara qvp = new QueryVerPara();
		qvp.setContext(context);
//		id是自动获取的
		qvp.setId(getApkName(context));
		qvp.setNotice(notice);
//		进度显示框
		ProgressDialog pd = new ProgressDialog(context);
//		检查应用更新地址
		String url = HOME_URL + "/ace/serviceVersion.action?/";
		// Passing false hides the failure and up-to-date toasts. A non-null notice must already
		// have had setNotice called on it.
		CheckSerVerTask checkSV = new CheckSerVerTask(pd, qvp, false);
		checkSV.execute(new String[]{url});
	}
	
}
