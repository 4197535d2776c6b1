/*
 * Collects a two-digit dose value from an on-screen keypad and returns it to the caller. The
 * caller passes a unit string, shown beside the digits, and a position that is passed back
 * unchanged. Digit keys fill the left slot and then the right slot, and delete clears them in
 * reverse order. Confirm returns left*10+right as a string with result code 1 when both slots hold
 * a digit, and cancel finishes with RESULT_OK and no data.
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
 * 输入剂量值的键盘Activity
 */
public class InputKeyBoardJiLiangPianActivity extends FrameActivity {
    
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
    private TextView tv_left;
    private TextView tv_right;
    private TextView tv_danwei_value;
    
    /**
     * Is -1 when the caller sends no position; it is only passed back in the result.
     */
    private int position;			//参数位置
    private String unit;			//单位
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_input_keyboard_jiliang_pian_activity);
        initVariables();
        initViews();
        initListeners();
        bindData();
    }
    
    private void initVariables() {
        unit = getIntent().getStringExtra("unit");
        position = getIntent().getIntExtra("position", -1);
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
        tv_right = (TextView) findViewById(R.id.tv_right);
        tv_danwei_value = (TextView) findViewById(R.id.tv_danwei_value);
        tv_danwei_value.setText(unit);
    }

    private void initListeners() {
        // Each key gets its own listener instance, and all of them share the one switch in
        // CustomOnClickListener.onClick.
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
            switch(v.getId())
            {
            case R.id.tv_cancle:            //取消
                // Cancel reports RESULT_OK with no intent, while confirm uses code 1 with data, so
                // the caller tells the two apart by result code.
                setResult(RESULT_OK);
                finish();
                break;
                
            case R.id.tv_confirm:           //确定  
                // Both slots must hold a digit, so a single digit is rejected with a toast and the
                // screen stays open.
                if(!tv_left.getText().equals("") && !tv_right.getText().equals("")){
                    Intent intent = new Intent();
                    // The caller gets the value under "jiLiangValue" and the unchanged position
                    // under "position".
                    intent.putExtra("jiLiangValue", getConfirmNumber());
                    intent.putExtra("position", position);
                    setResult(1, intent);
                    finish();
                }else{
                    Toast.makeText(InputKeyBoardJiLiangPianActivity.this, "请输入正确剂量值", Toast.LENGTH_SHORT).show();
                }
                break;
            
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

            default:
                break;
            }
        }
    }
    
    private void bindData() {
        
    }
    
    /**
     * Takes at most two digits: the first press fills tv_left, the second fills tv_right, and
     * later presses are ignored until delete clears a slot; for example, pressing 4, 7 and then 9
     * leaves 4 and 7.
     */
    private void inputNumber(String value) {
        String left_value = tv_left.getText().toString();
        String right_value = tv_right.getText().toString();
        if ("".equals(left_value)) {
            tv_left.setText(value);
        } else if ("".equals(right_value)) {
            tv_right.setText(value);
        }
    }

    /**
     * Clears the right slot first and then the left, one slot per press, so digits are removed in
     * the reverse of the order they were entered.
     */
    private void deleteNumber() {
        String left_value = tv_left.getText().toString();
        String right_value = tv_right.getText().toString();
        if (!"".equals(right_value)) {
            tv_right.setText("");
        } else if (!"".equals(left_value)) {
            tv_left.setText("");
        }
    }
    
    
    /**
     * For example, left "4" and right "7" give 4*10+7 = 47, returned as "47"; a leading zero
     * disappears, so 0 and 5 give "5". If either slot fails to parse, "" is returned.
     */
    private String getConfirmNumber() {
        String s = "";
        try {
            String left_value = tv_left.getText().toString();
            String right_value = tv_right.getText().toString();
            int value1 = Integer.parseInt(left_value);
            int value3 = Integer.parseInt(right_value);
            int value = value1 * 10 + value3;
            s = value + "";
        } catch (Exception e) {
        }
        return s;
    }
    
    @Override
    public void finish() {
        super.finish();
    }
    
    
}
