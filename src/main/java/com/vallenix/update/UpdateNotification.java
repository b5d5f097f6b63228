/*
 * Drives one status-bar notification through the download states. It starts as an ongoing progress
 * bar, takes percent updates, and ends in a dismissable done or already-downloaded state whose tap
 * opens the APK in the installer. setNotice must run before any show or update method, because it
 * creates the manager and the builder the others reuse. Each method changes the same builder and
 * re-posts it under the same id, so it replaces the previous notification and keeps any fields it
 * does not reset, such as the icons.
 */
package com.vallenix.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.File;

/**
 * @Description 更新显示通知
 */
public class UpdateNotification{
	/**
	 * A fixed id, so each notify call replaces the one before instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 0x11;//通知ID
	private NotificationManager noticeManager;
	private Notification.Builder noticeBuilder;
	private Context context;
	private int imgId;
	private int iconId;
	private String appName;
	
	/**
	 * Creates neither the manager nor the builder; setNotice does that.
	 */
	public UpdateNotification(Context context, int imgId, int iconId, String appName){
		this.context = context;
		this.imgId = imgId;
		this.iconId = iconId;
		this.appName = appName;
	}
	
	/**
	 * Calling this again discards everything set on the previous builder.
	 */
	public void setNotice(){
		noticeManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		noticeBuilder = new Notification.Builder(context);
	}
	
	/**
	 * 后台下载通知
	 */
	public void showProgressNotice(){
		// iconId is decoded as a bitmap for the large icon, and imgId is used directly as the
		// small icon resource.
		noticeBuilder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), iconId));
		noticeBuilder.setSmallIcon(imgId);
		noticeBuilder.setTicker("下载新版本中");
		noticeBuilder.setContentTitle("正在下载最新版本...");
		noticeBuilder.setContentText("下载进度 0%");
		noticeBuilder.setContentInfo(appName);
		noticeBuilder.setOngoing(true);
//    	第一个参数是最大进度，第二个是当前进度，最后一个参数是是否使用不定进度
		noticeBuilder.setProgress(100, 0, false);
		noticeManager.notify(NOTIFICATION_ID, noticeBuilder.getNotification());

	}
	
	/**
	 * Expects values from 0 to 100 to match the maximum of 100 set in showProgressNotice.
	 */
	public void updateProgressNotice(int progress){
		noticeBuilder.setProgress(100, progress, false);
		noticeBuilder.setContentText("下载进度" + progress + "%");
		noticeManager.notify(NOTIFICATION_ID, noticeBuilder.getNotification());
	}
	
	/**
	 * 完成下载通知
	 */
	public void showCompleteNotice(File file){
		noticeBuilder.setTicker("下载完成！");
		noticeBuilder.setContentTitle("下载完成！");
		noticeBuilder.setProgress(0, 0, false);//去掉进度条
		noticeBuilder.setOngoing(false);//设置为可以滑动消除
//    	点击通知执行的动作
		PendingIntent pendingIntent = this.getPendingIntent(file);
		noticeBuilder.setContentIntent(pendingIntent);
		noticeBuilder.setAutoCancel(true);
		noticeManager.notify(NOTIFICATION_ID, noticeBuilder.getNotification());
	}
	
	/**
	 * Clears the content text, so the progress text from a previous state does not remain.
	 */
	public void showExistsNotice(File file){
		noticeBuilder.setContentTitle("最新版本已经下载");
		noticeBuilder.setProgress(0, 0 ,false);
		noticeBuilder.setOngoing(false);
		noticeBuilder.setTicker("已经下载！");
		noticeBuilder.setContentText("");
		noticeBuilder.setContentInfo(appName);
		PendingIntent pendingIntent = this.getPendingIntent(file);
		noticeBuilder.setContentIntent(pendingIntent);
		noticeBuilder.setAutoCancel(true);
		noticeManager.notify(NOTIFICATION_ID, noticeBuilder.getNotification());
	}
	
	/**
	 * 点击通知执行需要的动作
	 */
	private PendingIntent getPendingIntent(File file){
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file),"application/vnd.android.package-archive");
		return PendingIntent.getActivity(context, 0, intent, 
				PendingIntent.FLAG_UPDATE_CURRENT);
	}
	
}
