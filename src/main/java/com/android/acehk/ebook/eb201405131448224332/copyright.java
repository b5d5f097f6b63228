package com.android.acehk.ebook.eb201405131448224332;

import android.app.Activity;
import android.os.Bundle;

/**
 * 版权说明页，按返回键关闭。
 */
public class copyright extends Activity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This page keeps no state, so it needs nothing saved when recreated.
		setContentView(R.layout.copyright);
	}
}
