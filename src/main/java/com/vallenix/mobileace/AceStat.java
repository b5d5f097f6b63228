/*
 * Collects app, device, SIM and network details once when an AceStat is built and stores them in
 * the static StatVar holder. Each report then posts those values as a UTF-8 form to one of three
 * endpoints (start, pay, quit) on a background AsyncTask. The constructor must run before any
 * report, because postReport reads every value from StatVar rather than from the instance. A
 * "used" flag in the "config_info" preferences starts at 1 and is set to 0 after a report returns
 * HTTP 200, so AceStat instances built afterwards report firActive as 0.
 */
package com.vallenix.mobileace;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class AceStat {

	private static final String TAG = "AceStat";

	private static final String HOME = "https://channel.stats.example"; // 后台地址

	private static final String URL_START = HOME
			+ "/ace/channelStart.action?"; // 统一的启动上报地址
	private static final String URL_BILL = HOME + "/ace/channelPay.action?"; // 统一的计费上报地址
	private static final String URL_STOP = HOME + "/ace/channelQuit.action?"; // 统一的停止上报地址

	private Context context;
	
	/**
	 * Written by postReport on the worker thread and read by onPostExecute on the main thread; it
	 * is shared by every task this instance starts.
	 */
	private int statusCode = 0;
	private TelephonyManager telephonyManager;
	private PackageManager packageManager;
	private PackageInfo packageInfo;
	private ApplicationInfo applicationInfo;
	
	private String appName = "";
	private String appId = "";
	private String appVersion = "";
	private String NetworkName = "";
	private String NetworkType = "";
	private String channelId = "";
	
	// 一级分类,二级分类,三级分类
	private int firstTypeId = 1;
	private int secondTypeId = 0;
	private int thirdTypeId = 0;

	/**
	 * setStatisticsInfo works only from the parameter, so it can run before the field is set; the
	 * stored context is used later by the report task for the first-use flag.
	 */
	public AceStat(Context context) {
		setStatisticsInfo(context);
		this.context = context;
	}

	/**
	 * Fills appName, appVersion and appId from this package's PackageInfo. If the lookup fails,
	 * the fields not yet assigned keep their "" defaults.
	 */
	private void getAppInfo(Context context) {
		try {
			packageManager = context.getPackageManager();
			packageInfo = packageManager.getPackageInfo(
					context.getPackageName(), 0);
			applicationInfo = packageInfo.applicationInfo;
			appName = applicationInfo.loadLabel(packageManager)
					.toString();

			try {
				// The label is escaped here, and UrlEncodedFormEntity escapes the whole form
				// again, so the server receives the name encoded twice.
				appName = URLEncoder.encode(appName, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			appVersion = packageInfo.versionName;
			appId = applicationInfo.packageName;
			// Keeps only the text after the last dot; for example "com.example.game" becomes
			// "game". With no dot, lastIndexOf gives -1 and the whole name is kept.
			appId = appId.substring(appId.lastIndexOf(".")+1, appId.length());
		
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sets NetworkType to "0" for mobile, "1" for Wi-Fi and "unknow" otherwise. NetworkName
	 * becomes the subtype number, an underscore and the constant name; for example, subtype 13 on
	 * mobile gives "13_NETWORK_TYPE_LTE". Only an available, connected network changes them, so
	 * otherwise both stay "". Exceptions are printed and swallowed.
	 */
	private void getNetInfo(Context context) {
		ConnectivityManager connMgr = null;
		try {
			connMgr = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo netInfo = connMgr.getActiveNetworkInfo();

			if (connMgr != null) {
				netInfo = connMgr.getActiveNetworkInfo();
				// 实例化一个NetworkInfo对象
				if (netInfo != null && netInfo.isAvailable()) {

					// 网络类怎可能为CONNECTED当且仅当此时我们可以向互联网传输数据
					if (netInfo.getState() == NetworkInfo.State.CONNECTED) {
						int isubtype = netInfo.getSubtype();
						String mSubtype = isubtype + "_";
						switch (netInfo.getType()) {
						case ConnectivityManager.TYPE_MOBILE:
							NetworkType = "0";
							switch (netInfo.getSubtype()) {
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_HSPAP";
								break;
							case TelephonyManager.NETWORK_TYPE_EHRPD:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_EHRPD";
								break;
							case TelephonyManager.NETWORK_TYPE_LTE:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_LTE";
								break;
							case TelephonyManager.NETWORK_TYPE_IDEN:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_IDEN";
								break;
							case TelephonyManager.NETWORK_TYPE_HSPA:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_HSPA";
								break;
							case TelephonyManager.NETWORK_TYPE_HSUPA:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_HSUPA";
								break;
							case TelephonyManager.NETWORK_TYPE_HSDPA:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_HSDPA";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_EVDO_0";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_EVDO_A";
								break;
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_EVDO_B";
								break;
							case TelephonyManager.NETWORK_TYPE_UMTS:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_UMTS";
								break;
							case TelephonyManager.NETWORK_TYPE_CDMA:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_CDMA";
								break;
							case TelephonyManager.NETWORK_TYPE_1xRTT:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_1xRTT";
								break;
							case TelephonyManager.NETWORK_TYPE_EDGE:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_EDGE";
								break;
							case TelephonyManager.NETWORK_TYPE_GPRS:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_GPRS";
								break;
							case TelephonyManager.NETWORK_TYPE_UNKNOWN:
								NetworkName = mSubtype
										+ "NETWORK_TYPE_UNKNOWN";
								break;

							// Subtypes not listed above give "unknow" with no number prefix.
							default:
								NetworkName = "unknow";
								break;
							}
							break;

						case ConnectivityManager.TYPE_WIFI:
							NetworkType = "1";
							NetworkName = "WIFI";
							break;
						default:
							NetworkType = "unknow";
							NetworkName = "unknow";
							break;
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取设备相关信息
	 * 
	 * @param context
	 */
	private void setStatisticsInfo(Context context) {
		// The network, app and channel lookups must finish before the StatVar setters, because
		// those setters copy the instance fields at this moment. Changes made to the fields
		// afterwards never reach StatVar.
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);

		getNetInfo(context);
		getAppInfo(context);
		getChannelId(context);

		StatVar.setDeviceId(telephonyManager.getDeviceId());// 设备唯一标识
		StatVar.setAndroidVer(Build.VERSION.RELEASE + "_" + Build.VERSION.SDK_INT);
		StatVar.setPhoneVer(Build.MODEL); // 机型
		// Location is always blank, and postReport sends its own "" for locinfo without reading
		// this value.
		StatVar.setLocInfo("");

		StatVar.setSimCountryISO(telephonyManager.getSimCountryIso());
		StatVar.setSimOperatorName(telephonyManager.getSimOperatorName());
		StatVar.setSimSerialNumber(telephonyManager.getSimSerialNumber());

		StatVar.setNetworkOperatorName(telephonyManager.getNetworkOperatorName());
		StatVar.setNetworkType(NetworkType);
		StatVar.setNetworkName(NetworkName);

		StatVar.setAppId(appId);
		StatVar.setAppName(appName);
		StatVar.setChannelId(channelId);
		StatVar.setAppVer(appVersion);

		StatVar.setFirstTypeId(firstTypeId);
		StatVar.setSecondTypeId(secondTypeId);
		StatVar.setThirdTypeId(thirdTypeId);

		// The flag is read once here, so every report from this instance carries the same
		// firActive, even after setUsedStatus clears the stored flag.
		StatVar.setFirstUsed(isFirstUsed(context));
	}
	
	
	/**
	 * Reads the channel from the appchannel.xml asset. A missing asset, a parse error or a null
	 * result all leave channelId as "". The value is also stored in the field, which is what
	 * setStatisticsInfo copies.
	 */
	private String getChannelId(Context context) {
		channelId = "";
		try {

			InputStream is = context.getAssets().open("appchannel.xml");

			if (is != null) {
				try {
					channelId = getAppChannel(is);

					if (channelId == null) {
						channelId = "";
					}
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}
			}

		} catch (IOException e1) {
			e1.printStackTrace();
		}

		return channelId;
	}

	/**
	 * Walks the pull-parser events and takes the text of each channel element, so with several
	 * channel elements the last one wins, and with none the result is "". The stream is closed
	 * once the document end is reached.
	 */
	public String getAppChannel(InputStream xml) throws XmlPullParserException,
			IOException {
		String strAppChannel = "";

		XmlPullParser parser = Xml.newPullParser(); // 由android.util.Xml创建一个XmlPullParser实例
		parser.setInput(xml, "UTF-8"); // 设置输入流 并指明编码方式
		int eventType = parser.getEventType(); // 产生第一个事件
		String eventName = parser.getName(); // 得到当前的标签名字，如果没有即为null

		while (eventType != XmlPullParser.END_DOCUMENT) {
			switch (eventType) {
			case XmlPullParser.START_DOCUMENT: // 判断当前事件是否为文档开始事件
				break;
			case XmlPullParser.START_TAG: // 判断当前事件是否为标签元素开始事件
				eventName = parser.getName();

				if ("channel".equals(eventName)) {
					// nextText leaves the parser on the matching END_TAG, so the following next()
					// steps past the element.
					strAppChannel = parser.nextText();
				}
				break;
			case XmlPullParser.END_TAG: // 判断当前事件是否为标签元素结束事件

				break;
			}
			eventType = parser.next(); // 进入下一个元素
		}
		xml.close();

		return strAppChannel;
	}

	/**
	 * 计费上报
	 * 
	 * @param payedChannel
	 *            计费方式，详见常量定义
	 * @param cost
	 *            金额 比如1.00元
	 */
	public void appPayReport(int payedChannel, double cost) {
		// The payment values are set before the task starts, because the task reads them from
		// StatVar on the worker thread. Nothing here resets them, so later start and stop reports
		// in the same process still carry payed=1 and this cost.
		StatVar.setCost(cost);
		StatVar.setPaychannel(payedChannel);
		StatVar.setPayed(1);
		new StatisticReportTask().execute(URL_BILL);
	}

	/**
	 * 启动上报
	 */
	public void appOnlineReport(Context context) {
		// Sends the current StatVar values to the start endpoint; the payment fields hold whatever
		// the last appPayReport set, or 0 if none ran.
		new StatisticReportTask().execute(URL_START);
	}

	/**
	 * 停止上报
	 */
	public void appOfflineReport() {
		// Same request as the other reports; only the endpoint differs.
		new StatisticReportTask().execute(URL_STOP);
	}

	/**
	 * 获取config_info里的标志位，判断是否是第一次使用
	 * 
	 * @param context
	 * @return
	 */
	private int isFirstUsed(Context context) {
		// Returns 1 until setUsedStatus writes 0, since 1 is also the default when the key is
		// absent.
		int flag = 1;
		SharedPreferences usedInfo = context.getSharedPreferences(
				"config_info", Context.MODE_PRIVATE);
		flag = usedInfo.getInt("used", 1);
		return flag;
	}

	/**
	 * 设置config_info里的标志位
	 * 
	 * @param context
	 */

	private void setUsedStatus(Context context) {
		SharedPreferences usedInfo = context.getSharedPreferences(
				"config_info", Context.MODE_PRIVATE);
		// commit writes synchronously and runs here from onPostExecute on the main thread.
		usedInfo.edit().putInt("used", 0).commit();
	}

	/**
	 * Each execute posts one report. doInBackground runs postReport off the main thread, and
	 * onPostExecute logs the body and clears the first-use flag when the status was 200.
	 */
	private class StatisticReportTask extends AsyncTask<String, Void, String> {
		 
		@Override
		protected void onPostExecute(String result) {
			// Only HTTP 200 clears the flag; any other code is just logged.
			if (statusCode != HttpStatus.SC_OK) {
				Log.i(TAG, "result:" + result);
			} else {
				if (isFirstUsed(context) == 1) {
					setUsedStatus(context);
				}
				
				Log.i(TAG, "result:" + result);
			}
		}
		

		@Override
		protected String doInBackground(String... urls) {
			// Exceptions thrown by postReport outside its inner try, such as from building the
			// HttpPost, land here and return a fixed message instead of a body.
			String response = "";
			try {
				response = postReport(urls[0]);
			} catch (Exception e) {
				e.printStackTrace();
				response = "Unable to retrieve web page. URL may be invalid.";
			}
			return response;
		}

		/**
		 * Builds 21 form fields from StatVar and posts them with 5-second connect and read
		 * timeouts. It records the status code and returns the body, or "Fail: " plus the message
		 * if the request fails. The abort in finally releases the connection in both cases.
		 */
		private String postReport(String uriAPI) throws Exception {
			String result = null;
			HttpPost httpRequest = new HttpPost(uriAPI);

			int timeoutConnection = 5000;
			int timeoutSocket = 5000;

			HttpParams httpParameters = new BasicHttpParams();
			List<NameValuePair> params = new ArrayList<NameValuePair>();

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

			params.add(new BasicNameValuePair("appId", StatVar.getAppId()));
			params.add(new BasicNameValuePair("channelId", StatVar
					.getChannelId()));
			params.add(new BasicNameValuePair("appName", StatVar.getAppName()));
			params.add(new BasicNameValuePair("appVer", StatVar.getAppVer()));
			// 1 until a report from an earlier AceStat instance received HTTP 200, 0 after that.
			params.add(new BasicNameValuePair("firActive", String
					.valueOf(StatVar.isFirstUsed())));
			params.add(new BasicNameValuePair("firTypeId", String
					.valueOf(StatVar.getFirstTypeId())));
			params.add(new BasicNameValuePair("secTypeId", String
					.valueOf(StatVar.getSecondTypeId())));
			params.add(new BasicNameValuePair("thrTypeId", String
					.valueOf(StatVar.getThirdTypeId())));
			params.add(new BasicNameValuePair("DeviceId", StatVar.getDeviceId()));
			params.add(new BasicNameValuePair("locinfo", ""));
			params.add(new BasicNameValuePair("androidVer", StatVar
					.getAndroidVer()));
			params.add(new BasicNameValuePair("phoneVer", StatVar.getPhoneVer()));
			params.add(new BasicNameValuePair("NetworkOperatorName", StatVar
					.getNetworkOperatorName()));
			params.add(new BasicNameValuePair("NetworkType", StatVar
					.getNetworkType()));
			params.add(new BasicNameValuePair("NetworkName", StatVar
					.getNetworkName()));
			params.add(new BasicNameValuePair("SimCountryIso", StatVar
					.getSimCountryISO()));
			params.add(new BasicNameValuePair("SimOperatorName", StatVar
					.getSimOperatorName()));
			params.add(new BasicNameValuePair("SimSerialNumber", StatVar
					.getSimSerialNumber()));

			params.add(new BasicNameValuePair("payed", Integer.toString(StatVar
					.getPayed())));
			params.add(new BasicNameValuePair("paychannel", Integer
					.toString(StatVar.getPaychannel())));
			// Double.toString renders a cost of 1.00 as "1.0".
			params.add(new BasicNameValuePair("cost", Double.toString(StatVar
					.getCost())));

			try {
				httpRequest.setHeader("User-Agent", "Mozilla/4.5");
				httpRequest.setEntity(new UrlEncodedFormEntity(params,
						HTTP.UTF_8));

				DefaultHttpClient httpClient = new DefaultHttpClient(
						httpParameters);
				HttpResponse httpResponse = httpClient.execute(httpRequest);

				// Set only after a response arrives, so a request that throws leaves the previous
				// value in place.
				statusCode = httpResponse.getStatusLine().getStatusCode();
				result = retrieveInputStream(httpResponse.getEntity());

			} catch (Exception e) {
				Log.e(TAG, e.toString());
				result = "Fail: " + e.getMessage();
			} finally {
				httpRequest.abort();
			}
			return result;
		}

		/**
		 * 把返回内容转为字符串
		 * 
		 * @param httpEntity
		 * @return String
		 */
		protected String retrieveInputStream(HttpEntity httpEntity) {

			// getContentLength returns -1 when the length is unknown, so the buffer falls back to
			// 10000 chars. A declared length of 0 makes the first read return 0, giving an empty
			// body.
			int length = (int) httpEntity.getContentLength();
			if (length < 0)
				length = 10000;
			StringBuffer stringBuffer = new StringBuffer(length);
			try {
				InputStreamReader inputStreamReader = new InputStreamReader(
						httpEntity.getContent(), HTTP.UTF_8);
				char buffer[] = new char[length];
				int count;
				// Reads until read returns -1 or 0. Encoding, state and IO errors are logged, and
				// whatever was read so far is returned.
				while ((count = inputStreamReader.read(buffer, 0, length)) > 0)
					stringBuffer.append(buffer, 0, count);
			} catch (UnsupportedEncodingException e) {
				Log.e(TAG, e.toString());
			} catch (IllegalStateException e) {
				Log.e(TAG, e.toString());
			} catch (IOException e) {
				Log.e(TAG, e.toString());
			}
			return stringBuffer.toString();
		}
	}

}
