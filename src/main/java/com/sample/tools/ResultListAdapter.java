package com.sample.tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sample.audiodevice.R;

import java.util.List;

/**
 * One row per line the meter sent on its own (Utils.resultList), shown in result_listview_item.
 * The list is read as it stands at each call, so the caller notifies after changing it.
 */
public class ResultListAdapter extends BaseAdapter {
	private List<String> mList;
	private Context mContext;

	public ResultListAdapter(List<String> list, Context context) {
		this.mList = list;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.result_listview_item, parent, false);
		}
		TextView text = (TextView) convertView.findViewById(R.id.show_result_view);
		text.setText(mList.get(position));
		return convertView;
	}
}
