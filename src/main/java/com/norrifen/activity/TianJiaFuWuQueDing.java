/*
 * Confirmation screen showing a bound authorization code and its service length in months, both
 * read from the starting intent along with sn and name. Tapping confirm returns result 1 with
 * forward set to 1 and the incoming name; the back key is swallowed, so confirm is the way out.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;

public class TianJiaFuWuQueDing extends FrameActivity{
	private TextView tv_tian_jia_fu_wu_que_ding_title_confirm;
	private String name;
	private TextView tv_shou_quan_ma;
	private TextView tv_fu_wu_lei_xing;
	
	private String sn;
	private String code;
	private int months;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tian_jia_fu_wu_que_ding);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	private void initVariables() {
		sn = getIntent().getStringExtra("sn");
		code = getIntent().getStringExtra("Code");
		// Defaults to -1 when the extra is absent, which bindData treats as missing.
		months = getIntent().getIntExtra("Months", -1);
		name = getIntent().getStringExtra("name");
	}
	private void initViews() {
		tv_tian_jia_fu_wu_que_ding_title_confirm = (TextView) findViewById(R.id.tv_tian_jia_fu_wu_que_ding_title_confirm);
		tv_shou_quan_ma = (TextView) findViewById(R.id.tv_shou_quan_ma);
		tv_fu_wu_lei_xing = (TextView) findViewById(R.id.tv_fu_wu_lei_xing);
	}
	private void initListeners() {
		tv_tian_jia_fu_wu_que_ding_title_confirm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("forward",1);
				intent.putExtra("name", name);
				setResult(1, intent);
				finish();
			}
		});
	}
	private void bindData() {
		// The texts are set only when sn, code and months are all present; otherwise the views
		// keep their layout text.
		if(sn != null && code != null && -1 != months) {
		tv_shou_quan_ma.setText("授权码: "+ code);
		tv_fu_wu_lei_xing.setText("服务类型: " + "安康" + months + "个月血糖服务包");
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and does nothing; other keys get the default handling.
		boolean ret = true;
		
	        if(keyCode == KeyEvent.KEYCODE_BACK) {
	        	ret=true;
	        }else{
	        	ret = super.onKeyDown(keyCode,event);
	        }
		return ret;
	   }
	
}
