/*
 * Shows the first page of a message chain passed in the launching intent: a title, a subtitle, up
 * to two images with captions, and HTML content in a WebView. initView must run before initData
 * because initData writes into the views that initView finds. The continue button opens
 * ActivityMessageLayout2 with the next message if there is one. Otherwise it picks MainTabActivity
 * or ActivityFinish from Constants.beida and ActivityBeidaTestMain.intfiveMinut. The back key is
 * swallowed, so the buttons are the only way out, and each click also stores a confirmed flag of
 * 1.
 */
package com.norrifen.welldoc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.beida.ActivityBeidaTestMain;
import com.norrifen.entities.ImageContent;
import com.norrifen.entities.MessageInfo;
import com.norrifen.net.task.ImageLoader;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.Constants;
import com.norrifen.utils.ImageLoaderUtil;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.view.RoundImageView;

import java.util.List;

public class ActivityMessageLayout1 extends FrameActivity {

	private TextView titleTxt;
	private TextView subTitleTxt;
	private WebView contentTxt;
	private RoundImageView imageView1;
	private RoundImageView imageView2;
	private TextView imageDesc1;
	private TextView imageDesc2;
	MessageInfo nextMessageInfo;
	private String titleStr;
	private String subTitleStr;
	private String contentStr;

	private ImageLoader imageLoader = null;
	private WebSettings settings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public void initData() {
		imageLoader = new ImageLoader(getApplicationContext(), R.drawable.image_default, false);
		// The intent must carry a MessageInfo under the key "messageInfo"; the next line
		// dereferences it without a null check.
		MessageInfo messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
		nextMessageInfo = messageInfo.getMessageInfo();
		List<ImageContent> imageList = messageInfo.getImageList();
		titleStr = messageInfo.getMessageTitle();
		contentStr = messageInfo.getMessageContent();
		subTitleStr = messageInfo.getMessageSubTitle();

		if (imageList != null) {
			// Image 0 goes to the first view and every later image goes to the second, so with
			// three images the third's picture and caption replace the second's.
			for (int i = 0; i < imageList.size(); i++) {
				ImageContent imageContent = imageList.get(i);
				if (i == 0) {
					com.nostra13.universalimageloader.core.ImageLoader mImageLoader = ImageLoaderUtil.initImageLoader(this);
					mImageLoader.displayImage(imageContent.getImagePath(), imageView1);
					imageDesc1.setText(imageContent.getImageDesc());
				} else {
					com.nostra13.universalimageloader.core.ImageLoader mImageLoader = ImageLoaderUtil.initImageLoader(this);
					mImageLoader.displayImage(imageContent.getImagePath(), imageView2);
					imageDesc2.setText(imageContent.getImageDesc());
				}
			}
		}
		titleTxt.setText(titleStr);
		subTitleTxt.setText(subTitleStr);
		// The content is rewritten by ResultMessage.replaceContent, then by
		// CommonTools.reSizeWebView, and loaded as UTF-8 HTML with no base URL.
		contentTxt.loadDataWithBaseURL(null, CommonTools
				.reSizeWebView(ResultMessage.replaceContent(contentStr)), "text/html", "utf-8", null);
	}

	public void initView() {

		this.setContentView(R.layout.message_layout1);
		titleTxt = (TextView) findViewById(R.id.message_layout1_title);
		subTitleTxt = (TextView) findViewById(R.id.message_layout1_subtitle);
		imageView1 = (RoundImageView) findViewById(R.id.message_layout1_image1);
		imageView2 = (RoundImageView) findViewById(R.id.message_layout1_image2);
		imageDesc1 = (TextView) findViewById(R.id.message_layout1_image1desc);
		imageDesc2 = (TextView) findViewById(R.id.message_layout1_image2desc);
		contentTxt = (WebView) findViewById(R.id.message_layout1_content);
		contentTxt.setBackgroundColor(getResources().getColor(R.color.transparent));
		titleTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_title_background_color));
        banCopy();
        callPhone();
	}

	private void callPhone(){
	    // Returning true cancels every navigation inside the WebView: tel: links are handed to the
	    // system through ACTION_VIEW, and any other link does nothing.
	    contentTxt.setWebViewClient(new WebViewClient() {
	        @Override
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {
	            if (url.startsWith("tel:")) {
	                Intent intent = new Intent(Intent.ACTION_VIEW,
	                        Uri.parse(url));
	                    startActivity(intent);
	            }

	            return true;
	        }
	    });
	}
	
	/**
	 * 禁止文本一某些文本的复制
	 */
	private void banCopy() {
		// Consuming the long click stops the WebView from starting its own long-press text
		// selection.
		contentTxt.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View view) {
				
				return true;
			}
		});
	}
	
	/**
	 * 处理回退的onkeydown方法
	 * 
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes BACK before the superclass sees it, so the screen cannot be
		// dismissed that way.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	public void onClick(View view) {
		Intent intent = null;
		switch (view.getId()) {
		case R.id.message_layout1_wrong:
			intent = new Intent(this, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			backCurrentActivity(this);
			break;
		case R.id.message_layout1_continue:
			// 跳转后一个界面
			if (nextMessageInfo != null) {
				intent = new Intent(this, ActivityMessageLayout2.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("messageInfo", nextMessageInfo);
				intent.putExtras(bundle);
			} else {
				Logger.log(ActivityMessageLayout1.class, "=test=====1====");
				// With no next message, beida builds go to ActivityFinish unless intfiveMinut is
				// set; every other case returns to MainTabActivity with CLEAR_TOP.
				if(Constants.beida){
					if(ActivityBeidaTestMain.intfiveMinut){
						intent = new Intent(this, MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}else{
						intent = new Intent(this, ActivityFinish.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				}else{
					intent = new Intent(this, MainTabActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}
			startActivity(intent);
			backCurrentActivity(this);
			break;

		default:
			break;
		}
		// This runs after the switch, so the flag is saved for every view routed here, including
		// ids that fall to default.
		LxPreferenceCenter.getInstance().saveResultConfirmedFlag(getBaseContext(), 1);
	}

}
