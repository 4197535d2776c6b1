// Stand-in for the outside library com.andexert.calendarlistview (CalendarListview), written from its callers.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * A vertical list of months, from the controller's min date to its max date, each a grid of
 * days starting on Sunday. Days outside that range are greyed out and cannot be tapped; tapping
 * any other day selects it and reports it to the controller.
 */
public class DayPickerView extends ListView {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };

	private DatePickerController mController;
	private int mFirstMonth;
	private int mMonthCount;
	private int mMinKey, mMaxKey, mSelectedKey;
	private final MonthAdapter mAdapter = new MonthAdapter();

	public DayPickerView(Context context) {
		super(context);
	}

	public DayPickerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Builds the months, selects the controller's init day, reports it once through
	 * onDayOfMonthSelected and scrolls to its month.
	 */
	public void setController(DatePickerController controller) {
		mController = controller;
		Calendar min = controller.getMinDate();
		Calendar max = controller.getMaxDate();
		Calendar init = controller.getInitDay();
		mMinKey = key(min.get(Calendar.YEAR), min.get(Calendar.MONTH), min.get(Calendar.DAY_OF_MONTH));
		mMaxKey = key(max.get(Calendar.YEAR), max.get(Calendar.MONTH), max.get(Calendar.DAY_OF_MONTH));
		mFirstMonth = min.get(Calendar.YEAR) * 12 + min.get(Calendar.MONTH);
		mMonthCount = max.get(Calendar.YEAR) * 12 + max.get(Calendar.MONTH) - mFirstMonth + 1;
		int initMonth = init.get(Calendar.YEAR) * 12 + init.get(Calendar.MONTH);
		if (mMonthCount < 1) {
			mFirstMonth = initMonth;
			mMonthCount = 1;
		}
		setAdapter(mAdapter);
		selectDay(init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH));
		setSelection(Math.max(0, Math.min(mMonthCount - 1, initMonth - mFirstMonth)));
	}

	private void selectDay(int year, int month, int day) {
		mSelectedKey = key(year, month, day);
		mAdapter.notifyDataSetChanged();
		mController.onDayOfMonthSelected(year, month, day);
	}

	private static int key(int year, int month, int day) {
		return (year * 100 + month) * 100 + day;
	}

	private int dp(float value) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
	}

	private class MonthAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMonthCount;
		}

		@Override
		public Object getItem(int position) {
			return mFirstMonth + position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MonthView view = convertView instanceof MonthView ? (MonthView) convertView : new MonthView(getContext());
			int month = mFirstMonth + position;
			view.bind(month / 12, month % 12);
			return view;
		}
	}

	/**
	 * A month title, a row of weekday names and six rows of seven day cells.
	 */
	private class MonthView extends LinearLayout implements View.OnClickListener {
		private final TextView mTitle;
		private final TextView[] mCells = new TextView[42];
		private int mYear, mMonth;

		MonthView(Context context) {
			super(context);
			setOrientation(VERTICAL);
			mTitle = new TextView(context);
			mTitle.setGravity(Gravity.CENTER);
			mTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			mTitle.setTextColor(Color.BLACK);
			mTitle.setPadding(0, dp(12), 0, dp(8));
			addView(mTitle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			LinearLayout week = newRow(context);
			for (String name : WEEK) {
				TextView cell = newCell(context, week);
				cell.setText(name);
				cell.setTextColor(Color.GRAY);
			}
			for (int r = 0; r < 6; r++) {
				LinearLayout row = newRow(context);
				for (int c = 0; c < 7; c++) {
					TextView cell = newCell(context, row);
					cell.setOnClickListener(this);
					mCells[r * 7 + c] = cell;
				}
			}
		}

		private LinearLayout newRow(Context context) {
			LinearLayout row = new LinearLayout(context);
			row.setOrientation(HORIZONTAL);
			addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
			return row;
		}

		private TextView newCell(Context context, LinearLayout row) {
			TextView cell = new TextView(context);
			cell.setGravity(Gravity.CENTER);
			cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			row.addView(cell, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
			return cell;
		}

		void bind(int year, int month) {
			mYear = year;
			mMonth = month;
			mTitle.setText(year + "年" + (month + 1) + "月");
			GregorianCalendar first = new GregorianCalendar(year, month, 1);
			int lead = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
			int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
			for (int i = 0; i < mCells.length; i++) {
				TextView cell = mCells[i];
				int day = i - lead + 1;
				boolean inMonth = day >= 1 && day <= days;
				if (i % 7 == 0) {
					((View) cell.getParent()).setVisibility(i - lead >= days ? GONE : VISIBLE);
				}
				cell.setTag(inMonth ? day : null);
				cell.setText(inMonth ? String.valueOf(day) : "");
				int key = key(year, month, day);
				boolean enabled = inMonth && key >= mMinKey && key <= mMaxKey;
				boolean selected = inMonth && key == mSelectedKey;
				cell.setEnabled(enabled);
				cell.setTextColor(selected ? Color.WHITE : enabled ? Color.BLACK : Color.LTGRAY);
				cell.setBackgroundColor(selected ? Color.rgb(0x3F, 0x8E, 0xF5) : Color.TRANSPARENT);
			}
		}

		@Override
		public void onClick(View v) {
			if (v.getTag() instanceof Integer) {
				selectDay(mYear, mMonth, (Integer) v.getTag());
			}
		}
	}
}
