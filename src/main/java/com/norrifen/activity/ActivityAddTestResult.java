/*
 * Lets the user enter a blood-sugar reading, pick one of four test-status buttons and optionally a
 * test date and time, then checks the entry before passing it to uploadTestResult. onCreate builds
 * the views first, then initData fills in a default time from a Calendar taken at creation.
 * Tapping the time label posts message 0 to the handler, which opens the picker dialog. Shared
 * fields carry state between these steps: TimeClickListener sets testStatusId and the highlighted
 * button, the picker sets testTime, and the save click reads both.
 */
package com.norrifen.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.view.CommonTitle;
import com.norrifen.view.TimeButtonView;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ActivityAddTestResult extends FrameActivity {
	EditText result_edit = null;
	CommonTitle commonTitle = null;
	private TextView add_result_timeEdit = null;
	private TimeButtonView mBtnBeforeEat;
	private TimeButtonView mBtnAfterEat;
	private TimeButtonView mBtnMorning = null;
	private TimeButtonView mBtnBeforeSleep;

	/**
	 * Zero means no test status has been chosen, and save will not proceed until a status button
	 * sets it from its numeric tag.
	 */
	int testStatusId = 0;
	String date = "";
	Calendar calendar = null; // 当前时间
	/**
	 * Both the label and the picker dialog use this pattern, so they show the same text. Calendar
	 * months start at zero, so a month is always passed in with +1, e.g. index 0 prints as 01.
	 */
	private String formatStr = "%d-%02d-%02d %02d:%02d";
	/**
	 * Epoch milliseconds of the picked time. Zero means nothing was picked, and save then uses the
	 * phone's current time instead.
	 */
	long testTime = 0; // 测试时间
	long phoneTime = 0; // 手机时间
	long startTimerOfTime;
	Intent intent = null;
	private float bloodsugar = 0;// 血糖值
	DecimalFormat df = new DecimalFormat("#####0.0"); // 精确度为小数点后1位
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				showDatePickerAndTimePicker();
				break;
			case 1:
				uploadTestResult();
				break;
			default:
				break;
			}
		}
	};
	Dialog dialog = null;
	DatePicker datePicker = null;
	TimePicker timePicker = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public void initView() {
		setContentView(R.layout.activity_test_addtestresult);
		result_edit = (EditText) findViewById(R.id.result_edit);// 输入血糖值
		commonTitle = (CommonTitle) findViewById(R.id.addresulttitle);
		add_result_timeEdit = (TextView) findViewById(R.id.add_result_time);// 时间

		mBtnMorning = (TimeButtonView) findViewById(R.id.add_result_morning);
		mBtnMorning.setBackground(false);
		mBtnMorning.setOnClickListener(new TimeClickListener());

		mBtnBeforeEat = (TimeButtonView) findViewById(R.id.add_result_before_eat);
		mBtnBeforeEat.setBackground(false);
		mBtnBeforeEat.setOnClickListener(new TimeClickListener());

		mBtnAfterEat = (TimeButtonView) findViewById(R.id.add_result_after_eat);
		mBtnAfterEat.setBackground(false);
		mBtnAfterEat.setOnClickListener(new TimeClickListener());

		mBtnBeforeSleep = (TimeButtonView) findViewById(R.id.add_result_before_sleep);
		mBtnBeforeSleep.setBackground(false);
		mBtnBeforeSleep.setOnClickListener(new TimeClickListener());
	}

	public void initData() {
		intent = getIntent();
		calendar = Calendar.getInstance();
		commonTitle.setCenterText(getString(R.string.addresult));
		add_result_timeEdit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
			}
		});
		// The default label shows the creation time, but testTime stays 0, so a save without
		// picking records the moment of saving, not this printed minute.
		add_result_timeEdit.setText(String.format(formatStr,
				calendar.get(Calendar.YEAR),
				(calendar.get(Calendar.MONTH) + 1),
				calendar.get(Calendar.DAY_OF_MONTH),
				calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE)));
		testTime = 0;

		result_edit.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// The field's old text is wiped each time it gains focus, so every entry starts
				// blank.
				if (hasFocus) {
					result_edit.setText("");
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Uses the same selection logic as TimeClickListener: it clears the highlighted button,
	 * highlights the clicked one, remembers it and takes its tag as testStatusId.
	 */
	public void TimeButtonOnClick(View view) {
		if (mBtnMorning != null) {
			mBtnMorning.setBackground(false);
		}
		TimeButtonView currTimeButtonView = (TimeButtonView) view;
		currTimeButtonView.setBackground(true);
		mBtnMorning = currTimeButtonView;
		testStatusId = Integer.parseInt(currTimeButtonView.getTag().toString());
		currTimeButtonView.getText().toString();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.save_result:
			phoneTime = System.currentTimeMillis(); // 当前手机的日期。
			// A picked time is kept; only when none was picked does the save moment become the
			// test time.
			testTime = (testTime == 0 ? phoneTime : testTime);
			startTimerOfTime = LxPreferenceCenter.getInstance()
					.getTestStartTimerOfTime(getApplicationContext());
			String bloodsugarStr = result_edit.getText().toString();
			// The checks run in this order: empty value, missing status, parse, decimals, range.
			// The first failure shows a toast and stops the save.
			if (bloodsugarStr.equals("")) {
				Toast.makeText(getApplicationContext(), "血糖值不能为空！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (testStatusId == 0) {
				Toast.makeText(getApplicationContext(), "请选择测试状态！",
						Toast.LENGTH_SHORT).show();
				return;
			}
			try {
				// Non-numeric text such as "abc" makes parseFloat throw, and the catch below turns
				// that into a retry toast.
				bloodsugar = Float.parseFloat(bloodsugarStr);
				// Rejects more than one decimal, e.g. "5.25" or "12.34".
				if (bloodsugarStr.indexOf('.') >= 0
						&& bloodsugarStr.length() - bloodsugarStr.indexOf('.') > 2) {
					Toast.makeText(getApplicationContext(), "血糖值只能有一位小数！",
							Toast.LENGTH_SHORT).show();
					return;
				}
				// Both bounds are inclusive: 1 and 50 pass, 0.9 and 50.1 fail. A value like "12.5"
				// also passes the decimal test above, since 4 - 2 = 2 is not more than 2.
				if (bloodsugar < 1 || bloodsugar > 50) {
					Toast.makeText(getApplicationContext(), "血糖值在1~50之间！",
							Toast.LENGTH_SHORT).show();
					return;
				}
			} catch (Exception e) {
				showToast("输入错误,请重新输入");
				return;
			}
			uploadTestResult();
			break;
		}
	}

	public void uploadTestResult() {
	}

	public void showDatePickerAndTimePicker() {
		// A new dialog is built on every open. The pickers start from the Calendar captured in
		// initData, not from any earlier pick, and ColorDrawable(0) makes the window background
		// transparent.
		dialog = new Dialog(this);
		View view = View.inflate(getApplicationContext(),
				R.layout.datepicker_timepicker, null);
		dialog.setContentView(view);
		Window window = dialog.getWindow();
		window.setBackgroundDrawable(new ColorDrawable(0));
		datePicker = (DatePicker) view.findViewById(R.id.datepicker);
		timePicker = (TimePicker) view.findViewById(R.id.timepicker);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		datePicker.init(calendar.get(Calendar.YEAR),
				calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);
		timePicker.setIs24HourView(true);
		timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
		Button set_btn = (Button) view.findViewById(R.id.set_btn);
		set_btn.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("SimpleDateFormat")
			@Override
			public void onClick(View v) {
				// The picked fields are formatted with formatStr and then parsed with the matching
				// pattern, which turns them into epoch millis in the default time zone. The label
				// gets the same string.
				String dateStr = String.format(formatStr, datePicker.getYear(),
						(datePicker.getMonth() + 1),
						datePicker.getDayOfMonth(),
						timePicker.getCurrentHour(),
						timePicker.getCurrentMinute());
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm");
				Date date = null;
				try {
					date = formatter.parse(dateStr);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The picked time replaces the default.
				testTime = date.getTime();
				add_result_timeEdit.setText(dateStr);
				dialog.dismiss();
			}
		});

	}

	class TimeClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// mBtnMorning holds whichever button is currently highlighted, so only one status
			// button is lit at a time. It starts out as the morning button.
			if (mBtnMorning != null) {
				mBtnMorning.setBackground(false);
			}
			TimeButtonView currTimeButtonView = (TimeButtonView) v;
			currTimeButtonView.setBackground(true);
			mBtnMorning = currTimeButtonView;
			// The button's tag must be a numeric string; it becomes the status id that save
			// checks.
			testStatusId = Integer.parseInt(currTimeButtonView.getTag()
					.toString());
			currTimeButtonView.getText().toString();
		}
	}
}
