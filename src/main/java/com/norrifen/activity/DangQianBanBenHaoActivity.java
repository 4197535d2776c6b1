/*
 * Shows the installed app's version name on a screen whose back image closes it. getVersion builds
 * the label text and initViews puts it on screen.
 */
package com.norrifen.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.Constants;

/**
 * 当前版本号Activity
 * 
 * 
 */
public class DangQianBanBenHaoActivity extends FrameActivity {

	private TextView tv_cur_version;
	private ImageView iv_xi_tong_she_zhi_title_back;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xi_tong_she_zhi_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {

	}

	private void initViews() {
		tv_cur_version = (TextView) findViewById(R.id.tv_cur_version);
		tv_cur_version.setText(getVersion());
		iv_xi_tong_she_zhi_title_back =(ImageView) findViewById(R.id.iv_xi_tong_she_zhi_title_back);
		iv_xi_tong_she_zhi_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initListeners() {
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {

	}
	
	/**
	 * 获取当前的app版本号
	 * @return
	 */
	public String getVersion() {
		String version = null;
		try {
			PackageManager manager = this.getPackageManager();
			PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
			String versionName = info.versionName;
			// Constants.beida picks which of two fixed prefixes goes before the version name.
			version = Constants.beida ? "安测助手合作项目 "+ versionName : "安测助手 "+versionName;
	    	
		} catch (Exception e) {
			e.printStackTrace();
			// Any lookup failure, such as the package not being found, gives a fixed fallback
			// label instead of null.
			version = "未查询到版本号";
		}
		return version;
	}
}
