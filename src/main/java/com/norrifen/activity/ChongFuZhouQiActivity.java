/*
 * Lets the user pick which of seven days a schedule repeats on, then hands the choice back to the
 * activity that started it. onCreate reads the incoming int array first, and initViews uses it to
 * set seven check boxes. Each row toggles its box, and cancel or confirm finishes the screen with
 * result code 0 or 1. On confirm the boxes are turned back into a seven-element array of 1 and 0
 * under the same extra key, so the array's index order is the same going in and coming out.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;

/**
 * 重复周期
 * 
 * 
 */
public class ChongFuZhouQiActivity extends FrameActivity {

	/**
	 * Order matters: chx_meizhouri is slot 0 of the array and chx_meizhouliu is slot 6, both in
	 * the incoming extra and in the array built on confirm.
	 */
	private CheckBox chx_meizhouri,chx_meizhouyi,chx_meizhouer,chx_meizhousan,
					chx_meizhousi,chx_meizhouwu,chx_meizhouliu;
	
	/**
	 * Each row is the tap target that toggles the check box with the same suffix.
	 */
	private RelativeLayout relayout_meizhouri,relayout_meizhouyi,relayout_meizhouer,relayout_meizhousan,
					relayout_meizhousi,relayout_meizhouwu,relayout_meizhouliu;
	private TextView tv_cancle,tv_confirm;
	
