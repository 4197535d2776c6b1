/*
 * Collects a dose of up to three digits on an on-screen keypad and hands it back to the screen
 * that opened it. Every key press goes through CustomOnClickListener. Digits fill the left, middle
 * and right slots in that order through inputNumber, and delete clears them in reverse through
 * deleteNumber, so the filled slots always form an unbroken run from the left. Confirm turns the
 * slots into a number with getConfirmNumber and returns it with the position from the start
 * intent, while cancel closes without data. onCreate must read the intent extras before initViews,
 * because initViews displays the unit.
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
 * 剂量输入键盘：最多输入三位数字，确认后返回剂量值和位置
 */
public class InputKeyBoardJiLiangUActivity extends FrameActivity {
	
	//---------自定义类型----------
	
	
	/**
	 * 自定义监听器类
	 */
	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Maps each keypad view registered in initListeners to its action by view id.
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
				// Cancel returns RESULT_OK with no intent, so the caller gets no dose. Only result
				// code 1 below marks a confirmed entry.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.tv_confirm:
				
				// Slots fill strictly left to right, so a non-empty right slot means all three
				// digits were entered. Checking the left slot as well also covers an empty keypad.
				if(!tv_left.getText().equals("") && !tv_right.getText().equals("")) {
					Intent intent = new Intent();
					intent.putExtra("jiLiangValue", getConfirmNumber());
					// position is passed back unchanged so the caller can tell which entry the
					// dose belongs to. It is -1 when the start intent carried none.
					intent.putExtra("position", position);
					setResult(1, intent);
					finish();
				}else {
					Toast.makeText(InputKeyBoardJiLiangUActivity.this, "请输入正确剂量值", Toast.LENGTH_SHORT).show();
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
		String left_value = tv_left.getText().toString();
		String middle_value = tv_middle.getText().toString();
		String right_value = tv_right.getText().toString();
		// Writes only into the first empty slot. Once all three are filled, further digits are
		// ignored, which caps input at three digits.
		if("".equals(left_value)) {
			tv_left.setText(input);
		}else if("".equals(middle_value)) {
			tv_middle.setText(input);
		}else if("".equals(right_value)) {
			tv_right.setText(input);
		}
	}
	
	/**
	 * @Title: deleteNumber 删除数字
	 */
	private void deleteNumber() {
		String left_value = tv_left.getText().toString();
		String middle_value = tv_middle.getText().toString();
		String right_value = tv_right.getText().toString();
		// Clears the last filled slot, mirroring inputNumber so the filled slots stay contiguous
		// from the left. Does nothing when all slots are empty.
		if(!"".equals(right_value)) {
			tv_right.setText("");
		}else if(!"".equals(middle_value)) {
			tv_middle.setText("");
		}else if(!"".equals(left_value)) {
			tv_left.setText("");
		}
	}
	
	/**
	 * @return 三位数字组成的剂量值，无法解析时返回空字符串
	 * @Title: getConfirmNumber
	 */
	private String getConfirmNumber() {
		String result = "";
		try {
			String left_value = tv_left.getText().toString();
			String middle_value = tv_middle.getText().toString();
			String right_value = tv_right.getText().toString();
			// Leading zeros drop out here: slots 0, 4, 5 give 100*0 + 10*4 + 5 = 45, returned as
			// "45". An empty slot makes parseInt throw, and the method then returns the empty
			// string.
			int count = 100 * Integer.parseInt(left_value) + 10 * Integer.parseInt(middle_value) + Integer.parseInt(right_value);
			result = count + "";
		} catch (Exception e) {
		}
		return result;
	}

	// ------------------变量区域---------------------------
	private TextView tv_one,tv_two,tv_three,tv_four,tv_five,tv_six,tv_seven,tv_eight,tv_nine,tv_zero,tv_cancle,tv_delete,tv_confirm;
	private TextView tv_left,tv_middle,tv_right,tv_danwei_value;
	private int position;//父类传递过来的位置
	private String unit;//父类传递过来的单位
	
	// ------------------生命周期函数区域-------------------
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_input_keyboard_jiliang_u_activity);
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
		// Read before initViews, which shows unit in tv_danwei_value. position falls back to -1
		// when the extra is absent.
		unit = getIntent().getStringExtra("unit");
		position = getIntent().getIntExtra("position", -1);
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
		tv_left = (TextView) findViewById(R.id.tv_left);// 键盘左边
		tv_middle = (TextView) findViewById(R.id.tv_middle);// 键盘中间
		tv_right = (TextView) findViewById(R.id.tv_right);// 键盘右边

		tv_danwei_value = (TextView) findViewById(R.id.tv_danwei_value);// 单位

		//------------初始化数据--------------
		tv_danwei_value.setText(unit);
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
