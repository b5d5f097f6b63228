package com.android.acehk.ebook.eb201405131448224332;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.vallenix.update.UpdateNotification;
import com.vallenix.update.UpdateUtils;

public class Cover extends Activity {
	private Intent it;
	private Button btnStart;
	private Button btnStart2;
	private Button btnIndex;
	private ProgressDialog mpDialog;
	private SharedPreferences sp;
	private boolean isInit = false;
	protected ProgressDialog mDialog = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	    
		setContentView(R.layout.singlecover);
		sp = this.getSharedPreferences("ebConfig", MODE_PRIVATE);
		isInit = sp.getBoolean("isInit", false);
		// Restores the charset that IndexParser.loadfile saved; "UTF-16BE" applies only until
		// loadfile has stored one.
		String strCharsetName = sp.getString("CharsetName", "UTF-16BE");
		GrobalVar.setCharsetName(strCharsetName);
		// 广告配置
		GrobalVar.setAdtype(getString(R.string.adtype));
		GrobalVar.setAdStyle(getString(R.string.adstyle));
		GrobalVar.setAdId(getString(R.string.adid));
		// The dialog is shown after execute yet is up before the result arrives, because
		// onPostExecute runs on this same main thread only after onCreate returns.
		if(!isInit){
			new AsyncSetApprove().execute("");
			showProgressDialog("正在初始化,请您稍候...");
		}
		

		// 设置描述内容
		TextView introduct = (TextView) findViewById(R.id.introduct);
		String discription =  getString(R.string.discription);
		// fitLen caps the description on narrow screens: width up to 320 gives 48 characters, 321
		// to 480 gives 86, wider gives 0 (no cap). Example: width 320, a 120-character text and
		// screen size 5.5 (not above 5.5) show the first 48 characters plus an ellipsis; a screen
		// size above 5.5 shows up to 500 instead.
		int fitLen = 0;
		if(GrobalVar.getScreenWidth() <= 320){
			fitLen = 48;
		}
		if(GrobalVar.getScreenWidth() <= 480 && GrobalVar.getScreenWidth() > 320 ){
			fitLen = 86;
		}
		int disLen = discription.length();
		if(fitLen > 0 && disLen > fitLen){
			if(GrobalVar.getScreenSize() > 5.5f){
				if(disLen > 500){
					introduct.setText(discription.subSequence(0, 500) + "……");
				}else{
					introduct.setText(discription);
				}
			}else{
				String tstr = discription.subSequence(0, fitLen)  + "……";
				introduct.setText(tstr);
			}
			
		}else {
			introduct.setText(discription);
		}
		TextView bookName = (TextView) findViewById(R.id.bookName);
		GrobalVar.setIndexName(bookName.getText().toString());
		btnStart = (Button) findViewById(R.id.btn_start_reading);
		btnStart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 开始阅读
				it = new Intent();
				it.setClass(Cover.this, Read.class);
				startActivity(it);
			}
		});
		// Posting to the button defers the measurement until the view is attached and laid out,
		// when the visible frame is known.
		btnStart.post(new Calculater());

		btnStart2 = (Button) findViewById(R.id.btn_start_reading2);
		btnStart2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 开始阅读
				it = new Intent();
				it.setClass(Cover.this, Read.class);
				startActivity(it);
			}
		});
		
		 btnIndex = (Button) findViewById(R.id.btn_index);
		btnIndex.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// 打开目录
				it = new Intent();
				it.setClass(Cover.this, bookIndex.class);
				startActivity(it);
			}
		});
		// Defaults to true, so on first launch only the second start button shows until
		// AsyncSetApprove reports whether an index exists.
		boolean noIndex = sp.getBoolean("noIndex", true);
		GrobalVar.setNoIndex(noIndex);
		if(noIndex){
			btnStart.setVisibility(View.GONE);
			btnStart2.setVisibility(View.VISIBLE);
			btnIndex.setVisibility(View.GONE);
		}
		checkUpdate();
	}
	
	/**
	 * The notification is prepared only on API 14 and up; older devices pass null to
	 * checkServiceVersion.
	 */
	private void checkUpdate(){
		UpdateNotification notice = new UpdateNotification(this,R.drawable.notification,R.drawable.icon,getString(R.string.app_name));
	    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH){
	    	notice.setNotice();
			UpdateUtils.checkServiceVersion(this,notice);
	    } else {
			UpdateUtils.checkServiceVersion(this,null);
	    }
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			// 系统菜单
			it = new Intent();
			it.setClass(Cover.this, copyright.class);
			startActivity(it);
		}
		return super.onKeyUp(keyCode, event);
	}

	protected void onResume() {
		super.onResume();

	}

	private class AsyncSetApprove extends AsyncTask<String, Integer, String> {
		@Override
		protected String doInBackground(String... params) {
			IndexParser ip = new IndexParser(Cover.this);
			ip.loadfile();
			// The indexstyle resource picks the scan: "0" matches chapter headings by pattern,
			// anything else takes lines marked with "####".
			if(getString(R.string.indexstyle).equals("0")){
				return ip.IndexSearch();
			}
			return ip.buildIndex_new();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// Set whatever the result, so the build does not run again on a later launch.
			sp.edit().putBoolean("isInit", true).commit();
			// Any result other than "1" (no entries, or "2" from a failed insert) keeps the single
			// start button and hides the index.
			if (result.equals("1")) {
				btnStart.setVisibility(View.VISIBLE);
				btnStart2.setVisibility(View.GONE);
				btnIndex.setVisibility(View.VISIBLE);
			} else {
				btnStart.setVisibility(View.GONE);
				btnStart2.setVisibility(View.VISIBLE);
				btnIndex.setVisibility(View.GONE);
			}
		}

	}
 

	/**
	 * 显示进度对话框
	 * @param msg
	 *            要提示的内容
	 */
	public void showProgressDialog(String msg) {
		mpDialog = new ProgressDialog(this);
		mpDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mpDialog.setMessage(msg);
		mpDialog.setIndeterminate(false);
		mpDialog.setCancelable(true);
		mpDialog.show();
	}

	/**
	 * 
	 * 关闭对话框
	 */
	public void closeProgressDialog() {
		if (mpDialog != null) {
			mpDialog.dismiss();
		}
	}

	class Calculater implements Runnable {
		public void run() {
			Rect rect = new Rect();
			Window window = getWindow();
			window.getDecorView().getWindowVisibleDisplayFrame(rect);
			// The top of the visible frame is the height the status bar takes; it replaces
			// GrobalVar's default of 24.
			int statusBarHeight = rect.top;
			GrobalVar.setStatusBarHigh(statusBarHeight);
		}

	}
	
	 
}
