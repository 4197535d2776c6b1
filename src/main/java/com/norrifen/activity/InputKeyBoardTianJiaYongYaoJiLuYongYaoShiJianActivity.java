/*
 * Collects a medication time as four digits (hour tens, hour ones, minute tens, minute ones) and
 * returns it to the caller as an HH:mm string. Digit keys fill the four slots left to right
 * through inputNumber, and delete clears them right to left through deleteNumber, so the filled
 * slots are always a leading run. On opening, a five-character time from the start intent is split
 * into the slots so it can be edited. Confirm checks hours 0 to 23 and minutes 0 to 59 before
 * getConfirmNumber joins the slots, while cancel closes without returning a time.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;

/**
 * 用药时间输入键盘：输入 HH:mm 格式的时间，确认后返回
 */
public class InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity extends FrameActivity {

	//---------自定义类型----------
	
	
	/**
	 * 自定义监听器类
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
				// Cancel returns RESULT_OK with no data. Only a confirmed time uses result code 1
				// with the yongyaoshijian extra.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.tv_confirm://校验时间的合法性
				try {
					// The hour is the two hour slots joined as text, so "0"+"8" parses to 8 and
					// "2"+"5" to 25, which the check below rejects. If both hour slots are empty,
					// the text is empty, parseInt throws, and the catch shows the prompt to enter
					// a time.
					int count_shi = Integer.parseInt(tv_left_one.getText().toString() + tv_left_two.getText().toString());
					if(count_shi < 0 || count_shi > 23) {
						Toast.makeText(InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity.this, "请输入正确的小时时间", Toast.LENGTH_SHORT).show();
					}else {
						// The minutes are built the same way from the two minute slots and must
						// fall between 0 and 59, with both slots filled (a lone digit is no time).
						int count_fen = Integer.parseInt(tv_right_one.getText().toString() + tv_right_two.getText().toString());
						if(count_fen < 0 || count_fen > 59 || "".equals(tv_right_two.getText().toString())) {
							Toast.makeText(InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity.this, "请输入正确的分钟时间", Toast.LENGTH_SHORT).show();
						}else {
							//传递数据回去
							Intent intent = new Intent(InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity.this, TianJiaJiLuActiivty.class);
							// Both checks can pass only when all four slots are filled, because
							// slots fill in order and the minute-ones slot is required. The
							// returned string is therefore always two digits, a colon and two
							// digits, e.g. "08:30".
							intent.putExtra("yongyaoshijian", getConfirmNumber());
							setResult(1, intent);
							finish();
						}
					}
					
				} catch (Exception e) {
					// Reached when a slot needed for parsing is still empty, e.g. nothing entered,
					// or only hour digits typed, because parseInt rejects the empty string.
					Toast.makeText(InputKeyBoardTianJiaYongYaoJiLuYongYaoShiJianActivity.this, "请输入用药时间", Toast.LENGTH_SHORT).show();
				}
				
				
				break;
			default:
				break;
			}
		}

	}
	
	/**
	 * @Title: inputNumber 输入数字
	 */
	private void inputNumber(String input) {
		String left_one_value = tv_left_one.getText().toString();
		String left_two_value = tv_left_two.getText().toString();
		String right_one_value = tv_right_one.getText().toString();
		String right_two_value = tv_right_two.getText().toString();
		// Places the digit in the first empty slot. After four digits, further presses are
		// ignored.
		if("".equals(left_one_value)) {
			tv_left_one.setText(input);
		}else if("".equals(left_two_value)) {
			tv_left_two.setText(input);
		}else if("".equals(right_one_value)) {
			tv_right_one.setText(input);
		}else if("".equals(right_two_value)) {
			tv_right_two.setText(input);
		}
	}
	
