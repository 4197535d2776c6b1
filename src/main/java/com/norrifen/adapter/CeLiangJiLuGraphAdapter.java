package com.norrifen.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norrifen.model.ModelTestRecordPerDay;

import java.util.ArrayList;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The per-day table of the chart screen: one row per day (date, then the fasting, before-meal,
 * after-meal, bedtime and random readings; "" is no reading) under one sticky head row naming the
 * columns. Rows and head are built in code.
 */
public class CeLiangJiLuGraphAdapter extends BaseAdapter implements StickyListHeadersAdapter {
	private static final String[] COLUMN_TITLES = { "日期", "空腹", "餐前", "餐后", "睡前", "随机" };
	private static final int COLUMN_COUNT = COLUMN_TITLES.length;

	private Context mContext;
	/** Replaced by the screen before notifyDataSetChanged. */
	public ArrayList<ModelTestRecordPerDay> records = new ArrayList<ModelTestRecordPerDay>();

	public CeLiangJiLuGraphAdapter(Context context) {
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return records == null ? 0 : records.size();
	}

	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newRow(Color.WHITE, Color.DKGRAY);
		}
		ModelTestRecordPerDay record = records.get(position);
		String[] values = { record.getTime(), record.getValueKongfu(), record.getValueCanqian(),
				record.getValueCanhou(), record.getValueShuiqian(), record.getValueSuiji() };
		TextView[] cells = (TextView[]) convertView.getTag();
		for (int i = 0; i < COLUMN_COUNT; i++) {
			cells[i].setText(values[i] == null ? "" : values[i]);
		}
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = newRow(Color.parseColor("#fff4f4f4"), Color.parseColor("#ff4077af"));
			TextView[] cells = (TextView[]) convertView.getTag();
			for (int i = 0; i < COLUMN_COUNT; i++) {
				cells[i].setText(COLUMN_TITLES[i]);
			}
		}
		return convertView;
	}

	/**
	 * Every row shares one head, so the column names stay on top while the table scrolls.
	 */
	@Override
	public long getHeaderId(int position) {
		return 0;
	}

	// A horizontal row of equal cells; the cells are kept in the row's tag.
	private View newRow(int backColor, int textColor) {
		float density = mContext.getResources().getDisplayMetrics().density;
		LinearLayout row = new LinearLayout(mContext);
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setBackgroundColor(backColor);
		int pad = (int) (10 * density);
		row.setPadding(0, pad, 0, pad);
		TextView[] cells = new TextView[COLUMN_COUNT];
		for (int i = 0; i < COLUMN_COUNT; i++) {
			cells[i] = new TextView(mContext);
			cells[i].setGravity(Gravity.CENTER);
			cells[i].setTextColor(textColor);
			cells[i].setTextSize(14);
			row.addView(cells[i], new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		}
		row.setTag(cells);
		return row;
	}
}
