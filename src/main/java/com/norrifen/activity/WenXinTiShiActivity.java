/*
 * Shows a notice screen whose text and action button depend on the integer "type" extra of the
 * launching intent. That extra is read once to fill the views and again when the action button is
 * pressed. Type 0 leads to the measurement record screen and any other value to a web page, while
 * a second button returns to the main tab screen. Each button finishes this screen after starting
 * its target.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.ConstantDefine;

public class WenXinTiShiActivity extends FrameActivity{
	private TextView tv_wen_xin_ti_shi_hint,tv_fan_hui_shou_ye,tv_wen_xin_ti_shi;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wen_xin_ti_shi);
		
		initVariables();
		initView();
		initListener();
		bindData();
	}


	private void initVariables() {
		
	}

	private void initView() {
		tv_wen_xin_ti_shi_hint = (TextView)findViewById(R.id.tv_wen_xin_ti_shi_hint);
		tv_fan_hui_shou_ye = (TextView)findViewById(R.id.tv_fan_hui_shou_ye);
		// The field is bound to the id ending in _bt, not to an id matching its own name.
		tv_wen_xin_ti_shi = (TextView)findViewById(R.id.tv_wen_xin_ti_shi_bt);
		Intent intent = getIntent();
		// A missing extra reads as 0, so only an explicit non-zero type selects the second text
		// and button label.
		int type = intent.getIntExtra("type", 0);
		String hint;
		if(type==0){
			hint="每天5次行为指导反馈已达上限咯！您的本次血糖值将进入血糖记录，可点击查看";
			tv_wen_xin_ti_shi.setText("血糖记录");
		}else{
			hint="由于您尚未购买深敏血糖服务包，因此只能记录血糖值，建议您立即购买服务，就可获得个体化行为指导哦!";
			tv_wen_xin_ti_shi.setText("购买服务");
		}
		tv_wen_xin_ti_shi_hint.setText(hint);
	}

	private void initListener() {
		tv_fan_hui_shou_ye.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WenXinTiShiActivity.this, MainTabActivity.class);
				// CLEAR_TOP removes any activities stacked above an existing MainTabActivity
				// rather than adding another copy on top of them.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
		});
		
		tv_wen_xin_ti_shi.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = getIntent();
				int type = intent.getIntExtra("type", 0);
				if(type==0){
					Intent intent1 = new Intent(WenXinTiShiActivity.this, CeLiangJiLuActivity.class);
					startActivity(intent1);
				}else{
					Intent intentfuwu1 = new Intent(WenXinTiShiActivity.this, ActivityJSWebview.class);
					intentfuwu1.putExtra("url", ConstantDefine.H5basePath+"index.html#@shopPage");
					startActivity(intentfuwu1);
				}
				finish();
			}
		});
		
	}

	private void bindData() {
		
	}
	
}
