/*
 * Holds process-wide settings and counters as static fields with no instances, so every screen
 * shares one copy. Cover fills in the charset, ad settings, book title, the no-index flag and the
 * status bar height. IndexParser sets the charset and clears the no-index flag when it stores an
 * entry, and IndexAdapter reads the screen width and loginTag. Nothing here is saved, so a new
 * process starts from these defaults, which is why Cover reloads the charset and no-index flag
 * from the "ebConfig" preferences.
 */
package com.android.acehk.ebook.eb201405131448224332;

import java.util.ArrayList;
import java.util.List;

public class GrobalVar {
	/**
	 * Several fields are public as well as having accessors, so writes through either path change
	 * the same value.
	 */
	public static String appGuid;
	public static String adtype;
	public static String adStyle;
	public static String url;
	public static int height;
	public static int position;
	public static int hasAd = 1;
	public static int delayTime = 10;
	public static String adname;
	public static String adId;
	/**
	 * IndexAdapter highlights the list row whose position equals this value; the default 0 marks
	 * the first row.
	 */
	private static int loginTag = 0;
	
	private static boolean isHelp = true;// 是否是点击系统菜单
	/**
	 * Defaults used until a setter runs; Cover sizes the description by screenWidth and
	 * screenSize, and IndexAdapter derives its title length from screenWidth.
	 */
	private static int screenWidth = 480;
	private static int screenheight = 800;
	private static float screenSize = 5.5f;
	private static String indexName = "";
	/**
	 * True means no index entries exist; IndexParser sets it false as soon as it stores the first
	 * one.
	 */
	private static boolean noIndex = true;
	/**
	 * Cover overwrites this at startup with the saved charset or "UTF-16BE", so "gb2312" holds
	 * only before that runs.
	 */
	private static String strCharsetName = "gb2312";
	/**
	 * Status bar height in pixels, replaced by Cover's Calculater once the window is laid out.
	 */
	private static int mStatusBarHigh = 24;
	private static int mPayStatus = 0;//付费状态,0未支付，1已支付
	
	public static int mPrice = 1;
	public static int mPayItem = 2;
	public static int mCurItem = 0;
	public static int initSucces = 0; //初始化广告时间段状态
	public static List<TimeRange> timeRanges  = new ArrayList<TimeRange>(); //广告的展示时间段

	private static int adclicked = 0;
	private static int adReceived = 0;
	private static int adShowed = 0;


	public static int getAdReceived() {
		return adReceived;
	}

	public static void setAdReceived(int adReceived) {
		GrobalVar.adReceived = adReceived;
	}

	public static int getAdShowed() {
		return adShowed;
	}

	public static void setAdShowed(int adShowed) {
		GrobalVar.adShowed = adShowed;
	}

	public static int getAdclicked() {
		return adclicked;
	}

	public static void setAdclicked(int adclicked) {
		GrobalVar.adclicked = adclicked;
	}

	public static String getAppGuid() {
		return appGuid;
	}

	public static void setAppGuid(String appGuid) {
		GrobalVar.appGuid = appGuid;
	}

	public static String getAdtype() {
		return adtype;
	}

	public static void setAdtype(String adtype) {
		GrobalVar.adtype = adtype;
	}

	public static String getAdStyle() {
		return adStyle;
	}

	public static void setAdStyle(String adStyle) {
		GrobalVar.adStyle = adStyle;
	}

	public static String getUrl() {
		return url;
	}

	public static void setUrl(String url) {
		GrobalVar.url = url;
	}

	public static int getHeight() {
		return height;
	}

	public static void setHeight(int height) {
		GrobalVar.height = height;
	}

	public static int getPosition() {
		return position;
	}

	public static void setPosition(int position) {
		GrobalVar.position = position;
	}

	public static int getHasAd() {
		return hasAd;
	}

	public static void setHasAd(int hasAd) {
		GrobalVar.hasAd = hasAd;
	}

	public static int getDelayTime() {
		return delayTime;
	}

	public static void setDelayTime(int delayTime) {
		GrobalVar.delayTime = delayTime;
	}

	public static String getAdname() {
		return adname;
	}

	public static void setAdname(String adname) {
		GrobalVar.adname = adname;
	}

	public static String getAdId() {
		return adId;
	}

	public static void setAdId(String adId) {
		GrobalVar.adId = adId;
	}

	public static List<TimeRange> getTimeRanges() {
		return timeRanges;
	}

	public static void setTimeRanges(List<TimeRange> timeRanges) {
		GrobalVar.timeRanges = timeRanges;
	}

	public static void setLoginTag(int value) {
		loginTag = value;
	}

	public static int getLoginTag() {
		return loginTag;
	}
	
	public static void setIsHelp(boolean value) {
		isHelp = value;
	}

	public static boolean getIsHelp() {
		return isHelp;
	}
	
	public static void setScreenWidth(int value) {
		screenWidth = value;
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static void setScreenheight(int value) {
		screenheight = value;
	}

	public static int getScreenheight() {
		return screenheight;
	}
	
	
	public static float getScreenSize() {
		return screenSize;
	}

	public static void setScreenSize(float screenSize) {
		GrobalVar.screenSize = screenSize;
	}
	
	public static void setIndexName(String value) {
		indexName = value;
	}

	public static String getIndexName() {
		return indexName;
	}
	public static void setNoIndex(boolean value) {
		noIndex = value;
	}

	public static boolean getNoIndex() {
		return noIndex;
	}
	
	public static void setCharsetName(String value) {
		strCharsetName = value;
	}

	public static String getCharsetName() {
		return strCharsetName;
	}
	
	public static void setPayStatus(int value) {
		mPayStatus = value;
	}

	public static int getPayStatus() {
		return mPayStatus;
	}
	
	public static void setStatusBarHigh(int value) {
		mStatusBarHigh = value;
	}

	public static int getStatusBarHigh() {
		return mStatusBarHigh;
	}

}
