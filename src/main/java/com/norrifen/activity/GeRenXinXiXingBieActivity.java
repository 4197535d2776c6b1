/*
 * Lets the user pick between two rows, man and woman, and marks the choice by swapping checked and
 * unchecked bitmaps. On confirm it stores the choice in LxPreferenceCenter and returns it.
 * selected holds -1 until a pick, 0 for the man row and 1 for the woman row. Both the incoming
 * "xingBie" extra and row taps set selected together with the two images. Confirm finishes with
 * result code 1 and an int "xingBie" extra; cancel finishes with RESULT_OK and no data.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.LxPreferenceCenter;

public class GeRenXinXiXingBieActivity extends FrameActivity {

	private TextView tv_confirm;
	private TextView tv_cancle;
	private RelativeLayout relayout_man;
	private ImageView iv_man_checked;
	private RelativeLayout relayout_woman;
	private ImageView iv_woman_checked;
	/**
	 * Both bitmaps are decoded once in initVariables and shared by the two image views, so
	 * initVariables must run before initViews.
	 */
	private Bitmap mBitmapSelected;
	private Bitmap mBtimapUnSelected;

	/**
	 * -1 means no choice yet; initViews or a row tap changes it to 0 or 1.
	 */
	private int selected;
	private String xingBie;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_xing_bie_activity);

		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		mBitmapSelected = BitmapFactory
				.decodeResource(
						getResources(),
						R.drawable.shouye_yongyao_tixing_listview_item_top_right_view_checked);
		mBtimapUnSelected = BitmapFactory
				.decodeResource(
						getResources(),
						R.drawable.shouye_yongyao_tixing_listview_item_top_right_view_not_checked);
		
		selected = -1;
		
		xingBie = this.getIntent().getStringExtra("xingBie");
		
	}

	private void initViews() {
		tv_confirm = (TextView) this.findViewById(R.id.tv_confirm);
		tv_cancle = (TextView) this.findViewById(R.id.tv_cancle);
		relayout_man = (RelativeLayout) this.findViewById(R.id.relayout_man);
		iv_man_checked = (ImageView) this.findViewById(R.id.iv_man_checked);
		relayout_woman = (RelativeLayout) this
				.findViewById(R.id.relayout_woman);
		iv_woman_checked = (ImageView) this.findViewById(R.id.iv_woman_checked);
		
		// With a null extra, the images keep their layout state and selected stays -1.
		if(xingBie!=null){
			if(xingBie.equals("男")){
				selected = 0;
				iv_man_checked.setImageBitmap(mBitmapSelected);
				iv_woman_checked.setImageBitmap(mBtimapUnSelected);
			}else if(xingBie.equals("女")){
				selected = 1;
				iv_man_checked.setImageBitmap(mBtimapUnSelected);
				iv_woman_checked.setImageBitmap(mBitmapSelected);
			}else{
				iv_man_checked.setImageBitmap(mBtimapUnSelected);
				iv_woman_checked.setImageBitmap(mBtimapUnSelected);
			}
		}
	}

	private void initListeners() {
		tv_confirm.setOnClickListener(new CustomOnClickListener());
		tv_cancle.setOnClickListener(new CustomOnClickListener());
		relayout_man.setOnClickListener(new CustomOnClickListener());
		relayout_woman.setOnClickListener(new CustomOnClickListener());
	}

	private void bindData() {

	}

	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_cancle:
				GeRenXinXiXingBieActivity.this.setResult(RESULT_OK);
				GeRenXinXiXingBieActivity.this.finish();
				break;
			case R.id.tv_confirm:
				// Confirm does not check selected, so confirming without a pick stores and returns
				// -1 while still setting the modified flag.
				LxPreferenceCenter.getInstance().savaIsXinXiModified(GeRenXinXiXingBieActivity.this, true);
				LxPreferenceCenter.getInstance().saveXingBie(GeRenXinXiXingBieActivity.this, selected);
				Intent intent = new Intent();
				// Sent back as an int, unlike the string extra read at startup.
				intent.putExtra("xingBie", selected);
				GeRenXinXiXingBieActivity.this.setResult(1,intent);
				GeRenXinXiXingBieActivity.this.finish();
				break;
			case R.id.relayout_man:
				selected = 0;
				iv_man_checked.setImageBitmap(mBitmapSelected);
				iv_woman_checked.setImageBitmap(mBtimapUnSelected);
				break;
			case R.id.relayout_woman:
				selected = 1;
				iv_man_checked.setImageBitmap(mBtimapUnSelected);
				iv_woman_checked.setImageBitmap(mBitmapSelected);
				break;
			}
		}
	}
}
