/*
 * Shows the help layout as a dialog and closes it when a touch is lifted.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

/**
 * 阅读帮助浮层，轻触任意处关闭；Read 把它设为不可用返回键取消。
 */
public class Readhelp extends Dialog {

	public Readhelp(Context context, int theme) {
		super(context, theme);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.readhelp);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			dismiss();
		}
		// Consumes every touch, so nothing under the overlay receives it.
		return true;
	}
}