	/**
	 * @Title: deleteNumber 删除数字
	 */
	private void deleteNumber() {
		String left_one_value = tv_left_one.getText().toString();
		String left_two_value = tv_left_two.getText().toString();
		String right_one_value = tv_right_one.getText().toString();
		String right_two_value = tv_right_two.getText().toString();
		// Clears the rightmost filled slot, so the next digit from inputNumber lands where this
		// one was removed. Has no effect when all slots are empty.
		if(!"".equals(right_two_value)) {
			tv_right_two.setText("");
		}else if(!"".equals(right_one_value)) {
			tv_right_one.setText("");
		}else if(!"".equals(left_two_value)) {
			tv_left_two.setText("");
		}else if(!"".equals(left_one_value)) {
			tv_left_one.setText("");
		}
	}
	
	/**
	 * @return 获取确认的时间，格式为 HH:mm
	 * @Title: getConfirmNumber
	 */
	private String getConfirmNumber() {
		String result = "";
		try {
			String left_one_value = tv_left_one.getText().toString();
			String left_two_value = tv_left_two.getText().toString();
			String right_one_value = tv_right_one.getText().toString();
			String right_two_value = tv_right_two.getText().toString();
			// Joins the slots around a colon without any arithmetic, so leading zeros are kept: 0,
			// 8, 3, 0 give "08:30".
			result = left_one_value + left_two_value + ":" + right_one_value + right_two_value;
		} catch (Exception e) {
		}
		return result;
	}

	// ------------------变量区域---------------------------
	private TextView tv_one,tv_two,tv_three,tv_four,tv_five,tv_six,tv_seven,tv_eight,tv_nine,tv_zero,tv_cancle,tv_delete,tv_confirm;
	private TextView tv_left_one,tv_left_two,tv_right_one,tv_right_two;//时间值
	private String yongyaoshijian;//父类传递过来用药时间
	
	// ------------------生命周期函数区域-------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_input_keyboard_tian_jia_yong_yao_shi_jian_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	public void finish() {
		super.finish();
	}
	
	// ------------------其他函数区域-----------------------
	private void initVariables() {
		// Read before initViews, which uses it to prefill the slots.
		yongyaoshijian = getIntent().getStringExtra("yongyaoshijian");
	}

	/**
	 * 初始化View
	 */
	private void initViews() {
		tv_one = (TextView) findViewById(R.id.tv_one);// 键盘1
		tv_two = (TextView) findViewById(R.id.tv_two);// 键盘2
		tv_three = (TextView) findViewById(R.id.tv_three);// 键盘3
		tv_four = (TextView) findViewById(R.id.tv_four);// 键盘4
		tv_five = (TextView) findViewById(R.id.tv_five);// 键盘5
		tv_six = (TextView) findViewById(R.id.tv_six);// 键盘6
		tv_seven = (TextView) findViewById(R.id.tv_seven);// 键盘7
		tv_eight = (TextView) findViewById(R.id.tv_eight);// 键盘8
		tv_nine = (TextView) findViewById(R.id.tv_nine);// 键盘9
		tv_zero = (TextView) findViewById(R.id.tv_zero);// 键盘0
		tv_cancle = (TextView) findViewById(R.id.tv_cancle);// 键盘取消
		tv_delete = (TextView) findViewById(R.id.tv_delete);// 键盘删除
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);// 键盘确定
		tv_left_one = (TextView) findViewById(R.id.tv_left_one);// 小时十位
		tv_left_two = (TextView) findViewById(R.id.tv_left_two);// 小时个位
		tv_right_one = (TextView) findViewById(R.id.tv_right_one);// 分钟十位
		tv_right_two = (TextView) findViewById(R.id.tv_right_two);// 分钟个位

		//------------初始化数据--------------
		if(null != yongyaoshijian && 5 == yongyaoshijian.length()) {// HH:mm
			tv_left_one.setText(yongyaoshijian.substring(0, 1));
			tv_left_two.setText(yongyaoshijian.substring(1, 2));
			tv_right_one.setText(yongyaoshijian.substring(3, 4));
			tv_right_two.setText(yongyaoshijian.substring(4, 5));
		}
	}

	/**
	 * 初始化监听器
	 */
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

	private void bindData() {
	}

}
