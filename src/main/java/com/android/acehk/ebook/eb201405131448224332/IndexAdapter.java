/*
 * Supplies index titles to a list view, one item_index row per title. getView reuses rows through
 * the ViewHolder kept in each view's tag, shortens long titles to fit the screen width, and
 * highlights the row whose position equals GrobalVar's loginTag.
 */
package com.android.acehk.ebook.eb201405131448224332;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class IndexAdapter extends BaseAdapter {
	private ArrayList<String> list = null;
	LayoutInflater inflater;
	View view;
	ViewHolder holder;
	RelativeLayout buttonLayout = null;
	TextView buttonText = null;
	private Context mContext;

	

	public IndexAdapter(Context c, ArrayList<String> list) {
		this.mContext = c;
		this.list = list;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the title string.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		LayoutInflater inflater = LayoutInflater.from(mContext);
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_index, null);
			holder = new ViewHolder();
			holder.text1 = (TextView) convertView.findViewById(R.id.indexText);
			holder.buttonLayout = (RelativeLayout) convertView
					.findViewById(R.id.LinearLayoutButton);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String ss = list.get(position);
		// The limit is screenWidth*16/480 with integer division: 480 gives 16 and 320 gives 10, so
		// a 25-character title at width 320 shows its first 10 characters and "...".
		if(ss.length() > GrobalVar.getScreenWidth()*16/480){
			holder.text1.setText( ss.substring(0, GrobalVar.getScreenWidth()*16/480) + "..." );
		}else{
			holder.text1.setText( ss);
		}
		

		buttonLayout = holder.buttonLayout;
		buttonText = holder.text1;

		// Both branches set every state because a recycled row may still carry the highlight of
		// another position.
		if (GrobalVar.getLoginTag() == position) {
			buttonText.setSelected(true);
			buttonText.setPressed(true);
			buttonLayout.setBackgroundColor(Color.rgb(255, 245, 214));
		} else {
			// 未选中情况
			buttonText.setSelected(false);
			buttonText.setPressed(false);
			buttonLayout.setBackgroundColor(Color.TRANSPARENT);
		}

		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	static class ViewHolder {
		RelativeLayout buttonLayout;
		TextView text1;
	}
}
