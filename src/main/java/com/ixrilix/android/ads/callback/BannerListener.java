/*
 * Callbacks fired when a banner ad loads, fails to load, or is pressed.
 */
package com.ixrilix.android.ads.callback;

/**
 *此接口负责banner广告的监听处理。
 */
public interface BannerListener{
	public void onBannerReceived();
	public void onBannerFailedToReceiveAd();
	public void onClickBanner();
}
