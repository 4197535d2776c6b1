package com.norrifen.adapter.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for the list adapters that show one list item per row. The list is kept by reference, so
 * a caller that changes it calls notifyDataSetChanged() afterwards. Subclasses write getView.
 */
@SuppressWarnings("rawtypes")
public abstract class AdapterBase extends BaseAdapter {

	private final Context mContext;
	private final List mList;

	public AdapterBase(Context context, List list) {
		mContext = context;
		mList = list;
	}

	public Context getConetxt() {
		return mContext;
	}

	public List getList() {
		return mList;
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
}
