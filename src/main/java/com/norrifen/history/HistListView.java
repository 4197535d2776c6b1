package com.norrifen.history;

import android.content.Context;
import android.util.AttributeSet;

import com.norrifen.view.XListView;

/**
 * The record list of CeLiangJiLuActivity: a pull-to-refresh list that keeps the screen it
 * belongs to.
 */
public class HistListView extends XListView {
	private Context mContext;

	public HistListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public void setContext(Context context) {
		mContext = context;
	}
}
