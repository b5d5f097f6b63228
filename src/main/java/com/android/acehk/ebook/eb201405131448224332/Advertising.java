/*
 * Requests and shows one ad through an ad SDK, in one of three styles (banner, video or
 * full-screen) picked by the values read from GrobalVar. The constructor starts a timer, and its
 * task posts messages to a Handler so that ad setup and the close button run on the Handler's
 * thread. Message 1 creates the ad while none exists, and message 2 adds a close button once a
 * visible banner exists. Banner callbacks call pagefactory.ModifyforShowAd or ModifyforCloseAd to
 * adjust the page for the banner. showAdbanner is what makes a created banner visible.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.ixrilix.android.ads.AdManager;
import com.ixrilix.android.ads.api.AdBannerListener;
import com.ixrilix.android.ads.api.AdFsListener;
import com.ixrilix.android.ads.api.AdFullScreen;
import com.ixrilix.android.ads.api.AdVideo;
import com.ixrilix.android.ads.api.AdVideoListener;
import com.ixrilix.android.ads.api.AdView;

import java.util.Timer;
import java.util.TimerTask;

//广告操作类
public class Advertising implements AdBannerListener, AdFsListener, AdVideoListener{
	
	private ImageView adClose;
	private AdView adView = null;
	boolean bannerAd = false;
	private PopupWindow mPopBanner;
	private Context context;
	private PageWidget mPageW;
	BookPageFactory pagefactory;
	private RelativeLayout adviewLayout;
	private Timer timer = new Timer();
	private int tryNum = 0;
	private AdFullScreen adFs;
	private AdVideo adVideo;
	/**
	 * Static flags, so their values are shared by every instance of the class.
	 */
	static boolean videoAd = false;
	static boolean fullScreenAd = false;
	static boolean hasAdId = false;
	//默认广告是load成功的
	private static boolean mIsLoading = true;

	public Advertising(){
		
	}
	public Advertising(Context context, PageWidget mPageW, BookPageFactory pagefactory){
		this.context = context;
		this.mPageW = mPageW;
		this.pagefactory = pagefactory;
		// The first run is after 5000 ms and then every 10000 ms. A cancelled Timer cannot be
		// rescheduled, so polling never restarts for this instance.
		timer.schedule(adTask, 5000, 10000);
		tryNum = 0;
	}
	
	public void addAdView(){

		Log.i(" addAdView ", "send ad request!");
		if("1".equals(GrobalVar.getAdtype())){//有配置进入广告	
			//banner广告
			if("1".equals(GrobalVar.getAdStyle())){//是banner广告
					
					adviewLayout = new RelativeLayout(context);
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					adviewLayout.setLayoutParams(layoutParams);
					// Position 0 puts the banner at the top of its layout; any other value keeps
					// the layout's default gravity.
					if(GrobalVar.getPosition()==0){
						adviewLayout.setGravity(Gravity.TOP);
					}
					
					adView = new AdView(context, GrobalVar.getAdId(), false, false);
					adviewLayout.addView(adView, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				
					AdManager.setEnableLbs(true);// 设置启用地理位置
					AdManager.setRelateScreenRotate(context, false);// 设置横竖屏是否重新获取广告
					AdManager.setAnimation(true);// 设置广告加载及关闭，启用动画
					AdManager.setLogMode(false);// 关闭日志输出
					AdManager.setCanHardWare(false);// 是否可以使用硬件加速
					//设置广告刷新时间
					adView.setAdRefreshTime(30);
					// 接收广告监听
					adView.setAdBannerListener(this);
					adView.start();
					// The banner starts hidden; only showAdbanner makes it visible, so the close
					// button in message 2 waits for that call.
					adView.setVisibility(View.GONE); 
					// The popup is built here but only shown by showAdbanner.
					mPopBanner = new PopupWindow(adviewLayout, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

			}else if("2".equals(GrobalVar.getAdStyle())){
				adVideo = new AdVideo(context, GrobalVar.getAdId());// 初始化视频广告
				adVideo.setAdVideoListener(this);
				adVideo.start();
				
			}else if("3".equals(GrobalVar.getAdStyle())){
				adFs = new AdFullScreen(context, GrobalVar.getAdId());// 初始化全屏广告
				adFs.setAdFsListener(this);
				adFs.start(); 
				mIsLoading = true;
			}
		}
	
	}
	/**
	 * Needs both the banner and its popup, so it does nothing for the video or full-screen styles.
	 */
	public void cancelAdv(){
		if(adView!=null && mPopBanner!=null){
			adView.stop();
			mPopBanner.dismiss();
		}
	}
	
	public void cancelTimer(){
		if(timer!=null){
			timer.cancel();
			timer.purge();
		}
	}
	protected void onDestroy() {	
		cancelAdv();
		if (adFs != null) {
			adFs.stop();
		}
	
		if (adVideo != null){
			adVideo.stop();
		}
	}

	/**
	 * Handler() binds to the Looper of the thread that builds this object, so the timer's messages
	 * are handled there rather than on the timer thread.
	 */
	Handler myHandler = new Handler() {   
		public void handleMessage(Message msg) {   
			switch (msg.what) {   
				case 1:  
					// Ad setup runs only while no banner, video or full-screen ad exists, so each
					// style sets up one ad.
					if (adView == null && adVideo == null && adFs == null) {   
						addAdView();
					}
					break;  
				case 2:  
					// Checking adClose makes sure the close button is added at most once.
					if (adView != null && adView.getVisibility() == View.VISIBLE) {
						if (adClose == null ) {
							showAdClose();
						}
					}
					break;  
			}   
			super.handleMessage(msg);   
		}   
	};  

	TimerTask adTask = new TimerTask() {   
		@Override  
		public void run() { 
			Message message = new Message();   
			// A banner that exists but is still hidden also gets message 2, and message 2 then
			// does nothing.
			if (adView != null) {   
				message.what = 2;
			}else{   
				message.what = 1;   
			}
			// tryNum is checked before it is incremented. The run at 5 s sees 0, so the run at 105
			// s sees 10: the page closes the ad space, the timer stops, and that last message is
			// still sent.
			if (tryNum >= 10) {
				pagefactory.ModifyforCloseAd();
				cancelTimer();
			}
			tryNum ++;
			myHandler.sendMessage(message);  
		}   
	};  

	@Override
	public void onDisplayFullScreenAd() {
		
	}
	@Override
	public void onStartFullScreenLandPage() {}
	
	@Override
	public void onEndFullScreenLandpage() {}
	@Override
	public void onReceiveFullScreenAd() {
		
		// mIsLoading is static and is set to true in addAdView, so the full-screen ad is shown as
		// soon as it arrives.
		if (mIsLoading) {
			if (adFs != null) {
				adFs.showFs();
			}
		}
		
	}

	@Override
	public void onFailedToReceiveFullScreenAd() {
		
	}
	@Override
	public void onClickFullScreenAd() {}
	
	@Override
	public void onFinishFullScreenAd() {}
	@Override
	public void onClickVideo() {}
	
	// 请求视频广告成功后回调函数
	@Override
	public void onReceiveVideoAd() {

		if (adVideo != null) {
			adVideo.showVideo();
		}
	}
	@Override
	public void onPlayVideoAd() {
		
	}
	
	// 视频广告加载失败
	@Override
	public void onFailedToReceiveVideoAd() {
		
	}
	
	@Override
	public void onFinishVideo() {}
	
	// 播放失败时回调函数
	@Override
	public void onFailedToPlayVideoAd() {
		
	}

	/**
	 * 接收短信广告内容
	 */
	public boolean OnRecvSms(AdView view, String content) {
		return false;
	}
	/**
	 * 接收到广告数据后调用
	 */
	public void onReceiveAd(AdView view) {
		GrobalVar.setAdReceived(1);
		// The AdShowed flag makes ModifyforShowAd run only once, until the close button resets the
		// flag to 0.
		if(GrobalVar.getAdShowed()==0){
			pagefactory.ModifyforShowAd();
			GrobalVar.setAdShowed(1);
		}
		if(view != null){
			Log.i(" initAdv ", "Received Ad!");
			
		}
	}
	/**
	 * 接收失败后调用
	 */
	public void onFailedToReceiveAd(AdView view) {
		
	}
	/**
	 * 点击广告将调用
	 */
	public void onClickBanner(AdView view) {
		// The page layout is restored at once, but the banner is only stopped and dismissed 3000
		// ms later.
		GrobalVar.setAdclicked(1);
		pagefactory.ModifyforCloseAd();
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				
				cancelAdv();
			}
		}, 3000);
	}
	/**
	 * 广告刷新失败后调用
	 */
	public void onFailedToRefreshAd(AdView view) {
		
	}
	/**
	 * 广告刷新时调用
	 */
	public void onRefreshAd(AdView view) {
		
	}
	
	public void showAdClose(){
		
		// Only reached when adView is set, so adviewLayout from the banner branch is non-null when
		// the button is added to it.
		adClose = new ImageView(context); 
		adClose.setScaleType(ScaleType.FIT_XY);
		adClose.setImageResource(R.drawable.adclose);
		adClose.setOnClickListener(new  ImageView.OnClickListener(){
		
        @Override
		public void onClick(View v){ 
        	// the page gets its full height back, and keeps it when the font size changes
        	GrobalVar.setAdShowed(0);
        	pagefactory.ModifyforCloseAd();
        	cancelAdv();
        }
	    }); 
		RelativeLayout.LayoutParams adlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		adlp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,  RelativeLayout.TRUE);
		adlp.addRule(RelativeLayout.CENTER_VERTICAL,  RelativeLayout.TRUE);
		// The margin scales with screen width through integer division, e.g. 720 * 5 / 480 = 7
		// pixels, and a width of 480 gives 5.
		adlp.leftMargin = GrobalVar.getScreenWidth()*5/480;
		adviewLayout.addView(adClose, adlp); 
		
		// Stopping the timer here ends the polling once the banner has its close button.
		cancelTimer();
	}

	public void showAdbanner(){
		if (mPopBanner != null && adView != null) {
			// The popup is anchored to the page widget at its bottom-left with no offset.
			mPopBanner.showAtLocation(mPageW, Gravity.LEFT | Gravity.BOTTOM, 0, 0);
			adView.setVisibility(View.VISIBLE);
		}
	}
}
