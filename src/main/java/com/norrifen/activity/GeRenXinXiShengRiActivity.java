/*
 * Lets the user enter a birthday on an on-screen numeric keypad that fills eight single-digit
 * cells: four for the year, two for the month and two for the day. A starting date passed in the
 * "shengRi" extra as year.month.day is split across those cells when the screen opens. Digit keys
 * fill the first empty cell from left to right, and the delete key clears the last filled cell, so
 * the cells act like one stack of digits in which the empty string marks an unfilled cell. Confirm
 * checks the digits against year, month, day and calendar rules, saves the result in preferences
 * and returns it to the caller; cancel returns without a date.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.DateTools;
import com.norrifen.utils.LxPreferenceCenter;

/**
 * <br>
 * 描述: 个人信息生日activity
 */
public class GeRenXinXiShengRiActivity extends FrameActivity {
	/** 生日 */
	private String shengRi;
	// 1-数字键盘
	private TextView tv_one;
	// 2-数字键盘
	private TextView tv_two;
	// 3-数字键盘
	private TextView tv_three;
	// 4-数字键盘
	private TextView tv_four;
	// 5-数字键盘
	private TextView tv_five;
	// 6-数字键盘
	private TextView tv_six;
	// 7-数字键盘
	private TextView tv_seven;
	// 8-数字键盘
	private TextView tv_eight;
	// 9-数字键盘
	private TextView tv_nine;
	// 0-数字键盘
	private TextView tv_zero;
	// 取消按钮---弹出键盘中
	private TextView tv_cancle;
	// 删除按钮---弹出键盘中
	private TextView tv_delete;
	// 确定按钮---弹出键盘中
	private TextView tv_confirm;
	// 确定按钮2
	private TextView tv_confirm2;
	// 第一个年份
	private TextView tv_nian_one;
	// 第二个年份
	private TextView tv_nian_two;
	// 第三个年份
	private TextView tv_nian_three;
	// 第四个年份
	private TextView tv_nian_four;
	// 第一个月份
	private TextView tv_yue_one;
	// 第二个月份
	private TextView tv_yue_two;
	// 第一个天份
	private TextView tv_ri_one;
	// 第二个天份
	private TextView tv_ri_two;

