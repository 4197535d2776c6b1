/*
 * A settings screen with a back arrow, a check box bound to the stored push-message preference,
 * and a logout row. bindData sets the box from LxPreferenceCenter after the listeners are
 * attached, and each later toggle writes the new state back at once. Logout asks for confirmation
 * in a CustomDialog. Confirming overwrites the stored user value with an empty string and then
 * calls the application's exit(), while cancelling only closes the dialog.
 */
package com.norrifen.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.application.CustomApplication;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.view.CustomDialog;

public class XiTongSheZhiActivity extends FrameActivity {
	private ImageView iv_xi_tong_she_zhi_title_back;
	private CheckBox chx_jie_shou_tui_song_xiao_ix;
	private TextView tv_tui_chu_deng_lu;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xi_tong_she_zhi_activity);
		// Registered as its sibling settings screens are, so that the logout's exit() closes it too.
		CustomApplication.getInstance().addActivity(this);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		
	}

	private void initViews() {
		iv_xi_tong_she_zhi_title_back = (ImageView)findViewById(R.id.iv_xi_tong_she_zhi_title_back);
		chx_jie_shou_tui_song_xiao_ix = (CheckBox)findViewById(R.id.chx_jie_shou_tui_song_xiao_ix);
		tv_tui_chu_deng_lu = (TextView)findViewById(R.id.tv_tui_chu_deng_lu);
		// The layout is shared with DangQianBanBenHaoActivity, which keeps these two rows hidden.
		chx_jie_shou_tui_song_xiao_ix.setVisibility(View.VISIBLE);
		tv_tui_chu_deng_lu.setVisibility(View.VISIBLE);
	}

	private void initListeners() {
		
		// The back arrow only finishes this screen; leaving saves nothing because each toggle is
		// already stored when it happens.
		iv_xi_tong_she_zhi_title_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				XiTongSheZhiActivity.this.finish();
				
			}
		});
		
		chx_jie_shou_tui_song_xiao_ix.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// This writes on every change, including bindData's setting of the box from the
				// stored value.
				if(isChecked){
					// Both branches save isChecked itself, so after any change the stored flag
					// equals the box's state.
					LxPreferenceCenter.getInstance().saveJieShouTuiSongXiaoXi(XiTongSheZhiActivity.this, true);
				}else{
					LxPreferenceCenter.getInstance().saveJieShouTuiSongXiaoXi(XiTongSheZhiActivity.this, false);
				}				
			}
		});
		
		tv_tui_chu_deng_lu.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A fresh dialog is built on each tap, and nothing is cleared until its positive
				// button is pressed.
				new CustomDialog.Builder(XiTongSheZhiActivity.this).setTitle(getString(R.string.logout_login))
												.setPositiveButton(
														getString(R.string.positive),
														new DialogInterface.OnClickListener() {
															@Override
															public void onClick(DialogInterface dialog,
																				int which) {
																// The stored user value is replaced before exit()
																// runs, so the cleared value is already in place
																// whatever exit() then closes.
																LxPreferenceCenter.getInstance().saveUserAssion(XiTongSheZhiActivity.this, "");
																CustomApplication.getInstance().exit();
															}
														})
												.setNegativeButton(getString(R.string.negative),
														new DialogInterface.OnClickListener() {
															public void onClick(DialogInterface dialog,
																				int which) {
																dialog.dismiss();
															}
														})
												.create().show();
				
			}
		});
	}
	
	private void bindData() {
		chx_jie_shou_tui_song_xiao_ix.setChecked(LxPreferenceCenter.getInstance().getJieShouTuiSongXiaoXi(this));
	}
	
}
