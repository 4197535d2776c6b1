/*
 * Base for screens that drop the title bar. It also exposes the shared ImageLoader singleton and
 * inflates menu resources into a given Menu.
 */
package com.norrifen.activity.base;

import android.os.Bundle;
import android.view.Menu;
import android.view.Window;

import com.nostra13.universalimageloader.core.ImageLoader;

public class FrameActivity extends BaseActivity {
	protected ImageLoader imageLoader=ImageLoader.getInstance();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView. Subclasses therefore call super.onCreate first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
	}
	
	protected void createMenu(int pResId, Menu pMenu)
	{
		getMenuInflater().inflate(pResId, pMenu);
	}
}
