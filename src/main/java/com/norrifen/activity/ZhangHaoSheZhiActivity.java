/*
 * Runs the account settings screen. It shows the stored phone number and opens the number-change
 * and password-change screens for a result. On a confirmed logout it resets saved preferences,
 * clears the shared static lists in Constants, cancels alarms, starts the login screen and exits
 * the application. The screen registers itself with CustomApplication so that the exit() call at
 * the end of logout can close it along with the other registered screens.
 */
package com.norrifen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.application.CustomApplication;
import com.norrifen.entities.UserInfor;
import com.norrifen.utils.AlarmManagerUtil;
import com.norrifen.utils.Constants;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.view.CustomDialog;
import com.umeng.analytics.MobclickAgent;

public class ZhangHaoSheZhiActivity extends FrameActivity {
	
	private RelativeLayout relayout_zhang_hu_xiu_gai, relayout_mi_ma_xiu_gai;
	
	private TextView tv_username, tv_tui_chu_deng_lu;
	private ImageView iv_zhang_hao_she_zhi_title_back;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered before any other setup so that CustomApplication.getInstance().exit() in the
		// logout handler also reaches this screen.
		CustomApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_zhang_hao_she_zhi_activity);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	/**
	 * 变量初始化
	 */
	private void initVariables() {
		// initViews reads UserInfor.phoneNumber right after this call, so onCreate keeps
		// initVariables ahead of initViews.
		LxPreferenceCenter.getInstance().getUserNameAndPwd(this);
	
	}
	
	/**
	 * 控件初始化
	 */
	private void initViews() {
		iv_zhang_hao_she_zhi_title_back = (ImageView) findViewById(R.id.iv_zhang_hao_she_zhi_title_back);
		relayout_zhang_hu_xiu_gai = (RelativeLayout) findViewById(R.id.relayout_zhang_hu_xiu_gai);
		
		tv_username = (TextView) findViewById(R.id.tv_username);
		// Shows the number known at creation; onActivityResult replaces it when the change screen
		// reports a new one.
		tv_username.setText(UserInfor.phoneNumber);

		relayout_mi_ma_xiu_gai = (RelativeLayout) findViewById(R.id.relayout_mi_ma_xiu_gai);
		tv_tui_chu_deng_lu = (TextView) findViewById(R.id.tv_tui_chu_deng_lu);
	}

	/**
	 * 事件监听器初始化
	 */
	private void initListeners() {
		iv_zhang_hao_she_zhi_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		relayout_zhang_hu_xiu_gai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhangHaoSheZhiActivity.this, ZhangHaoXiuGaiActivity.class);
				// Request code 0 is matched in onActivityResult, together with result code 1, to
				// refresh the displayed number.
				startActivityForResult(intent,0);
			}
		});
		
		tv_tui_chu_deng_lu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Nothing is reset until the positive button is pressed; the negative button only
				// dismisses the dialog.
				new CustomDialog.Builder(ZhangHaoSheZhiActivity.this)
				.setTitle(getString(R.string.logout_login))
				.setPositiveButton(getString(R.string.positive),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									 int which) {
								// Stores "0" as the last plan-fetch date, then empties the static
								// lists held in Constants; each list is null-checked because it
								// may never have been created.
								LxPreferenceCenter.getInstance().saveLastGetFangAnDate(ZhangHaoSheZhiActivity.this, "0");
								if (Constants.listFangAn != null) {
									Constants.listFangAn.clear();
								}
								if (Constants.mTiXingNaoZhongList != null) {
									Constants.mTiXingNaoZhongList.clear();
								}
								
								if (Constants.mXueTangJianCeFangAnNaoZhongList != null) {
									Constants.mXueTangJianCeFangAnNaoZhongList.clear();
								}
								// These flags mark the app as already entered and the user as
								// logged out, and blank the saved install name, before the login
								// screen starts.
								LxPreferenceCenter.getInstance().saveIsFirstIntoAPP(ZhangHaoSheZhiActivity.this, false);
								LxPreferenceCenter.getInstance().saveIsTuiChuDengLu(ZhangHaoSheZhiActivity.this,true);
								LxPreferenceCenter.getInstance().saveAppInstallName(ZhangHaoSheZhiActivity.this, "");
								// Cancels the alarms already scheduled for this device, since they
								// belong to the user who is logging out.
								AlarmManagerUtil.clearExistAlarm(ZhangHaoSheZhiActivity.this);
								
								Intent intent = new Intent(ZhangHaoSheZhiActivity.this, LoginActivity2.class);
								startActivity(intent);
								// The session id is blanked after the login screen is started but
								// before exit() closes the registered activities.
								LxPreferenceCenter.getInstance().saveUserAssion(ZhangHaoSheZhiActivity.this, "");
								CustomApplication.getInstance().exit();
							}
						})
				.setNegativeButton(getString(R.string.negative),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
			}
		});
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
		relayout_mi_ma_xiu_gai.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(ZhangHaoSheZhiActivity.this, MiMaXiuGaiActivity.class);
				// The password screen uses the same request code 0; only a result of 1 carrying a
				// non-null "newMobile" extra changes the shown text.
				startActivityForResult(intent,0);
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String newMobile;
		// Any other request or result code leaves the displayed number unchanged, as does a
		// missing "newMobile" extra.
		if (requestCode == 0 && 1 == resultCode) {
			newMobile = data.getStringExtra("newMobile");
			if (newMobile != null) {
				tv_username.setText(newMobile);
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page start and session resume are paired with onPageEnd and onPause under the same page
		// name.
		MobclickAgent.onPageStart("P_AccountSetup"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_AccountSetup"); // 统计页面
		MobclickAgent.onPause(this);
	}
}