	/**
	 * The order matters: initVariables must run before initViews because initViews reads shengRi,
	 * and initViews must run before initListeners because the listeners are attached to the views
	 * it looks up.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_sheng_ri_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		Intent intent = getIntent();
		// The value stays null when the starting intent carries no "shengRi" extra; initViews then
		// leaves the digit cells with whatever text the layout gives them.
		shengRi = intent.getStringExtra("shengRi");
	}

	private void initViews() {
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_two = (TextView) findViewById(R.id.tv_two);
		tv_three = (TextView) findViewById(R.id.tv_three);
		tv_four = (TextView) findViewById(R.id.tv_four);
		tv_five = (TextView) findViewById(R.id.tv_five);
		tv_six = (TextView) findViewById(R.id.tv_six);
		tv_seven = (TextView) findViewById(R.id.tv_seven);
		tv_eight = (TextView) findViewById(R.id.tv_eight);
		tv_nine = (TextView) findViewById(R.id.tv_nine);
		tv_zero = (TextView) findViewById(R.id.tv_zero);
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);
		tv_delete = (TextView) findViewById(R.id.tv_delete);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		tv_confirm2 = (TextView) findViewById(R.id.tv_confirm2);
		tv_nian_one = (TextView) findViewById(R.id.tv_nian_one);
		tv_nian_two = (TextView) findViewById(R.id.tv_nian_two);
		tv_nian_three = (TextView) findViewById(R.id.tv_nian_three);
		tv_nian_four = (TextView) findViewById(R.id.tv_nian_four);
		tv_yue_one = (TextView) findViewById(R.id.tv_yue_one);
		tv_yue_two = (TextView) findViewById(R.id.tv_yue_two);
		tv_ri_one = (TextView) findViewById(R.id.tv_ri_one);
		tv_ri_two = (TextView) findViewById(R.id.tv_ri_two);
		if (shengRi != null) {
			try {
				// The dot is escaped because split takes a regular expression, in which an
				// unescaped dot would match every character.
				String[] splits = shengRi.split("\\.");
				if (splits.length == 3) {
					// Digits are taken arithmetically, with nian_one as the ones digit, and shown
					// in reverse so they read left to right; for "1990.7.5", nian_four=1,
					// nian_three=9, nian_two=9 and nian_one=0 give cells 1 9 9 0. Only the last
					// four digits are kept, so 12345 shows as 2 3 4 5.
					int nian = Integer.parseInt(splits[0]);
					int nian_one = nian % 10;
					int nian_two = nian / 10 % 10;
					int nian_three = nian / 100 % 10;
					int nian_four = nian / 1000 % 10;
					tv_nian_one.setText(new StringBuilder().append(nian_four)
							.toString());
					tv_nian_two.setText(new StringBuilder().append(nian_three)
							.toString());
					tv_nian_three.setText(new StringBuilder()
							.append(nian_two).toString());
					tv_nian_four.setText(new StringBuilder().append(nian_one)
							.toString());
					// Month 7 gives yue_two=0 and yue_one=7, so the cells show "0" "7" with a
					// leading zero, the same as keypad entry would produce.
					int yue = Integer.parseInt(splits[1]);
					int yue_one = yue % 10;
					int yue_two = yue / 10 % 10;
					tv_yue_one.setText(new StringBuilder().append(yue_two)
							.toString());
					tv_yue_two.setText(new StringBuilder().append(yue_one)
							.toString());
					int ri = Integer.parseInt(splits[2]);
					int ri_one = ri % 10;
					int ri_two = ri / 10 % 10;
					tv_ri_one.setText(new StringBuilder().append(ri_two)
							.toString());
					tv_ri_two.setText(new StringBuilder().append(ri_one)
							.toString());
				} else {
					// Any text that does not split into exactly three parts, such as "1990-07-05",
					// clears every cell.
					initTextView();
				}
			} catch (Exception e) {
				// A part that is not a number, such as "1990.Jul.05", throws after the year cells
				// are already set; clearing all cells here keeps a partial date from being shown.
				initTextView();
			}
		}
	}

	/**
	 * The empty string is the unfilled marker that inputNumber, deleteNumber and the confirm check
	 * all test for.
	 */
	private void initTextView() {
		tv_nian_one.setText("");
		tv_nian_two.setText("");
		tv_nian_three.setText("");
		tv_nian_four.setText("");
		tv_yue_one.setText("");
		tv_yue_two.setText("");
		tv_ri_one.setText("");
		tv_ri_two.setText("");
	}

	private void initListeners() {
		// Each key gets its own listener instance; the listeners hold no state and dispatch only
		// on the clicked view's id.
		tv_one.setOnClickListener(new CustomOnClickListener());
		tv_two.setOnClickListener(new CustomOnClickListener());
		tv_three.setOnClickListener(new CustomOnClickListener());
		tv_four.setOnClickListener(new CustomOnClickListener());
		tv_five.setOnClickListener(new CustomOnClickListener());
		tv_six.setOnClickListener(new CustomOnClickListener());
		tv_seven.setOnClickListener(new CustomOnClickListener());
		tv_eight.setOnClickListener(new CustomOnClickListener());
		tv_nine.setOnClickListener(new CustomOnClickListener());
		tv_zero.setOnClickListener(new CustomOnClickListener());
		tv_cancle.setOnClickListener(new CustomOnClickListener());
		tv_delete.setOnClickListener(new CustomOnClickListener());
		tv_confirm.setOnClickListener(new CustomOnClickListener());
		tv_confirm2.setOnClickListener(new CustomOnClickListener());
	}

	private void bindData() {
	}

