/*
 * An activity for entering a time in four slots, two hour digits and two minute digits, using its
 * own on-screen digit keypad. onCreate reads the intent extras, binds the views, may prefill the
 * slots from a five-character string, and attaches a click listener to each key. Digit keys fill
 * the slots left to right, delete clears them right to left, and confirm checks the values before
 * returning an "HH:mm" string and the caller's position through setResult. The four slot TextViews
 * are the only state that the keys share.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;

public class InputKeyBoardTianJiaYongYaoShiJianActivity extends FrameActivity {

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
	
	private TextView tv_left_one;
	private TextView tv_left_two;
	private TextView tv_right_one;
	private TextView tv_right_two;
	
	private String meiriyongyaoshijian;// 每日用药时间
	/**
	 * Stays -1 when the intent has no "position" extra, and is passed back unchanged when confirm
	 * succeeds.
	 */
	private int position = -1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_input_keyboard_tian_jia_yong_yao_shi_jian_activity);
		
		// init methods
		initVariables();
		// This must run after initVariables, because the prefill reads meiriyongyaoshijian.
		initViews();
		initListeners();
		bindData();
		}
	
	private void initVariables() {
		meiriyongyaoshijian = getIntent().getStringExtra("meiriyongyaoshijian");
		position = getIntent().getIntExtra("position", -1);
	}
	
	private void initViews(){
		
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
		
		tv_left_one = (TextView) findViewById(R.id.tv_left_one);
		tv_left_two = (TextView) findViewById(R.id.tv_left_two);
		tv_right_one = (TextView) findViewById(R.id.tv_right_one);
		tv_right_two = (TextView) findViewById(R.id.tv_right_two);
		
		// 预填 "HH:mm" 格式的时间
		if(meiriyongyaoshijian != null && 5 == meiriyongyaoshijian.length()){
			tv_left_one.setText(meiriyongyaoshijian.substring(0, 1));
			tv_left_two.setText(meiriyongyaoshijian.substring(1, 2));
			tv_right_one.setText(meiriyongyaoshijian.substring(3, 4));
			tv_right_two.setText(meiriyongyaoshijian.substring(4, 5));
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
	
	private void bindData(){
		
	}
	
	/**
	 * Writes the digit into the first empty slot, from left to right. Once all four slots hold a
	 * value, further digits are ignored.
	 */
	private void inputNumber(String number){
		String left_one_value = tv_left_one.getText().toString();
		String left_two_value = tv_left_two.getText().toString();
		String right_one_value = tv_right_one.getText().toString();
		String right_two_value = tv_right_two.getText().toString();
		
		if("".equals(left_one_value)){
			tv_left_one.setText(number);
		}else if("".equals(left_two_value)){
			tv_left_two.setText(number);
		}else if("".equals(right_one_value)){
			tv_right_one.setText(number);
		}else if("".equals(right_two_value)){
			tv_right_two.setText(number);
		}
	}
	
	/**
	 * Clears the last non-empty slot, working from the rightmost to the leftmost, so repeated
	 * presses undo entries in reverse order. It does nothing when all slots are empty.
	 */
	private void deleteNumber(){
		String left_one_value = tv_left_one.getText().toString();
		String left_two_value = tv_left_two.getText().toString();
		String right_one_value = tv_right_one.getText().toString();
		String right_two_value = tv_right_two.getText().toString();
		
		if(!"".equals(right_two_value)){
			tv_right_two.setText("");
		}else if(!"".equals(right_one_value)){
			tv_right_one.setText("");
		}else if(!"".equals(left_two_value)){
			tv_left_two.setText("");
		}else if(!"".equals(left_one_value)){
			tv_left_one.setText("");
		}
	}
	
	/**
	 * 获取确定的数字
	 */
	private String getConfirmNumber(){
		String value = "";
		
		try{
			String left_one_value = tv_left_one.getText().toString();
			String left_two_value = tv_left_two.getText().toString();
			String right_one_value = tv_right_one.getText().toString();
			String right_two_value = tv_right_two.getText().toString();
			
			// Joins the slots around a colon, so slots 0, 8, 3 and 0 give "08:30". Empty slots add
			// nothing, but confirm calls this only after all four slots have passed validation.
			value = left_one_value + "" + left_two_value + ":" + right_one_value + "" + right_two_value;
		}catch(Exception e){
			
		}
		
		return value;
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	/**
	 * The listener keeps no state of its own, so having a separate instance per key behaves the
	 * same as sharing one.
	 */
	private class CustomOnClickListener implements View.OnClickListener{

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
				// Closes the screen without result data, so the caller receives no time.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.tv_delete:
				deleteNumber();
				break;
			case R.id.tv_confirm:
				try{
					// Any empty slot stops confirmation with a toast, and the activity stays open.
					if("".equals(tv_left_one.getText().toString()) || "".equals(tv_left_two.getText().toString()) || "".equals(tv_right_one.getText().toString()) || "".equals(tv_right_two.getText().toString())){
						Toast.makeText(InputKeyBoardTianJiaYongYaoShiJianActivity.this, "请输入正确的时间", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The two hour digits are read as one number, so "2" and "4" give 24, which is
					// rejected, while "2" and "3" give 23, which is accepted.
					int shiZhong = Integer.parseInt(tv_left_one.getText().toString() + tv_left_two.getText().toString());
					if(shiZhong < 0 || shiZhong > 23){
						Toast.makeText(InputKeyBoardTianJiaYongYaoShiJianActivity.this, "请输入正确的小时时间", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The minutes are checked the same way: 59 passes and 60 is rejected.
					int fenZhong = Integer.parseInt(tv_right_one.getText().toString() + tv_right_two.getText().toString());
					if(fenZhong < 0 || fenZhong > 59){
						Toast.makeText(InputKeyBoardTianJiaYongYaoShiJianActivity.this, "请输入正确的分钟时间", Toast.LENGTH_SHORT).show();
						return;
					}
				}catch(Exception e){
					Toast.makeText(InputKeyBoardTianJiaYongYaoShiJianActivity.this, "请输入用药时间", Toast.LENGTH_SHORT).show();
					return;
				}
				
				// The class named in this intent is not started here. The intent only carries the
				// result data back to the caller through setResult.
				Intent intent = new Intent(InputKeyBoardTianJiaYongYaoShiJianActivity.this, ModifyYongYaoFangAnActivity.class);
				intent.putExtra("tianJiaYongYaoShiJianValue", getConfirmNumber());
				intent.putExtra("position", position);
				// The result code is 1, not RESULT_OK, so the caller has to match 1 to read the
				// "tianJiaYongYaoShiJianValue" and "position" extras.
				setResult(1, intent);
				finish();
				break;
			default:
				break;
			}
		}
	}
}
