/*
 * Shows the bundled user agreement page from the app assets and lets the user tick an agreement
 * box whose state travels back to the caller. The box starts from the checkbox extra, each change
 * is copied into mIsChecked, and both the back text and the hardware back key return it as
 * checkboxback with result code 1 before closing.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.view.CommonTitle;

public class ActivityYinDaoYeUserProtocol extends FrameActivity{
	private WebView webview;
	private TextView title;
	/**
	 * Latest box state; read when the screen returns its result.
	 */
	private Boolean mIsChecked;
	private CheckBox mCheckBox;
	private TextView mTVBack;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_yin_dao_ye_userprotocol);
		webview = (WebView) findViewById(R.id.webview);
		title = (TextView) findViewById(R.id.findtitle);
		title.setText(getString(R.string.user_yin_dao_ye_protocol));
		mCheckBox = (CheckBox) findViewById(R.id.chx_show);
		mTVBack = (TextView) findViewById(R.id.tv_back);
		mTVBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
                intent.putExtra("checkboxback", mIsChecked);
                setResult(1, intent);
                backCurrentActivity(ActivityYinDaoYeUserProtocol.this);
			}
		});
		webview.loadUrl("file:///android_asset/userProtocol.html");
		
		// Defaults to false when the caller passes no checkbox extra.
		mIsChecked = getIntent().getBooleanExtra("checkbox", false);
		mCheckBox.setChecked(mIsChecked);
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				mIsChecked = isChecked;
				
			}
		});
		
	}
	
	/**
	 * Title bar handler that closes the screen without setting a result, so this path returns no
	 * checkboxback value.
	 */
	public class OnleftOnclick implements  CommonTitle.OnLeftClick{

		@Override
		public void setOnclickLeft(View v) {
			backCurrentActivity(ActivityYinDaoYeUserProtocol.this);
		}
		
	}
	
	/**
	 * Handles only the back key and returns true to consume it; every other key goes to the
	 * superclass.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			Intent intent = new Intent();
	        intent.putExtra("checkboxback", mIsChecked);
	        setResult(1, intent);
			backCurrentActivity(ActivityYinDaoYeUserProtocol.this);
		}else{
			return super.onKeyUp(keyCode, event);
		}
		
		
		return true;
	}
}
