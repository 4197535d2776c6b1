/*
 * Edits a single text value passed in the "xingMing" extra, using an EditText with a clear button
 * that is visible only while the field has text. Confirm checks the text with
 * StringTools.isNumberAndCharacterAndHanZi; if the check fails, it shows an error toast and stays
 * open. Otherwise it marks the info as modified, saves the text through LxPreferenceCenter, and
 * finishes with result code 1 and a "xingMing" extra. Back finishes with RESULT_OK and no data.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.StringTools;

public class GeRenXinXiXingMingActivity extends FrameActivity {

	private EditText et_xing_ming;
	private Button button_clear;
	private ImageView iv_xiu_gai_xing_ming_back;
	private TextView tv_xiu_gai_xing_ming_confirm;
	
	private String xingMing;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xing_ming_activity);

		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		xingMing = this.getIntent().getStringExtra("xingMing");
	}

	private void initViews() {
		et_xing_ming = (EditText) this.findViewById(R.id.et_xing_ming);
		button_clear = (Button) this.findViewById(R.id.button_clear);
		
		// The placeholder literal is treated like a missing value, so the field starts empty
		// instead of showing it as text.
		if(xingMing==null||"未填写".equals(xingMing)){
			et_xing_ming.setText("");
		}else{
			et_xing_ming.setText(xingMing);
		}
		
		iv_xiu_gai_xing_ming_back = (ImageView) this.findViewById(R.id.iv_xiu_gai_xing_ming_back);
		tv_xiu_gai_xing_ming_confirm = (TextView) this.findViewById(R.id.tv_xiu_gai_xing_ming_confirm);
	}

	private void initListeners() {
		iv_xiu_gai_xing_ming_back.setOnClickListener(new CustomOnClickListener());
		tv_xiu_gai_xing_ming_confirm.setOnClickListener(new CustomOnClickListener());
		
		// The watcher is added after initViews sets the starting text, so that setText does not
		// trigger it; the clear button's first visibility therefore comes from the layout.
		et_xing_ming.addTextChangedListener(mTextWatcher);
		
		button_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus and the keyboard come first so the user can type right away; the
				// setText("") that follows fires the watcher, which hides the button.
				et_xing_ming.requestFocus();
				openSoftInput(et_xing_ming);
				et_xing_ming.setText("");
			}
		});
	}

	private void bindData() {

	}
	
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {}
		
		// Shows the button whenever the field has text; an empty field makes it INVISIBLE, so it
		// keeps its layout space.
		@Override
		public void afterTextChanged(Editable s) {
			if (et_xing_ming.getText().toString() != null
					&& !et_xing_ming.getText().toString().equals("")) {
				button_clear.setVisibility(View.VISIBLE);
			} else {
				button_clear.setVisibility(View.INVISIBLE);
			}
		}
	};

	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Intent intent = null;
			switch (v.getId()) {
			case R.id.iv_xiu_gai_xing_ming_back:
				GeRenXinXiXingMingActivity.this.setResult(RESULT_OK);
				GeRenXinXiXingMingActivity.this.finish();
				break;
			case R.id.tv_xiu_gai_xing_ming_confirm:
				String _FuJiaXinXi = et_xing_ming.getText().toString();
				if (!StringTools.isNumberAndCharacterAndHanZi(_FuJiaXinXi)) {
					Toast.makeText(
							GeRenXinXiXingMingActivity.this,
							GeRenXinXiXingMingActivity.this
									.getResources().getString(
											R.string.fu_jia_xin_xi_error_hint),
							Toast.LENGTH_LONG).show();
					// Returning here keeps the screen open with nothing saved and no result set.
					return;
				}
				
				LxPreferenceCenter.getInstance().savaIsXinXiModified(GeRenXinXiXingMingActivity.this, true);
				// The text is read from the field again; it is the same value that just passed
				// validation.
				LxPreferenceCenter.getInstance().saveXingMing(GeRenXinXiXingMingActivity.this, et_xing_ming.getText().toString());
				
				intent = new Intent();
				intent.putExtra("xingMing",et_xing_ming.getText().toString());
				GeRenXinXiXingMingActivity.this.setResult(1,intent);
				GeRenXinXiXingMingActivity.this.finish();
				
				break;
			}
		}
	}
}
