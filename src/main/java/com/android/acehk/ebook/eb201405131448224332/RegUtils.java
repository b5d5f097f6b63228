package com.android.acehk.ebook.eb201405131448224332;

import android.content.Context;
import android.util.Log;

import com.vallenix.mobileace.StatVar;

import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Asks the share server whether this device's share key is registered: the server serves
 * getShare/KEY.htm only for a registered key. The key is Read's: the hex MD5 of "deviceId&appId".
 */
public class RegUtils {
	private static final String SHARE_PAGE_URL = "http://www.bookshare.example/getShare/";

	/**
	 * The request runs on a worker thread that the caller (the UI thread) waits for at most 3
	 * seconds; no answer in time counts as not registered.
	 */
	public static boolean getRegSatus(Context context) {
		// An array lets the worker thread hand its result back to this method.
		final boolean[] registered = new boolean[1];
		Thread query = new Thread() {
			@Override
			public void run() {
				try {
					byte[] md5 = MessageDigest.getInstance("MD5").digest(
							(StatVar.getDeviceId() + "&" + StatVar.getAppId()).getBytes("UTF-8"));
					// %032x keeps leading zeros, so the key is always 32 hex digits.
					String key = String.format("%032x", new BigInteger(1, md5));
					HttpURLConnection conn = (HttpURLConnection) new URL(SHARE_PAGE_URL + key + ".htm").openConnection();
					conn.setConnectTimeout(3000);
					conn.setReadTimeout(3000);
					// Only status 200 counts; any other status or an error leaves false.
					registered[0] = conn.getResponseCode() == HttpURLConnection.HTTP_OK;
					conn.disconnect();
				} catch (Exception e) {
					Log.e("RegUtils", "share status unknown", e);
				}
			}
		};
		query.start();
		try {
			// An answer that arrives after 3 seconds is not waited for.
			query.join(3000);
		} catch (InterruptedException e) {
			// The interrupt flag is restored for the caller.
			Thread.currentThread().interrupt();
		}
		return registered[0];
	}
}
