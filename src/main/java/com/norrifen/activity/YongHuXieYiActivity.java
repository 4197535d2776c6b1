/*
 * Shows the user agreement page from the app's assets in a WebView, closes when the back icon is
 * tapped, and reports the page to Umeng analytics while it is in the foreground.
 */
package com.norrifen.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.umeng.analytics.MobclickAgent;

public class YongHuXieYiActivity extends FrameActivity {
    private WebView webview;
    private ImageView iv_yong_hu_xie_yi_title_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_yong_hu_xie_yi_activity);
        webview = (WebView) findViewById(R.id.webview);
        /* 载入本地的用户协议页面 */
        webview.loadUrl("file:///android_asset/userProtocol.html");
        iv_yong_hu_xie_yi_title_back = (ImageView) findViewById(R.id.iv_yong_hu_xie_yi_title_back);
        iv_yong_hu_xie_yi_title_back
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        YongHuXieYiActivity.this.finish();
                    }
                });

    }
    
	@Override
	public void onResume() {
		super.onResume();
		// The page name given to onPageStart must match the one given to onPageEnd in onPause, so
		// that analytics pairs the two calls.
		MobclickAgent.onPageStart("P_UserAegree"); 
		MobclickAgent.onResume(this); 
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_UserAegree"); 
		MobclickAgent.onPause(this); 
	}
}
