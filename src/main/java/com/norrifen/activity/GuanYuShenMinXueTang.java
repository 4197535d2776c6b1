/*
 * Shows a static about page by loading a bundled HTML asset into a WebView, with a back icon that
 * simply finishes the activity. onResume and onPause report the page to MobclickAgent analytics
 * under "P_AboutShenMin", starting the page timer before the session resume call and ending it
 * before the session pause call.
 */
package com.norrifen.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.umeng.analytics.MobclickAgent;

public class GuanYuShenMinXueTang extends FrameActivity {

	private ImageView iv_guan_yu_shen_min_xue_tang_title_back;
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_guan_yu_shen_min_xue_tang_activity);
		
		initVariables();
		initViews();
		initListeners();
		bindData();
	}
	private void initVariables() {
		
	}
	
	private void initViews() {
		iv_guan_yu_shen_min_xue_tang_title_back = (ImageView) this.findViewById(R.id.iv_guan_yu_shen_min_xue_tang_title_back);
		webview = (WebView) this.findViewById(R.id.webview);
		webview.loadUrl("file:///android_asset/guanYuShenMinXueTang.html");
	}
	private void initListeners() {
		iv_guan_yu_shen_min_xue_tang_title_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GuanYuShenMinXueTang.this.finish();
			}
		});
	}
	private void bindData() {
		
	}
	@Override  
    public void onResume() {  
        super.onResume();  
        // onPageStart and onPageEnd must use the same page name so the analytics can pair them
        // into one visit.
        MobclickAgent.onPageStart("P_AboutShenMin");
        MobclickAgent.onResume(this);  
    }
    @Override  
    public void onPause() {  
        super.onPause(); 
        MobclickAgent.onPageEnd("P_AboutShenMin");
        MobclickAgent.onPause(this); 
    }
}