	/**
	 * The incoming selection, which is null when the extra is absent.
	 */
	private int[] chongfuzhouqi;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_chong_fu_zhou_qi_activity);
		// initVariables has to run before initViews, because initViews reads chongfuzhouqi to set
		// the boxes.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		chongfuzhouqi=this.getIntent().getIntArrayExtra("chongfuzhouqi");
	}

	private void initViews() {
		relayout_meizhouri=(RelativeLayout) findViewById(R.id.relayout_meizhouri);
		relayout_meizhouyi=(RelativeLayout) findViewById(R.id.relayout_meizhouyi);
		relayout_meizhouer=(RelativeLayout) findViewById(R.id.relayout_meizhouer);
		relayout_meizhousan=(RelativeLayout) findViewById(R.id.relayout_meizhousan);
		relayout_meizhousi=(RelativeLayout) findViewById(R.id.relayout_meizhousi);
		relayout_meizhouwu=(RelativeLayout) findViewById(R.id.relayout_meizhouwu);
		relayout_meizhouliu=(RelativeLayout) findViewById(R.id.relayout_meizhouliu);
		chx_meizhouri=(CheckBox) findViewById(R.id.chx_meizhouri);
		chx_meizhouyi=(CheckBox) findViewById(R.id.chx_meizhouyi);
		chx_meizhouer=(CheckBox) findViewById(R.id.chx_meizhouer);
		chx_meizhousan=(CheckBox) findViewById(R.id.chx_meizhousan);
		chx_meizhousi=(CheckBox) findViewById(R.id.chx_meizhousi);
		chx_meizhouwu=(CheckBox) findViewById(R.id.chx_meizhouwu);
		chx_meizhouliu=(CheckBox) findViewById(R.id.chx_meizhouliu);
		tv_cancle=(TextView) findViewById(R.id.tv_cancle);
		tv_confirm=(TextView) findViewById(R.id.tv_confirm);
		
		//添加重复周期初始化显示
		CheckBox[] cb ={chx_meizhouri,chx_meizhouyi,chx_meizhouer,chx_meizhousan,chx_meizhousi,
			chx_meizhouwu,chx_meizhouliu};

		// With no extra, the boxes keep whatever state the layout gives them.
		if (null != chongfuzhouqi) {
			// An array of any length other than 7 cannot be mapped slot by slot, so every box is
			// checked.
			if (7 != chongfuzhouqi.length) {
				for (int i = 0; i < cb.length; i++) {
					cb[i].setChecked(true);
				}
			}else {
				int zeroSum = 0;
				for (int i = 0; i < chongfuzhouqi.length; i++) {
					if (chongfuzhouqi[i] == 0) {
						zeroSum++;
					}
					// Only a value of exactly 1 checks a box, so {1,0,1,0,0,0,0} checks slots 0
					// and 2. A value other than 0 or 1 leaves its box unchecked and is not counted
					// as zero.
					cb[i].setChecked(1 == chongfuzhouqi[i]);
				}
				// Seven zeros are shown as every box checked rather than none.
				if (zeroSum == 7) {
					for (int i = 0; i < chongfuzhouqi.length; i++) {
						cb[i].setChecked(true);
					}
				}
			}
		}
	}

	private void initListeners() {
		// One listener serves all nine views and dispatches on the view id.
		CustomOnClickListener listener = new CustomOnClickListener();
		relayout_meizhouri.setOnClickListener(listener);
		relayout_meizhouyi.setOnClickListener(listener);
		relayout_meizhouer.setOnClickListener(listener);
		relayout_meizhousan.setOnClickListener(listener);
		relayout_meizhousi.setOnClickListener(listener);
		relayout_meizhouwu.setOnClickListener(listener);
		relayout_meizhouliu.setOnClickListener(listener);
		tv_cancle.setOnClickListener(listener);
		tv_confirm.setOnClickListener(listener);
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {

	}

	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.relayout_meizhouri:
				chx_meizhouri.setChecked(!chx_meizhouri.isChecked());
				break;
			case R.id.relayout_meizhouyi:
				chx_meizhouyi.setChecked(!chx_meizhouyi.isChecked());
				break;
			case R.id.relayout_meizhouer:
				chx_meizhouer.setChecked(!chx_meizhouer.isChecked());
				break;
			case R.id.relayout_meizhousan:
				chx_meizhousan.setChecked(!chx_meizhousan.isChecked());
				break;
			case R.id.relayout_meizhousi:
				chx_meizhousi.setChecked(!chx_meizhousi.isChecked());
				break;
			case R.id.relayout_meizhouwu:
				chx_meizhouwu.setChecked(!chx_meizhouwu.isChecked());
				break;
			case R.id.relayout_meizhouliu:
				chx_meizhouliu.setChecked(!chx_meizhouliu.isChecked());
				break;
			case R.id.tv_cancle:
				Intent cancleIntent = new Intent(ChongFuZhouQiActivity.this, ModifyYongYaoFangAnActivity.class);
				// Result code 0 with no extras tells the caller that nothing was chosen.
				ChongFuZhouQiActivity.this.setResult(0, cancleIntent);
				ChongFuZhouQiActivity.this.finish();
				break;
			case R.id.tv_confirm:
				Intent confirmIntent = new Intent(ChongFuZhouQiActivity.this, ModifyYongYaoFangAnActivity.class);
				// Rebuilt from the boxes in slot order 0 to 6. An unchanged screen returns the
				// pattern it was given, except that all zeros or a wrong-length array come back as
				// all ones.
				int[] chongfuzhouqi = new int[7] ;
				chongfuzhouqi[0] =chx_meizhouri.isChecked()?1:0;
				chongfuzhouqi[1]=chx_meizhouyi.isChecked()?1:0;
				chongfuzhouqi[2]=chx_meizhouer.isChecked()?1:0;
				chongfuzhouqi[3]=chx_meizhousan.isChecked()?1:0;
				chongfuzhouqi[4]=chx_meizhousi.isChecked()?1:0;
				chongfuzhouqi[5]=chx_meizhouwu.isChecked()?1:0;
				chongfuzhouqi[6]=chx_meizhouliu.isChecked()?1:0;
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<chongfuzhouqi.length;i++ ){
					sb.append(chongfuzhouqi[i]+" ");
				}
				confirmIntent.putExtra("chongfuzhouqi", chongfuzhouqi);
				// Result code 1 marks a confirmed choice, and the caller reads the array from the
				// chongfuzhouqi extra.
				ChongFuZhouQiActivity.this.setResult(1, confirmIntent);
				ChongFuZhouQiActivity.this.finish();
				break;
			default:
				break;
			}
		}
	}
}
