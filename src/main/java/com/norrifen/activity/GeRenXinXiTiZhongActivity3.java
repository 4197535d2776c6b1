/*
 * Date-entry keypad in which eight single-digit slots hold a four-digit year, a two-digit month
 * and a two-digit day, pre-filled from the tianJiaRiQi extra when that splits into three
 * dot-separated numbers. Digit keys fill the first empty slot from left to right and the delete
 * key clears the last filled one, so slots that start all filled or all empty always stay a filled
 * run followed by empty ones. Confirm requires every slot to hold text and returns result code 1
 * with the digits joined as yyyy.MM.dd; cancel returns RESULT_OK with no data.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;

public class GeRenXinXiTiZhongActivity3 extends FrameActivity {

	private TextView tv_one;
	private TextView tv_two;
	private TextView tv_three;
	private TextView tv_four;
	private TextView tv_five;
	private TextView tv_six;
	private TextView tv_seven;
	private TextView tv_eight;
	private TextView tv_nine;
	private TextView tv_zero;
	private TextView tv_cancle;
	private TextView tv_delete;
	private TextView tv_confirm;
	/**
	 * Date passed in by the starting screen; when it is null the slots keep whatever text the
	 * layout gives them.
	 */
	private String tianJiaRiQi;
	private TextView tv_nian_one;
	private TextView tv_nian_two;
	private TextView tv_nian_three;
	private TextView tv_nian_four;
	private TextView tv_yue_one;
	private TextView tv_yue_two;
	private TextView tv_ri_one;
	private TextView tv_ri_two;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ge_ren_xin_xi_ti_zhong_activity3);
		initVariables();
		// Must run after initVariables, because the prefill reads the incoming date.
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		tianJiaRiQi = getIntent().getStringExtra("tianJiaRiQi");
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
		tv_nian_one = (TextView) findViewById(R.id.tv_nian_one);
		tv_nian_two = (TextView) findViewById(R.id.tv_nian_two);
		tv_nian_three = (TextView) findViewById(R.id.tv_nian_three);
		tv_nian_four = (TextView) findViewById(R.id.tv_nian_four);
		tv_yue_one = (TextView) findViewById(R.id.tv_yue_one);
		tv_yue_two = (TextView) findViewById(R.id.tv_yue_two);
		tv_ri_one = (TextView) findViewById(R.id.tv_ri_one);
		tv_ri_two = (TextView) findViewById(R.id.tv_ri_two);
		if (null != tianJiaRiQi) {
			try {
				// The dot is escaped because split takes a regular expression, in which a bare dot
				// matches any character.
				String[] ss = tianJiaRiQi.split("\\.");
				// Anything other than three parts, or a part that is not an integer (caught
				// below), empties every slot so typing starts at the first year digit.
				if (3 == ss.length) {
					// Each number is split into decimal digits with division and modulo, e.g. 1987
					// gives 1, 9, 8, 7; a year above 9999 keeps only its last four digits.
					int nian = Integer.parseInt(ss[0]);
					int nian_ge = nian % 10;
					int nian_shi = nian / 10 % 10;
					int nian_bai = nian / 100 % 10;
					int nian_qian = nian / 1000 % 10;
					tv_nian_one.setText(new StringBuilder(String.valueOf(nian_qian)).toString());
					tv_nian_two.setText(new StringBuilder(String.valueOf(nian_bai)).toString());
					tv_nian_three.setText(new StringBuilder(String.valueOf(nian_shi)).toString());
					tv_nian_four.setText(new StringBuilder(String.valueOf(nian_ge)).toString());
					// Month 7 gives tens 0 and ones 7, so a single-digit month still fills both
					// slots; the day below works the same way.
					int yue = Integer.parseInt(ss[1]);
					int yue_ge = yue % 10;
					int yue_shi = yue / 10 % 10;
					tv_yue_one.setText(new StringBuilder(String.valueOf(yue_shi)).toString());
					tv_yue_two.setText(new StringBuilder(String.valueOf(yue_ge)).toString());
					int ri = Integer.parseInt(ss[2]);
					int ri_ge = ri % 10;
					int ri_shi = ri / 10 % 10;
					tv_ri_one.setText(new StringBuilder(String.valueOf(ri_shi)).toString());
					tv_ri_two.setText(new StringBuilder(String.valueOf(ri_ge)).toString());
				} else {
					initTextView();
				}
			} catch (Exception e) {
				initTextView();
			}
		}
	}

	private void initListeners() {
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
	}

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
			case R.id.tv_cancle:
				// A confirmed date comes back with result code 1 instead.
				GeRenXinXiTiZhongActivity3.this.setResult(RESULT_OK);
				GeRenXinXiTiZhongActivity3.this.finish();
				break;
			case R.id.tv_delete:
				deleteNumber();
				break;
			case R.id.tv_confirm:
				String nian_one_value = tv_nian_one.getText().toString();
				String nian_two_value = tv_nian_two.getText().toString();
				String nian_three_value = tv_nian_three.getText().toString();
				String nian_four_value = tv_nian_four.getText().toString();
				String yue_one_value = tv_yue_one.getText().toString();
				String yue_two_value = tv_yue_two.getText().toString();
				String ri_one_value = tv_ri_one.getText().toString();
				String ri_two_value = tv_ri_two.getText().toString();
				// Any empty slot gets a toast and keeps the screen open; the digit values
				// themselves, such as a month of 13, are not range-checked here.
				if ("".equals(nian_one_value) || "".equals(nian_two_value)
						|| "".equals(nian_three_value) || "".equals(nian_four_value)
						|| "".equals(yue_one_value) || "".equals(yue_two_value)
						|| "".equals(ri_one_value) || "".equals(ri_two_value)) {
					Toast.makeText(GeRenXinXiTiZhongActivity3.this, "请输入正确日期", Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = new Intent();
					// The joined text puts dots where the incoming extra has them, so a returned
					// value can be passed back in and split the same way.
					intent.putExtra("tianJiaRiQi", getConfirmNumber());
					GeRenXinXiTiZhongActivity3.this.setResult(1, intent);
					GeRenXinXiTiZhongActivity3.this.finish();
				}
				break;
			default:
				break;
			}
		}
	}

	private void bindData() {

	}

	/**
	 * Checks the slots in reading order and writes into the first empty one, e.g. with year slots
	 * 2 and 0 filled, pressing 1 fills the third year slot; when all eight are full the press does
	 * nothing.
	 */
	private void inputNumber(String number) {
		String nian_one_value = tv_nian_one.getText().toString();
		String nian_two_value = tv_nian_two.getText().toString();
		String nian_three_value = tv_nian_three.getText().toString();
		String nian_four_value = tv_nian_four.getText().toString();
		String yue_one_value = tv_yue_one.getText().toString();
		String yue_two_value = tv_yue_two.getText().toString();
		String ri_one_value = tv_ri_one.getText().toString();
		String ri_two_value = tv_ri_two.getText().toString();
		if ("".equals(nian_one_value)) {
			tv_nian_one.setText(number);
		} else if ("".equals(nian_two_value)) {
			tv_nian_two.setText(number);
		} else if ("".equals(nian_three_value)) {
			tv_nian_three.setText(number);
		} else if ("".equals(nian_four_value)) {
			tv_nian_four.setText(number);
		}else if ("".equals(yue_one_value)) {
			tv_yue_one.setText(number);
		}else if ("".equals(yue_two_value)) {
			tv_yue_two.setText(number);
		}else if ("".equals(ri_one_value)) {
			tv_ri_one.setText(number);
		}else if ("".equals(ri_two_value)) {
			tv_ri_two.setText(number);
		}
	}

	/**
	 * Walks the slots in reverse, from the last day digit back to the first year digit, and clears
	 * the first non-empty one, so each press undoes one typed digit; with every slot empty nothing
	 * changes.
	 */
	private void deleteNumber() {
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
		}else if (!"".equals(ri_one_value)) {
			tv_ri_one.setText("");
		}else if (!"".equals(yue_two_value)) {
			tv_yue_two.setText("");
		}else if (!"".equals(yue_one_value)) {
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
	 * Concatenates four year digits, a dot, two month digits, a dot and two day digits; any
	 * exception leaves the empty string as the result.
	 */
	private String getConfirmNumber() {
		String value = "";
		try {
			String nian_one_value = tv_nian_one.getText().toString();
			String nian_two_value = tv_nian_two.getText().toString();
			String nian_three_value = tv_nian_three.getText().toString();
			String nian_four_value = tv_nian_four.getText().toString();
			String yue_one_value = tv_yue_one.getText().toString();
			String yue_two_value = tv_yue_two.getText().toString();
			String ri_one_value = tv_ri_one.getText().toString();
			String ri_two_value = tv_ri_two.getText().toString();
			value = new StringBuilder(nian_one_value).append(
					nian_two_value).append(nian_three_value).append(nian_four_value)
					.append(".").append(yue_one_value).append(yue_two_value).append(".")
					.append(ri_one_value).append(ri_two_value)
					.toString();
		} catch (Exception e) {
		}
		return value;
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * Empties all eight slots; called when the incoming date cannot be split into three parts or
	 * parsed, so the keypad starts from the first year digit.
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
}
