/*
 * Lets the user enter a three-digit shenGaoValue with an on-screen keypad made of TextViews. The
 * incoming extra, such as "175cm", is split into three single-digit slots, tv_left, tv_middle and
 * tv_right. One shared CustomOnClickListener routes each key: digits fill the first empty slot
 * from the left, delete clears the last filled slot from the right, and either confirm view joins
 * the slots and checks the range. An accepted value is saved through LxPreferenceCenter and
 * returned under "shenGaoValue" with result code 1, while cancel returns RESULT_OK with no data.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.LxPreferenceCenter;

public class GeRenXinXiShenGaoActivity extends FrameActivity {

	/**
	 * The digit keys and the action keys (cancel, delete and two confirm views) share one
	 * listener; the three slot views hold the entered digits.
	 */
	private TextView tv_one, tv_two, tv_three, tv_four, tv_five, tv_six,
			tv_seven, tv_eight, tv_nine, tv_zero, tv_cancle, tv_delete,
			tv_confirm, tv_left, tv_middle, tv_right,tv_confirm2;

	/**
	 * Raw extra from the caller; when it is null, the slots keep their layout text.
	 */
	private String shenGaoValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_ge_ren_xin_xi_shen_gao_activity);

		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		shenGaoValue = getIntent().getStringExtra("shenGaoValue");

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

		tv_left = (TextView) findViewById(R.id.tv_left);

		tv_middle = (TextView) findViewById(R.id.tv_middle);

		tv_right = (TextView) findViewById(R.id.tv_right);

		if (shenGaoValue != null) { // 如果身高数值存在

			try {
				// Strips every "cm" and splits the number into digits by place. For "175cm": value
				// 175, units 5, tens 7, hundreds 1. For "75cm" the left slot shows "0". Only the
				// last three digits survive, so 1234 shows 2, 3, 4.
				int value = Integer.parseInt(shenGaoValue.replace("cm", ""));
				int units = value % 10;
				int tens = value / 10 % 10;
				int hundreads = value / 100 % 10;
				tv_right.setText(units + "");
				tv_middle.setText(tens + "");
				tv_left.setText(hundreads + "");
			} catch (Exception e) {
				tv_right.setText("");
				tv_middle.setText("");
				tv_left.setText("");
			}
		}
		
		// Looked up here so that initListeners can give it the same listener as the other keys.
		tv_confirm2=(TextView)findViewById(R.id.tv_confirm2);

	}

	private void initListeners() {
		CustomOnClickListener clickListener = new CustomOnClickListener();
		tv_one.setOnClickListener(clickListener);
		tv_two.setOnClickListener(clickListener);
		tv_three.setOnClickListener(clickListener);
		tv_four.setOnClickListener(clickListener);
		tv_five.setOnClickListener(clickListener);
		tv_six.setOnClickListener(clickListener);
		tv_seven.setOnClickListener(clickListener);
		tv_eight.setOnClickListener(clickListener);
		tv_nine.setOnClickListener(clickListener);
		tv_zero.setOnClickListener(clickListener);
		tv_cancle.setOnClickListener(clickListener);
		tv_delete.setOnClickListener(clickListener);
		tv_confirm.setOnClickListener(clickListener);
		tv_confirm2.setOnClickListener(clickListener);

	}

	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// Case labels must be compile-time constants, so this relies on the R.id values being
			// constant.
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
			    setResult(RESULT_OK);
			    finish();
				break;
			case R.id.tv_delete:
				deleteNumber();
				break;
			case R.id.tv_confirm:
			case R.id.tv_confirm2:
				// An empty slot blocks confirm with a toast, so a value is accepted only when all
				// three digits are entered.
				if(tv_left.getText().equals("")||tv_right.getText().equals("")||tv_middle.getText().equals("")){
					Toast.makeText(GeRenXinXiShenGaoActivity.this, "请输入正确身高值", Toast.LENGTH_SHORT).show();
				} else{
					String shenGao=tv_left.getText().toString()+tv_middle.getText().toString()+tv_right.getText().toString();
					// Each slot holds one digit, so the joined string parses, and leading zeros
					// drop: "075" gives 75, which passes the inclusive 60 to 230 check.
					int shenGaoValue=Integer.valueOf(shenGao);
					if(shenGaoValue>=60&&shenGaoValue<=230){
					LxPreferenceCenter.getInstance().savaIsXinXiModified(GeRenXinXiShenGaoActivity.this, true);
					// getConfirmNumber rebuilds the same number from the slots, so the stored and
					// returned text is the plain integer without a "cm" suffix, e.g. "175".
					LxPreferenceCenter.getInstance().saveShenGao(GeRenXinXiShenGaoActivity.this, getConfirmNumber());
					Intent intent = new Intent();
	                  intent.putExtra("shenGaoValue", getConfirmNumber());
	                  setResult(1, intent);
	                  finish();
					}else{
						Toast.makeText(GeRenXinXiShenGaoActivity.this, "身高范围60~230", Toast.LENGTH_SHORT).show();
					}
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
	 * With all three slots filled, further digits are ignored until delete empties one.
	 */
	private void inputNumber(String number) {
		String left_value = tv_left.getText().toString();
		String middle_value = tv_middle.getText().toString();
		String right_value = tv_right.getText().toString();
		
		if ("".equals(left_value)) {
			tv_left.setText(number);
		} else if ("".equals(middle_value)) {
			tv_middle.setText(number);
		} else if ("".equals(right_value)) {
			tv_right.setText(number);
		}

	}

	/**
	 * Clears from right to left, the reverse of inputNumber's fill order, so the filled slots
	 * always form a run from the left; with every slot empty nothing changes.
	 */
	private void deleteNumber() {
		String left_value = tv_left.getText().toString();
		String middle_value = tv_middle.getText().toString();
		String right_value = tv_right.getText().toString();
		if (!"".equals(right_value)) {
			tv_right.setText("");
		} else if (!"".equals(middle_value)) {
			tv_middle.setText("");
		} else if (!"".equals(left_value)) {
			tv_left.setText("");
		}
	}

	/**
	 * The three slots are the hundreds, tens and units digits. If any slot is empty or not a
	 * number, the result is "".
	 */
	private String getConfirmNumber() {
		String confirmNumber = "";
		try{
		String left_value = tv_left.getText().toString();
		String middle_value = tv_middle.getText().toString();
		String right_value = tv_right.getText().toString();
		int hundreds = Integer.parseInt(left_value);
		int tens = Integer.parseInt(middle_value);
		int units = Integer.parseInt(right_value);
		// For example, slots 1, 7 and 5 give 5 + 70 + 100 = 175.
		int number = units + tens * 10 + hundreds * 100;
		confirmNumber = number + "";
		} catch(Exception e) {
			
		}

		return confirmNumber;
	}

	@Override
	public void finish() {
		super.finish();

	}

}
