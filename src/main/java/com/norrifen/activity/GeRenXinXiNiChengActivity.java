/*
 * Lets the user edit the niCheng string passed in by the caller and hand an accepted value back.
 * onCreate reads the extra, fills the EditText, then wires the listeners, and a TextWatcher shows
 * or hides the clear button as the text changes. Confirm checks the text with StringTools, stores
 * it through LxPreferenceCenter and returns it under the same "niCheng" key with result code 1,
 * while back returns RESULT_OK with no data.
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

/**
 * 类描述：       昵称
 */
public class GeRenXinXiNiChengActivity extends FrameActivity{

	private ImageView iv_xiu_gai_ni_cheng_back;
	private TextView  tv_xiu_gai_ni_cheng_confirm;
	
	
	private EditText et_ni_cheng;
	private Button button_clear;
	private String niCheng;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_ni_cheng_activity);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	
	/**
	 * @Description:  初始化参数
	 */
	private void initVariables() {
		// May be null when the caller sets no extra; initViews handles that case.
		niCheng = getIntent().getStringExtra("niCheng");
	}

	/**
	 * @Description:  初始化控件
	 */
	private void initViews() {
		iv_xiu_gai_ni_cheng_back = (ImageView) findViewById(R.id.iv_xiu_gai_ni_cheng_back);
		et_ni_cheng = (EditText) findViewById(R.id.et_ni_cheng);
		button_clear = (Button) findViewById(R.id.button_clear);
		// A null extra or the fixed placeholder value both start the field empty. The text is set
		// here before initListeners adds the watcher, so this first value does not change the
		// clear button's visibility.
		if(niCheng!=null&&!"未填写".equals(niCheng)){
			et_ni_cheng.setText(niCheng);
		}else{
			et_ni_cheng.setText("");
		}
		tv_xiu_gai_ni_cheng_confirm  = (TextView) findViewById(R.id.tv_xiu_gai_ni_cheng_confirm);
	}

	/**
	 * @Description:  初始化监听器
	 */
	private void initListeners() {
		et_ni_cheng.addTextChangedListener(mTextWatcher);
		button_clear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				et_ni_cheng.requestFocus();
				openSoftInput(et_ni_cheng);
				// Clearing the text fires mTextWatcher, which then hides the clear button.
				et_ni_cheng.setText("");
				
			}
		});
	    iv_xiu_gai_ni_cheng_back.setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		setResult(RESULT_OK);
	    		finish();
	    	}
	    });
	    tv_xiu_gai_ni_cheng_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String _FuJiaXinXi=et_ni_cheng.getText().toString();
				// On rejection a long toast shows and the screen stays open with the typed text
				// intact.
				if(!StringTools.isNumberAndCharacterAndHanZi(_FuJiaXinXi))
				{
					Toast.makeText(GeRenXinXiNiChengActivity.this,getResources().getString(R.string.fu_jia_xin_xi_error_hint), Toast.LENGTH_LONG).show();
				}else{
					// Marks the info as modified, stores the text, then returns it to the caller
					// under the same key it was received with.
					LxPreferenceCenter.getInstance().savaIsXinXiModified(GeRenXinXiNiChengActivity.this, true);
					LxPreferenceCenter.getInstance().saveNiCheng(GeRenXinXiNiChengActivity.this, et_ni_cheng.getText().toString());
    				Intent intent = new Intent();
	                  intent.putExtra("niCheng", et_ni_cheng.getText().toString());
	                  setResult(1, intent);
	                  finish();
				}
			}
		});
	}

	/**
	 * Built as a field initializer, but it reads et_ni_cheng only when the text changes, which
	 * happens after initViews has assigned it.
	 */
	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Shows the clear button only while the field holds at least one character; INVISIBLE
			// keeps the button's space in the layout.
			if (et_ni_cheng
					.getText().toString() != null
					&& !et_ni_cheng
							.getText().toString().equals("")) {
				button_clear.setVisibility(View.VISIBLE);
			} else {
				button_clear.setVisibility(View.INVISIBLE);
			}

		}
	
	};
	
	private void bindData() {
	   }


}
