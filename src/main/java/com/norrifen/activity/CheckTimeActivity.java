/*
 * Shows a scrollable calendar and returns the picked day as a year.month.day string. The caller
 * names its purpose by which of five string extras it sets. onCreate parses the first non-null
 * one, in a fixed order, to centre the calendar, and onDayOfMonthSelected returns the result under
 * that same extra key with result code 1. The parsed month is turned into a zero-based calendar
 * month before getMinDate, getMaxDate and getInitDay build a two-year window around it.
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
 * 类描述：时间选择窗口
 */
public class CheckTimeActivity extends Activity implements DatePickerController {

	private String chufangshijian;
	private String kaishijilushijian;
	private String yongyaoriqi;
	private String xiugaiyongyaojiluriqi;
	private String tianJiaRiQi;
	private DayPickerView dayPickerView;
	private int year;
	private int month;
	private int day;
	/**
	 * Counts day-selection callbacks; the result is only sent on the second one, and any later
	 * calls do nothing.
	 */
	private int count;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_check_time_activity);
		count = 0;
		chufangshijian = getIntent().getStringExtra("chufangshijian");
		kaishijilushijian = getIntent().getStringExtra("kaishijilushijian");
		yongyaoriqi = getIntent().getStringExtra("yongyaoriqi");
		xiugaiyongyaojiluriqi = getIntent().getStringExtra("xiugaiyongyaojiluriqi");
		tianJiaRiQi = getIntent().getStringExtra("tianJiaRiQi");

		if (chufangshijian != null) {
			year = getStringYear(chufangshijian);
			month = getStringMonth(chufangshijian);
			day = getStringDay(chufangshijian);
		} else if (kaishijilushijian != null) {
			year = getStringYear(kaishijilushijian);
			month = getStringMonth(kaishijilushijian);
			day = getStringDay(kaishijilushijian);
		} else if (yongyaoriqi != null) {
			year = getStringYear(yongyaoriqi);
			month = getStringMonth(yongyaoriqi);
			day = getStringDay(yongyaoriqi);
		} else if (xiugaiyongyaojiluriqi != null) {
			year = getStringYear(xiugaiyongyaojiluriqi);
			month = getStringMonth(xiugaiyongyaojiluriqi);
			day = getStringDay(xiugaiyongyaojiluriqi);
		} else if (tianJiaRiQi != null) {
			year = getStringYear(tianJiaRiQi);
			month = getStringMonth(tianJiaRiQi);
			day = getStringDay(tianJiaRiQi);
		}
		// Converts the one-based month to the zero-based month GregorianCalendar uses: a month
		// part of 3 becomes 2. A month part of 1 becomes 12 with the year lowered by one, which
		// the lenient calendar rolls forward to the first month of the original year. If no extra
		// was set, all three fields stay 0, so month becomes 12 and year -1.
		if (month - 1 > 0) {
			month = month - 1;
		} else {
			month = 12;
			year = year - 1;
		}
		dayPickerView = (DayPickerView) findViewById(R.id.pickerView);
		dayPickerView.setController(this);
	}

	@Override
	public GregorianCalendar getMinDate() {
		// The picker may range from one year before to one year after the starting day.
		return new GregorianCalendar(year - 1, month, day);
	}

	@Override
	public GregorianCalendar getMaxDate() {
		return new GregorianCalendar(year + 1, month, day);
	}

	@Override
	public GregorianCalendar getInitDay() {
		return new GregorianCalendar(year, month, day);
	}

	@Override
	public void onDayOfMonthSelected(int year, int month, int day) {
		count++;
		if (2 == count) {
			Intent intent = new Intent();
			StringBuffer sb = new StringBuffer();
			sb.append(year);
			// The callback month is zero-based, so adding 1 gives 1 to 12, which the modulo leaves
			// unchanged; month index 0 with day 5 appends ".01.05" after the year.
			final int m = ((month + 1) % 13);
			int d = day;
			if (m < 10) {
				sb.append(".");
				sb.append("0" + m);
			} else {
				sb.append(".");
				sb.append(m);
			}
			if (d < 10) {
				sb.append(".");
				sb.append("0" + d);
			} else {
				sb.append(".");
				sb.append(d);
			}
			// The same key order as onCreate, so the reply comes back under the key the caller
			// sent.
			if (chufangshijian != null) {
				intent.putExtra("chufangshijian", sb.toString());
			} else if (kaishijilushijian != null) {
				intent.putExtra("kaishijilushijian", sb.toString());
			} else if (yongyaoriqi != null) {
				intent.putExtra("yongyaoriqi", sb.toString());
			} else if (xiugaiyongyaojiluriqi != null) {
				intent.putExtra("xiugaiyongyaojiluriqi", sb.toString());
			} else if (tianJiaRiQi != null) {
				intent.putExtra("tianJiaRiQi", sb.toString());
			}
			setResult(1, intent);
			finish();
		}
	}

	private int getStringYear(String pString) {
		// The dot is escaped because split takes a regex, where a bare dot would match every
		// character.
		String regex = "\\.";
		// Expects at least three dot-separated numeric parts; fewer parts throw
		// ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
		return Integer.parseInt(pString.split(regex)[0]);
	}

	private int getStringMonth(String pString) {
		String regex = "\\.";
		return Integer.parseInt(pString.split(regex)[1]);
	}

	private int getStringDay(String pString) {
		String regex = "\\.";
		return Integer.parseInt(pString.split(regex)[2]);
	}

}
