/*
 * Entry screen with a three-page guide pager and register and login buttons. initVariables decodes
 * two bitmaps, one marking the current page and one for the others. The page listener assigns them
 * to three indicator images, and onDestroy recycles them. Both buttons open LoginActivity2 and
 * differ only in the "type" extra. The activity registers itself with CustomApplication on create
 * and reports page start and end, plus resume and pause, to MobclickAgent.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.GuideAdapter;
import com.norrifen.application.CustomApplication;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 启动页面
 */
public class SplashActivity extends FrameActivity {

	private ViewPager instruction_vp; // 引导页面的viewpager view容器
	/**
	 * Drawable ids of the guide pages in display order. It is filled in initListeners, so it holds
	 * three entries once onCreate has run.
	 */
	private ArrayList<Integer> stepImageArray = new ArrayList<Integer>();

	private ImageView iv_view1;
	private ImageView iv_view2;
	private ImageView iv_view3;

	private RelativeLayout relayout_zhu_ce;// 注册
	private RelativeLayout relayout_deng_lu;// 登录

	// 被选中的小黄线
	private Bitmap mBitmapLineSelected;

	// 未被选中的灰色的线
	private Bitmap mBitmapLineNotSelected;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_splash_activity);
		// The bitmaps are decoded before listeners are set, so both exist before any page-change
		// callback draws them.
		initVariables();

		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		mBitmapLineSelected = BitmapFactory.decodeResource(getResources(), R.drawable.icon_splash_line_selected);
		mBitmapLineNotSelected = BitmapFactory.decodeResource(getResources(), R.drawable.icon_splash_line_not_selected);
	}

	private void initViews() {

		instruction_vp = (ViewPager) this.findViewById(R.id.instruction_vp);
		iv_view1 = (ImageView) findViewById(R.id.iv_view1);
		iv_view2 = (ImageView) findViewById(R.id.iv_view2);
		iv_view3 = (ImageView) findViewById(R.id.iv_view3);

		relayout_zhu_ce = (RelativeLayout) findViewById(R.id.relayout_zhu_ce);
		relayout_deng_lu = (RelativeLayout) findViewById(R.id.relayout_deng_lu);

	}

	private void initListeners() {
		// 引导页数组集合
		stepImageArray.add(R.drawable.guide01);
		stepImageArray.add(R.drawable.guide02);
		stepImageArray.add(R.drawable.guide03);
		// 适配
		GuideAdapter adapter = new GuideAdapter(getApplicationContext(), stepImageArray);
		instruction_vp.setAdapter(adapter);
		instruction_vp.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				// Each page index highlights only its own indicator and greys the other two; for
				// example, index 1 selects iv_view2. Indexes above 2 change nothing.
				if (arg0 == 0) {
					iv_view1.setImageBitmap(mBitmapLineSelected);
					iv_view2.setImageBitmap(mBitmapLineNotSelected);
					iv_view3.setImageBitmap(mBitmapLineNotSelected);
				} else if (1 == arg0) {
					iv_view1.setImageBitmap(mBitmapLineNotSelected);
					iv_view2.setImageBitmap(mBitmapLineSelected);
					iv_view3.setImageBitmap(mBitmapLineNotSelected);
				} else if (2 == arg0) {
					iv_view1.setImageBitmap(mBitmapLineNotSelected);
					iv_view2.setImageBitmap(mBitmapLineNotSelected);
					iv_view3.setImageBitmap(mBitmapLineSelected);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

		// 注册按钮监听事件
		relayout_zhu_ce.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;

				intent = new Intent(SplashActivity.this, LoginActivity2.class);
				// type 0 is sent from the register button and type 1 from the login button; this
				// extra is the only difference between the two Intents.
				intent.putExtra("type", 0);
				SplashActivity.this.startActivity(intent);
			}
		});

		// 登录按钮监听事件
		relayout_deng_lu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = null;
				intent = new Intent(SplashActivity.this, LoginActivity2.class);
				intent.putExtra("type", 1);
				SplashActivity.this.startActivity(intent);
			}
		});

	}

	private void bindData() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is recycled and nulled at most once, and the isRecycled check skips one that
		// is already recycled.
		if (mBitmapLineSelected != null && !mBitmapLineSelected.isRecycled()) {
			mBitmapLineSelected.recycle();
			mBitmapLineSelected = null;
		}

		if (mBitmapLineNotSelected != null && !mBitmapLineNotSelected.isRecycled()) {
			mBitmapLineNotSelected.recycle();
			mBitmapLineNotSelected = null;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The calls here pair with the ones in onPause: onPageStart with onPageEnd and onResume
		// with onPause, all under the same page name "P_Initial".
		MobclickAgent.onPageStart("P_Initial");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_Initial");
		MobclickAgent.onPause(this);

	}

}
