package com.norrifen.wheel.widget.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel adapter over an array: each item is a centred one-line TextView showing
 * items[index].toString(). A null array gives an empty wheel.
 */
public class ArrayWheelAdapter<T> implements WheelViewAdapter {

	private Context context;
	private T[] items;
	private List<DataSetObserver> observers = new ArrayList<DataSetObserver>();

	public ArrayWheelAdapter(Context context, T[] items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items == null ? 0 : items.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		TextView tv = getTextView(convertView);
		T item = items[index];
		tv.setText(item == null ? "" : item.toString());
		return tv;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		TextView tv = getTextView(convertView);
		tv.setText("");
		return tv;
	}

	private TextView getTextView(View convertView) {
		if (convertView instanceof TextView) {
			return (TextView) convertView;
		}
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
				context.getResources().getDisplayMetrics());
		TextView tv = new TextView(context);
		// a row is measured again after each new text, which needs layout params even unparented
		tv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setGravity(Gravity.CENTER);
		// one line without horizontal scrolling: an unattached single-line TextView centres its text
		// in a very wide layout and, with no pre-draw pass, draws it off the row
		tv.setMaxLines(1);
		tv.setEllipsize(TextUtils.TruncateAt.END);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
		tv.setTextColor(Color.rgb(0x33, 0x33, 0x33));
		tv.setPadding(pad / 2, pad, pad / 2, pad);
		return tv;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		if (observer != null && !observers.contains(observer)) {
			observers.add(observer);
		}
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observers.remove(observer);
	}
}
