/*
 * Shows a confirmation of an added service using the values passed in the launching intent, and
 * the only way it hands control back is the confirm button. onCreate reads the extras, finds the
 * views, wires the button, then fills the labels in that order, since bindData needs both the
 * extras and the views.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;

public class TianJiaFuWuQueDingFromGeRen extends FrameActivity {

	private TextView tv_fu_wu_lei_xing;
	private TextView tv_shou_quan_ma;
	private TextView tv_tian_jia_fu_wu_que_ding_title_confirm;
	private String sn;
	private String code;
	/**
	 * Holds -1 when the launching intent carries no "Months" extra, and bindData treats -1 as
	 * missing.
	 */
	private int months;
	private String name;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tian_jia_fu_wu_que_ding_from_ge_ren);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	private void initVariables() {
		sn = getIntent().getStringExtra("sn");
		code = getIntent().getStringExtra("Code");
		months = getIntent().getIntExtra("Months", -1);
		name = getIntent().getStringExtra("name");
	}

	private void initViews(){	
		tv_tian_jia_fu_wu_que_ding_title_confirm = (TextView)findViewById(R.id.tv_tian_jia_fu_wu_que_ding_title_confirm);
		tv_shou_quan_ma = (TextView)findViewById(R.id.tv_shou_quan_ma);
		tv_fu_wu_lei_xing = (TextView)findViewById(R.id.tv_fu_wu_lei_xing);
	}
	
	private void initListeners(){
		tv_tian_jia_fu_wu_que_ding_title_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("forward", 0);
				intent.putExtra("name", name);
				// The caller receives result code 1 with "forward" set to 0 and the name it passed
				// in at launch, so it can continue from there.
				setResult(1, intent);
				finish();
			}
		});
	}

	private void bindData(){
		// The labels are filled only when sn, code and months were all supplied. For example,
		// months 12 puts 12 into the service-type text; otherwise the layout's own text stays.
		if(sn!=null && code!=null && -1!=months){
			tv_shou_quan_ma.setText("授权码: " + code);
			tv_fu_wu_lei_xing.setText("服务类型: 深敏" + months + "个月血糖服务包");
		}
	}
	
	// Swallow the back key so this screen can only be left via the confirm button
	public boolean onKeyDown(int keyCode,KeyEvent event){
		if(keyCode == KeyEvent.KEYCODE_BACK){
			return true;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}

}
