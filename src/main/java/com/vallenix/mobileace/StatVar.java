/*
 * Holds in static fields every value AceStat sends in a report, so the values last set by any
 * AceStat instance are shared by all report tasks in the process. AceStat's setStatisticsInfo
 * fills the device, app, network and category fields, and appPayReport fills the payment fields.
 * postReport reads them all on a worker thread, and nothing here synchronizes those reads and
 * writes.
 */
package com.vallenix.mobileace;

public class StatVar {

	/**
	 * Values callers pass as payedChannel to appPayReport; postReport sends the plain number as
	 * paychannel.
	 */
	public static final int MM_PAY_CHANNEL = 1;// 计费渠道:移动
	public static final int UNICOM_PAY_CHANNEL = 2;// 计费渠道：联通
	public static final int TELECOM_PAY_CHANNEL = 3;// 计费渠道：电信
	public static final int ALI_PAY_CHANNEL = 4;  //支付宝
	public static final int UNION_PAY_CHANNEL = 5;  //银联

	// 一级分类,二级分类,三级分类
	private static int firstTypeId;
	/**
	 * AceStat sets the three category ids to 1, 0 and 0, and they are sent as firTypeId, secTypeId
	 * and thrTypeId.
	 */
	private static int secondTypeId;
	private static int thirdTypeId;

	/**
	 * Copied from the "used" preference when an AceStat is built: 1 until the first report with
	 * status 200, then 0.
	 */
	private static int isFirstUsed;

	/**
	 * Taken from TelephonyManager.getDeviceId, which can return null when no device id is
	 * available.
	 */
	private static String deviceId; // 设备唯一标识
	private static String simCountryIso;
	private static String simOperatorName;
	private static String simSerialNumber;
	private static String networkOperatorName;
	private static String networkType;
	private static String networkName;

	private static String appId;
	private static String appName;
	private static String channelId;
	private static String appVer;

	/**
	 * AceStat sets this to "", but postReport sends its own empty locinfo and never calls
	 * getLocInfo.
	 */
	private static String locInfo;
	private static String androidVer;
	private static String phoneVer;

	/**
	 * The payment fields stay 0 until appPayReport runs. AceStat only ever passes 1 to setPayed,
	 * so after one payment every later report in the process carries payed=1.
	 */
	private static int payed = 0;
	private static int paychannel = 0;
	private static double cost = 0;

	public static String getDeviceId() {
		return deviceId;
	}

	public static void setDeviceId(String dId) {
		deviceId = dId;
	}

	public static int getPayed() {
		return payed;
	}

	public static void setPayed(int payed) {
		StatVar.payed = payed;
	}

	public static String getNetworkOperatorName() {
		return networkOperatorName;
	}

	public static void setNetworkOperatorName(String netOperatorName) {
		StatVar.networkOperatorName = netOperatorName;
	}

	public static String getNetworkType() {
		return networkType;
	}

	public static void setNetworkType(String netType) {
		StatVar.networkType = netType;
	}

	public static String getNetworkName() {
		return networkName;
	}

	public static void setNetworkName(String netName) {
		StatVar.networkName = netName;
	}

	public static String getSimCountryISO() {
		return simCountryIso;
	}

	public static void setSimCountryISO(String simCountryIso) {
		StatVar.simCountryIso = simCountryIso;
	}

	public static String getSimOperatorName() {
		return simOperatorName;
	}

	public static void setSimOperatorName(String simOperaName) {
		StatVar.simOperatorName = simOperaName;
	}

	public static String getSimSerialNumber() {
		return simSerialNumber;
	}

	public static void setSimSerialNumber(String simSerialNum) {
		StatVar.simSerialNumber = simSerialNum;
	}

	public static String getAppId() {
		return appId;
	}

	public static void setAppId(String appId) {
		StatVar.appId = appId;
	}

	public static String getAppVer() {
		return appVer;
	}

	public static void setAppVer(String appVer) {
		StatVar.appVer = appVer;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static void setChannelId(String channelId) {
		StatVar.channelId = channelId;
	}

	public static int getPaychannel() {
		return paychannel;
	}

	public static void setPaychannel(int paychannel) {
		StatVar.paychannel = paychannel;
	}

	public static double getCost() {
		return cost;
	}

	public static void setCost(double cost) {
		StatVar.cost = cost;
	}

	public static String getLocInfo() {
		return locInfo;
	}

	public static void setLocInfo(String locinfo) {
		StatVar.locInfo = locinfo;
	}

	public static String getAndroidVer() {
		return androidVer;
	}

	public static void setAndroidVer(String androidVer) {
		StatVar.androidVer = androidVer;
	}

	public static String getPhoneVer() {
		return phoneVer;
	}

	public static void setPhoneVer(String phoneVer) {
		StatVar.phoneVer = phoneVer;
	}

	public static String getAppName() {
		return appName;
	}

	public static void setAppName(String appName) {
		StatVar.appName = appName;
	}

	/**
	 * Despite the boolean-style name, returns the int flag, 1 or 0, as read from preferences.
	 */
	public static int isFirstUsed() {
		return isFirstUsed;
	}

	public static void setFirstUsed(int isFirstUsed) {
		StatVar.isFirstUsed = isFirstUsed;
	}

	public static int getFirstTypeId() {
		return firstTypeId;
	}

	public static void setFirstTypeId(int firstTypeId) {
		StatVar.firstTypeId = firstTypeId;
	}

	public static int getSecondTypeId() {
		return secondTypeId;
	}

	public static void setSecondTypeId(int secondTypeId) {
		StatVar.secondTypeId = secondTypeId;
	}

	public static int getThirdTypeId() {
		return thirdTypeId;
	}

	public static void setThirdTypeId(int thirdTypeId) {
		StatVar.thirdTypeId = thirdTypeId;
	}
}
