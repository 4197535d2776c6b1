/*
 * Shows a numeric keypad that builds a weight from four single-digit fields, read as hundreds,
 * tens, units and one decimal place, and returns the result to the caller. Each key press fills
 * the fields left to right, and delete empties them right to left, so they behave like a small
 * stack. The "shenGaoValue" extra from the launching intent pre-fills the fields. Confirm builds
 * the number through getConfirmNumber, accepts only 30 to 215, and finishes with result code 1 and
 * a "tiZhong" string extra.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.SMLog;

public class GeRenXinXiTiZhongActivity4 extends FrameActivity {

    private TextView tv_cancle;
    private TextView tv_delete;
    private TextView tv_confirm, tv_confirm2;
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

    /**
     * Raw text from the launching intent, possibly ending in "cm"; it is read only once, in
     * initViews, to pre-fill the digit fields.
     */
    private String shenGaoValue;
    private TextView tv_left_one;
    private TextView tv_left_two;
    private TextView tv_left_three;
    private TextView tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_ge_ren_xin_xi_ti_zhong_activity4);

        // initVariables must run before initViews, because initViews reads shenGaoValue to
        // pre-fill the fields.
        initVariables();
        initViews();
        initListeners();
        bindData();
    }

    private void initVariables() {
        shenGaoValue = this.getIntent().getStringExtra("shenGaoValue");
    }

    private void initViews() {
        tv_one = (TextView) this.findViewById(R.id.tv_one);
        tv_two = (TextView) this.findViewById(R.id.tv_two);
        tv_three = (TextView) this.findViewById(R.id.tv_three);
        tv_four = (TextView) this.findViewById(R.id.tv_four);
        tv_five = (TextView) this.findViewById(R.id.tv_five);
        tv_six = (TextView) this.findViewById(R.id.tv_six);
        tv_seven = (TextView) this.findViewById(R.id.tv_seven);
        tv_eight = (TextView) this.findViewById(R.id.tv_eight);
        tv_nine = (TextView) this.findViewById(R.id.tv_nine);
        tv_zero = (TextView) this.findViewById(R.id.tv_zero);
        tv_cancle = (TextView) this.findViewById(R.id.tv_cancle);
        tv_delete = (TextView) this.findViewById(R.id.tv_delete);
        tv_confirm = (TextView) this.findViewById(R.id.tv_confirm);
        tv_left_one = (TextView) this.findViewById(R.id.tv_left_one);
        tv_left_two = (TextView) this.findViewById(R.id.tv_left_two);
        tv_left_three = (TextView) this.findViewById(R.id.tv_left_three);
        tv_right = (TextView) this.findViewById(R.id.tv_right);
        
        // With no extra, the four fields keep whatever text the layout gives them.
        if(shenGaoValue!=null){
    		try{
    			// Example: "170cm" becomes 170, which splits into 1, 7 and 0 with "0" as the
    			// decimal, so confirming at once yields 170.0. Values above 999 lose their leading
    			// digits through %10, so 1234 shows as 2, 3, 4.
    			int shenGaoInt = Integer.parseInt(shenGaoValue.replace("cm",""));
    			int unitDigit = shenGaoInt%10;
    			int tensDigit = (shenGaoInt/10)%10;
    			int hundredsDigit = (shenGaoInt/100)%10;
    			
    			tv_right.setText("0");
    			tv_left_three.setText(unitDigit+"");
    			tv_left_two.setText(tensDigit+"");
    			tv_left_one.setText(hundredsDigit+"");
    		}catch(Exception e){
    			tv_right.setText("");
    			tv_left_three.setText("");
    			tv_left_one.setText("");
    		}
    	}
        
        // tv_confirm2 must be found before initListeners runs, because initListeners attaches a
        // listener to it.
        tv_confirm2 = (TextView) this.findViewById(R.id.tv_confirm2);
    }

    private void initListeners() {
        // Every key gets its own instance of the same stateless dispatcher, which switches on the
        // clicked view's id.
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

    private class CustomOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_cancle:
                    // Cancel finishes with RESULT_OK and no extras, so the caller receives no
                    // "tiZhong" value.
                    GeRenXinXiTiZhongActivity4.this.setResult(RESULT_OK);
                    GeRenXinXiTiZhongActivity4.this.finish();
                    break;
                case R.id.tv_confirm:
                case R.id.tv_confirm2:
                    // All four fields must hold text; if any is empty, the same range toast is
                    // shown and nothing is returned.
                    if(!tv_left_one.getText().equals("")&&!tv_left_two.getText().equals("")&&!tv_right.getText().equals("")&&!tv_left_three.getText().equals("")){
                        try{
                            // getConfirmNumber returns "" when any field is not an integer.
                            // parseFloat("") then throws, the catch below only logs it, and the
                            // screen stays open.
                            float tiZhong = Float.parseFloat(getConfirmNumber());
                            // Both bounds are inclusive: 30.0 and 215.0 pass, while 29.9 and 215.1
                            // are rejected.
                            if(tiZhong<30||tiZhong>215){
                                Toast.makeText(GeRenXinXiTiZhongActivity4.this,"请输入正确体重值30~215kg", Toast.LENGTH_SHORT).show();
                            }else{
                                Intent intent = new Intent();
                                // The extra is the string form of the computed double, such as
                                // "65.5", recomputed here rather than taken from tiZhong.
                                intent.putExtra("tiZhong",getConfirmNumber());
                                GeRenXinXiTiZhongActivity4.this.setResult(1,intent);
                                GeRenXinXiTiZhongActivity4.this.finish();
                            }
                        }catch(Exception e){
                            SMLog.i("体重解析出错:  "+e.toString());
                        }
                    }else{
                        Toast.makeText(GeRenXinXiTiZhongActivity4.this,"请输入正确体重值30~215kg", Toast.LENGTH_SHORT).show();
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
            }
        }
    }

    /**
     * Writes the digit into the first empty field, in the order hundreds, tens, units, then
     * decimal; once all four are filled, further presses are ignored.
     */
    private void inputNumber(String numberStr) {
        String left_value_one = tv_left_one.getText().toString();
        String left_value_two = tv_left_two.getText().toString();
        String left_value_three = tv_left_three.getText().toString();
        String right_value = tv_right.getText().toString();
        if("".equals(left_value_one)){
            tv_left_one.setText(numberStr);
        }else if("".equals(left_value_two)){
            tv_left_two.setText(numberStr);
        }else if("".equals(left_value_three)){
            tv_left_three.setText(numberStr);
        }else if("".equals(right_value)){
            tv_right.setText(numberStr);
        }
    }

    /**
     * Clears the rightmost non-empty field, so presses undo input in reverse order; when every
     * field is empty it does nothing.
     */
    private void deleteNumber() {
        String left_value_one = tv_left_one.getText().toString();
        String left_value_two = tv_left_two.getText().toString();
        String left_value_three = tv_left_three.getText().toString();
        String right_value = tv_right.getText().toString();
        if(!"".equals(right_value)){
            tv_right.setText("");
        }else if(!"".equals(left_value_three)){
            tv_left_three.setText("");
        }else if(!"".equals(left_value_two)){
            tv_left_two.setText("");
        }else if(!"".equals(left_value_one)){
            tv_left_one.setText("");
        }
    }
    
    // The four digit fields form hundreds, tens, units and one decimal place
    private String getConfirmNumber(){
    	// Stays "" if any field fails integer parsing, which the confirm handler treats as a parse
    	// error.
    	String result = "";
    	try{
    		String left_value_one = tv_left_one.getText().toString();
			String left_value_two = tv_left_two.getText().toString();
			String left_value_three = tv_left_three.getText().toString();
			String right_value = tv_right.getText().toString();
			
			int just_one = Integer.parseInt(left_value_one);
			int just_two = Integer.parseInt(left_value_two);
			int just_three = Integer.parseInt(left_value_three);
			int just_four = Integer.parseInt(right_value);
    		
    		// Example: fields 0, 6, 5, 5 give 0 + 60 + 5 + 0.5 = 65.5, so the result is "65.5".
    		// The text comes from a double, so whole values end in ".0", as in "170.0".
    		double just = just_four*0.1+just_three*1+just_two*10+just_one*100;
    		
    		result = just+"";
    		
    	}catch(Exception e){
    		
    	}
    	
    	return result;
    }

    @Override
    public void finish() {
        super.finish();
    }
}
