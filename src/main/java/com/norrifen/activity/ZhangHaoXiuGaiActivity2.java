/*
 * Screen that takes a new mobile number from the launching Intent and, when the user taps either
 * the back icon or the confirm text, sends it back to the caller and closes. onCreate loads the
 * layout, reads the extra, finds the two views and then attaches listeners to them. The listeners
 * must come after the views are found, or they would be attached to null.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;

public class ZhangHaoXiuGaiActivity2 extends FrameActivity
{
	private TextView tv_zhang_hao_xiu_gai_confirm;
	private ImageView iv_zhang_hao_xiu_gai_title_back;
	
	private String newMobile;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhang_hao_xiu_gai_activity2);
		
		initVariables();
		
		initViews();
		
		initListeners();
		
		bindData();
	}
	
	private void initVariables()
	{
		// This is null when the caller passed no "newMobile" extra. The click handler treats null
		// and empty alike.
		newMobile = getIntent().getStringExtra("newMobile");
	}
	
	private void initViews()
	{
		tv_zhang_hao_xiu_gai_confirm = (TextView)findViewById(R.id.tv_zhang_hao_xiu_gai_confirm);
		iv_zhang_hao_xiu_gai_title_back = (ImageView)findViewById(R.id.iv_zhang_hao_xiu_gai_title_back);
	}

	private void initListeners()
	{
		tv_zhang_hao_xiu_gai_confirm.setOnClickListener(new CustomOnClickListener());
		iv_zhang_hao_xiu_gai_title_back.setOnClickListener(new CustomOnClickListener());
	}
	
	private void bindData()
	{
		
	}
	
	private class CustomOnClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v)
		{
			switch(v.getId())
			{
				// Back falls through to the confirm case, so both controls return the same result
				// and close the screen.
				case R.id.iv_zhang_hao_xiu_gai_title_back:
				case R.id.tv_zhang_hao_xiu_gai_confirm:
					// With no number, the result is RESULT_OK (-1) with no data. Otherwise result
					// code 1 carries the number back under the same "newMobile" key, so the caller
					// must check for code 1, not RESULT_OK.
					if(newMobile == null || "".equals(newMobile))
						ZhangHaoXiuGaiActivity2.this.setResult(RESULT_OK);
					else
					{
						Intent intent = new Intent();
						intent.putExtra("newMobile", newMobile);
						ZhangHaoXiuGaiActivity2.this.setResult(1, intent);
					}
					ZhangHaoXiuGaiActivity2.this.finish();
					break;
				default:
					break;
			}
		}
	}
}
