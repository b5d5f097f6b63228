/*
 * Shows markList as a two-line list; each entry's map uses the keys "word" and "time", which the
 * adapter binds to the platform's text1 and text2 views.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 书签列表对话框：列出书签文字和时间，选中一条后通过 Read.mHandler（what 0，arg1 为偏移）跳转过去。
 */
public class MarkDialog extends Dialog {
	private ArrayList<MarkVo> markList;
	private Handler mHandler;

	public MarkDialog(Context context, ArrayList<MarkVo> markList, Handler handler, int theme) {
		super(context, theme);
		this.markList = markList;
		this.mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.markdialog);
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		// Rows are built in markList order, so a clicked position is also the index into markList.
		for (MarkVo mv : markList) {
			Map<String, String> item = new HashMap<String, String>();
			item.put("word", mv.getWord());
			item.put("time", mv.getTime());
			data.add(item);
		}
		ListView list = (ListView) findViewById(R.id.markList);
		list.setAdapter(new SimpleAdapter(getContext(), data, android.R.layout.simple_list_item_2,
				new String[] { "word", "time" }, new int[] { android.R.id.text1, android.R.id.text2 }));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Sends what 0 with the bookmark's byte offset in arg1 and 0 in arg2, then closes
				// the dialog, so the handler's owner does the jump.
				mHandler.obtainMessage(0, markList.get(position).getBegin(), 0).sendToTarget();
				dismiss();
			}
		});
		// The close button only dismisses; no message is sent.
		findViewById(R.id.markClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