	/**
	 * Maps each keypad view id to a digit entry, a deletion, cancel or confirm; ids not listed
	 * fall to default and do nothing.
	 */
	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_one:
				inputNumber("1");
				break;
			case R.id.tv_two:
				inputNumber("2");
				break;
			case R.id.tv_three:
				inputNumber("3");
				break;
			case R.id.tv_four:
				inputNumber("4");
				break;
			case R.id.tv_five:
				inputNumber("5");
				break;
			case R.id.tv_six:
				inputNumber("6");
				break;
			case R.id.tv_seven:
				inputNumber("7");
				break;
			case R.id.tv_eight:
				inputNumber("8");
				break;
			case R.id.tv_nine:
				inputNumber("9");
				break;
			case R.id.tv_zero:
				inputNumber("0");
				break;
			case R.id.tv_delete:
				deleteNumber();
				break;
			case R.id.tv_cancle:
				// Cancel returns RESULT_OK with no data intent, while a successful confirm uses
				// RESULT_FIRST_USER, so the caller can tell the two outcomes apart by result code.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.tv_confirm:
			// Both confirm buttons share one validation path.
			case R.id.tv_confirm2:
				String nian_one_value = tv_nian_one.getText().toString();
				String nian_two_value = tv_nian_two.getText().toString();
				String nian_three_value = tv_nian_three.getText().toString();
				String nian_four_value = tv_nian_four.getText().toString();
				String yue_one_value = tv_yue_one.getText().toString();
				String yue_two_value = tv_yue_two.getText().toString();
				String ri_one_value = tv_ri_one.getText().toString();
				String ri_two_value = tv_ri_two.getText().toString();
				// A date counts as complete only when all eight cells are filled; any empty cell
				// stops the check here.
				if ("".equals(nian_one_value) || "".equals(nian_two_value)
						|| "".equals(nian_three_value)
						|| "".equals(nian_four_value)
						|| "".equals(yue_one_value)
						|| "".equals(yue_two_value)
						|| "".equals(ri_one_value)
						|| "".equals(ri_two_value)) {
					Toast.makeText(GeRenXinXiShengRiActivity.this,
							"请输入正确生日值", Toast.LENGTH_SHORT).show();
				} else {
					String nian = new StringBuilder().append(nian_one_value)
							.append(nian_two_value).append(nian_three_value)
							.append(nian_four_value).toString();
					// Comparing four single-digit strings as text gives the same order as
					// comparing the numbers, so "1929" and "2011" fail while "1930" and "2010"
					// pass.
					if (nian.compareTo("1930") >= 0
							&& nian.compareTo("2010") <= 0) {
						String yue = new StringBuilder().append(yue_one_value)
								.append(yue_two_value).toString();
						// The two-digit month must fall between "01" and "12"; "00" and anything
						// from "13" upward, such as "20", is rejected.
						if (yue.compareTo("00") > 0
								&& yue.compareTo("13") < 0) {
							String ri = new StringBuilder().append(ri_one_value)
									.append(ri_two_value).toString();
							// This check only keeps the day within 01–31; whether the day exists
							// in that month, as in 2001-02-30, is left to DateTools.validate on
							// the hyphen-joined yyyy-MM-dd form.
							if (ri.compareTo("00") > 0
									&& ri.compareTo("32") < 0) {
								boolean flag = DateTools
										.validate(new StringBuilder()
												.append(nian_one_value)
												.append(nian_two_value)
												.append(nian_three_value)
												.append(nian_four_value)
												.append("-")
												.append(yue_one_value)
												.append(yue_two_value)
												.append("-")
												.append(ri_one_value)
												.append(ri_two_value)
												.toString());
								if (!flag) {
									Toast.makeText(GeRenXinXiShengRiActivity.this,
											"请输入合法的日期", Toast.LENGTH_SHORT)
											.show();
								} else {
									// The modified flag is stored first, then the birthday itself
									// in the dotted form from getConfirmNumber.
									LxPreferenceCenter.getInstance()
											.savaIsXinXiModified(
													GeRenXinXiShengRiActivity.this,
													true);
									LxPreferenceCenter.getInstance().saveShengRi(
											GeRenXinXiShengRiActivity.this,
											getConfirmNumber());
									// The returned value uses the same year.month.day form that
									// initVariables and initViews parse, so reopening the screen
									// with it restores the same cells.
									Intent intent = new Intent();
									intent.putExtra("shengRi",
											getConfirmNumber());
									setResult(RESULT_FIRST_USER, intent);
									finish();
								}
							} else {
								Toast.makeText(GeRenXinXiShengRiActivity.this,
										"日范围:1~31", Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(GeRenXinXiShengRiActivity.this,
									"月份范围:1~12", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(GeRenXinXiShengRiActivity.this,
								"年份范围:1930~2010", Toast.LENGTH_SHORT).show();
					}
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 输入数字
	 * 
	 * @param input 输入的数字
	 */
	private void inputNumber(String input) {
		// Puts the digit in the first empty cell, scanning year, then month, then day; once all
		// eight cells are filled, further digits are ignored.
		String nian_one_value = tv_nian_one.getText().toString();
		String nian_two_value = tv_nian_two.getText().toString();
		String nian_three_value = tv_nian_three.getText().toString();
		String nian_four_value = tv_nian_four.getText().toString();
		String yue_one_value = tv_yue_one.getText().toString();
		String yue_two_value = tv_yue_two.getText().toString();
		String ri_one_value = tv_ri_one.getText().toString();
		String ri_two_value = tv_ri_two.getText().toString();
		if ("".equals(nian_one_value)) {
			tv_nian_one.setText(input);
		} else if ("".equals(nian_two_value)) {
			tv_nian_two.setText(input);
		} else if ("".equals(nian_three_value)) {
			tv_nian_three.setText(input);
		} else if ("".equals(nian_four_value)) {
			tv_nian_four.setText(input);
		} else if ("".equals(yue_one_value)) {
			tv_yue_one.setText(input);
		} else if ("".equals(yue_two_value)) {
			tv_yue_two.setText(input);
		} else if ("".equals(ri_one_value)) {
			tv_ri_one.setText(input);
		} else if ("".equals(ri_two_value)) {
			tv_ri_two.setText(input);
		}
	}

	/**
	 * 删除数字
	 */
	private void deleteNumber() {
		// Clears the rightmost filled cell, scanning from the last day digit back to the first
		// year digit; when every cell is already empty it does nothing.
		String nian_one_value = tv_nian_one.getText().toString();
		String nian_two_value = tv_nian_two.getText().toString();
		String nian_three_value = tv_nian_three.getText().toString();
		String nian_four_value = tv_nian_four.getText().toString();
		String yue_one_value = tv_yue_one.getText().toString();
		String yue_two_value = tv_yue_two.getText().toString();
		String ri_one_value = tv_ri_one.getText().toString();
		String ri_two_value = tv_ri_two.getText().toString();
		if (!"".equals(ri_two_value)) {
			tv_ri_two.setText("");
		} else if (!"".equals(ri_one_value)) {
			tv_ri_one.setText("");
		} else if (!"".equals(yue_two_value)) {
			tv_yue_two.setText("");
		} else if (!"".equals(yue_one_value)) {
			tv_yue_one.setText("");
		} else if (!"".equals(nian_four_value)) {
			tv_nian_four.setText("");
		} else if (!"".equals(nian_three_value)) {
			tv_nian_three.setText("");
		} else if (!"".equals(nian_two_value)) {
			tv_nian_two.setText("");
		} else if (!"".equals(nian_one_value)) {
			tv_nian_one.setText("");
		}
	}

	/**
	 * 获取确定数字---即选择时间
	 */
	private String getConfirmNumber() {
		// Joins the cells with dots, so cells 1 9 9 0 0 7 0 5 give "1990.07.05"; the empty default
		// is returned only if reading a cell throws.
		String confirmNumber = "";
		try {
			String nian_one_value = tv_nian_one.getText().toString();
			String nian_two_value = tv_nian_two.getText().toString();
			String nian_three_value = tv_nian_three.getText().toString();
			String nian_four_value = tv_nian_four.getText().toString();
			String yue_one_value = tv_yue_one.getText().toString();
			String yue_two_value = tv_yue_two.getText().toString();
			String ri_one_value = tv_ri_one.getText().toString();
			String ri_two_value = tv_ri_two.getText().toString();
			confirmNumber = new StringBuilder().append(nian_one_value)
					.append(nian_two_value).append(nian_three_value)
					.append(nian_four_value).append(".").append(yue_one_value)
					.append(yue_two_value).append(".").append(ri_one_value)
					.append(ri_two_value).toString();
		} catch (Exception e) {
		}
		return confirmNumber;
	}

	@Override
	public void finish() {
		super.finish();
	}
}
