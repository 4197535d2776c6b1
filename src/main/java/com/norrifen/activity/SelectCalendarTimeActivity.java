/*
 * Shows a calendar date picker whose range ends on an initial date passed as "initTime", a
 * dash-separated year-month-day string. A picked date is returned as "selectTime" with result code
 * 1. The activity is its own DatePickerController, so the picker reads its bounds from year, month
 * and day. Those fields are parsed before setController is called.
 */
package com.norrifen.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.norrifen.R;

import java.util.GregorianCalendar;

/**
 * 选择日期
 */
public class SelectCalendarTimeActivity extends Activity implements DatePickerController {

	private DayPickerView dayPickerView;

	private int year; // 年

	private int month; // 月

	private int day; // 日

	private int count; // 点击次数

	private String initTimeString; // 初始时间

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_time_activity);
		count = 0;
		initTimeString = getIntent().getStringExtra("initTime");
		if (null != initTimeString) {
			year = getStringYear(initTimeString);
			month = getStringMonth(initTimeString);
			day = getStringDay(initTimeString);
		}
		dayPickerView = (DayPickerView) this.findViewById(R.id.pickerView);
		dayPickerView.setController(this);
	}

	@Override
	public GregorianCalendar getMinDate() {
		// Month is 1-based in the fields but 0-based in GregorianCalendar, hence month - 1. The
		// range runs from one year before the initial date up to it.
		return new GregorianCalendar(year - 1, month - 1, day);
	}

	@Override
	public GregorianCalendar getMaxDate() {
		return new GregorianCalendar(year, month - 1, day);
	}

	@Override
	public GregorianCalendar getInitDay() {
		return new GregorianCalendar(year, month - 1, day);
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		count++;
		// The result is sent only on the second selection; the first call is just counted.
		if (2 == count) {
			StringBuffer sb = new StringBuffer();
			sb.append(year);
			// The picker's month is 0-based, so 8 becomes 9 and is padded to "09". For 0 to 11,
			// the % 13 leaves month + 1 unchanged.
			if ((month + 1) % 13 < 10) {
				sb.append("-");
				sb.append("0" + ((month + 1) % 13));
			} else {
				sb.append("-");
				sb.append((month + 1) % 13);
			}
			if (day < 10) {
				sb.append("-");
				sb.append("0" + day);
			} else {
				sb.append("-");
				sb.append(day);
			}
			Intent intent = new Intent();
			intent.putExtra("selectTime", sb.toString());
			this.setResult(1, intent);
			this.finish();
		}
	}

	private int getStringYear(String pString) {
		// A string without enough dash-separated numeric parts throws here, either from the array
		// index or from parseInt.
		return Integer.parseInt(pString.split("\\-")[0]);
	}

	private int getStringMonth(String pString) {
		return Integer.parseInt(pString.split("\\-")[1]);
	}

	private int getStringDay(String pString) {
		return Integer.parseInt(pString.split("\\-")[2]);
	}

}
