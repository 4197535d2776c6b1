/*
 * Shows the layout_mi_ma_xiu_gai2 screen and closes it when the user taps either the title back
 * icon or the confirm text. Either tap reports result code 1 to the activity that started it.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;

public class MiMaXiuGaiActivity2 extends FrameActivity {

	private ImageView iv_mi_ma_xiu_gai_title_back;// 返回

	private TextView tv_mi_ma_xiu_gai_confirm;// 完成 (第二个界面的)

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_mi_ma_xiu_gai2);
		// Views are looked up before listeners are attached because initListeners dereferences the
		// fields that initViews fills. initVariables and bindData have empty bodies.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {

	}

	private void initViews() {
		iv_mi_ma_xiu_gai_title_back = (ImageView) findViewById(R.id.iv_mi_ma_xiu_gai_title_back);
		tv_mi_ma_xiu_gai_confirm = (TextView) findViewById(R.id.tv_mi_ma_xiu_gai_confirm);
	}

	private void initListeners() {
		iv_mi_ma_xiu_gai_title_back.setOnClickListener(new CustomOnClickListener());
		tv_mi_ma_xiu_gai_confirm.setOnClickListener(new CustomOnClickListener());
	}

	private void bindData() {

	}

	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				// The two cases fall through, so back and confirm behave identically. Either way
				// the caller gets code 1 and an Intent with no extras, so it cannot tell which one
				// was tapped.
				case R.id.iv_mi_ma_xiu_gai_title_back:
				case R.id.tv_mi_ma_xiu_gai_confirm:
					Intent intent = new Intent();
					MiMaXiuGaiActivity2.this.setResult(1, intent);
					MiMaXiuGaiActivity2.this.finish();
					break;
				default:
					break;
			}
		}
	}

}
