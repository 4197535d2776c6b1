/*
 * Shows a web page whose address comes in the launching intent's "url" extra, and hands the
 * WebView to JsWebViewController for set-up.
 */
package com.norrifen.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.controller.JsWebViewController;

public class ActivityJSWebview extends FrameActivity {
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_js_webview);
		webView = (WebView) findViewById(R.id.webView);
		String urlString = getIntent().getStringExtra("url");
		new JsWebViewController(webView, this, urlString);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes this screen and shows MainTabActivity's shared tab host again if one exists.
		// The key is still passed on to the default handling afterwards.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			if (MainTabActivity.mTabHost!=null) {
				MainTabActivity.mTabHost.setVisibility(View.VISIBLE);
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
