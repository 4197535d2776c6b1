/*
 * Shows one message screen: a title, an HTML body rendered in a WebView after ResultMessage fills
 * its placeholders, and the first image of the follow-up message when there is one. onCreate
 * creates the image loader, binds the views in initView, then fills them in initData, so initView
 * must run first. Clicking "measure later" records a timer start in ConstantDefine and in
 * preferences, broadcasts a timer-start intent, and then opens either the follow-up question or,
 * when there is none, the main tabs or the finish screen. Clicking close returns to the main tabs.
 * Any click also saves the confirmed flag, and the back key is swallowed.
 */
package com.norrifen.welldoc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.beida.ActivityBeidaTestMain;
import com.norrifen.entities.ImageContent;
import com.norrifen.entities.MessageInfo;
import com.norrifen.net.task.ImageLoader;
import com.norrifen.receiver.BroadcastTimer;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;

import java.util.List;

public class ActivityMessageLayout4 extends FrameActivity{
	private WebView contentTxt;		//内容
	/**
	 * 开启定时器
	 */
	private String broadcastStr = "com.weltero.service.BroadcastTimer";
	/**
	 * 广播
	 */
	public static BroadcastTimer broadcastTimer = null;
	
	private TextView titleTxt;		//标题
	private ImageView imageView = null;
	/**
	 * Follow-up message carried inside the received one; null means this is the last message,
	 * which decides where btn1 leads.
	 */
	MessageInfo nextMessageInfo = null;
	private ImageLoader imageLoader = null; 

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The loader uses people_default as its default drawable, and it is created before
		// initData calls it.
		imageLoader = new ImageLoader(getApplicationContext(),R.drawable.people_default,false);
		initView();
		initData();
	}
	
	/**
	 * The launching intent must carry a serializable "messageInfo" extra; without it, the first
	 * getter call on messageInfo throws NullPointerException.
	 */
	public void initData(){
		/**获取到传递过来的参数 */
		MessageInfo messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
		
		/**返回到下一题的消息*/
		nextMessageInfo = messageInfo.getMessageInfo();
		// Only the first image of the follow-up message is shown; a null follow-up, null list or
		// empty list leaves the image view as laid out.
		if (nextMessageInfo!=null) {
			List<ImageContent> imageList = nextMessageInfo.getImageList();
			if (imageList!=null&&imageList.size()>0) {
				String imageUrl = imageList.get(0).getImagePath();
				imageLoader.DisplayImage(imageUrl, getApplicationContext(),imageView);
			}
		}
		
		String titleStr = messageInfo.getMessageTitle();
		String contentStr = messageInfo.getMessageContent();
		
		/**设置相关的数据*/
		titleTxt.setText(titleStr);
		
		// Placeholders are substituted first and the result is passed through reSizeWebView; with
		// no base URL, the HTML is decoded as UTF-8.
		contentTxt.loadDataWithBaseURL(null, CommonTools.reSizeWebView(ResultMessage.replaceContent(contentStr)), "text/html","utf-8", null);
	}
	
	/**
	 * 初始化下控件
	 */
	public void initView(){
		setContentView(R.layout.message_layout4);
		//设置标题
		titleTxt = (TextView) findViewById(R.id.message_layout4_title);
		contentTxt = (WebView) findViewById(R.id.message_layout4_content);
		imageView = (ImageView) findViewById(R.id.message_layout4_image);
		// A transparent WebView background lets the layout's own background show behind the HTML.
		contentTxt.setBackgroundColor(getResources().getColor(R.color.transparent));	//更改背景色
		
		titleTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_title_background_color));
		
		// Both helpers attach listeners to contentTxt, so they must run after it is bound above.
		banCopy();
		callPhone();
	}
	
	private void callPhone(){
		WebViewClient wvc = new WebViewClient(){
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if(url.startsWith("tel:")){ 
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					startActivity(intent);
				}
				// True is returned for every URL, so the WebView never navigates by itself; only
				// tel: links lead anywhere, through an ACTION_VIEW intent.
				return true;
			}
		};
		contentTxt.setWebViewClient(wvc);
	}
	
	/**
	 * 禁止复制和长按操作
	 */
	private void banCopy(){
		contentTxt.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				// Returning true consumes the long press, which stops the WebView from starting
				// text selection.
				return true;
			}
		});
	}

	/**
	 * 点击返回的操作
	 * @param view
	 */
	public void onClick(View view){
		// Both handled buttons start the next screen and close this one through
		// backCurrentActivity; any other view id only reaches the confirmed-flag save below.
		switch (view.getId()) {
		
		/**点击关闭*/
		case R.id.message_layout4_btn3:
			Intent intentsecond = new Intent(this,MainTabActivity.class);
			intentsecond.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intentsecond);
			backCurrentActivity(this);
			
		break;
		
		/**点击稍后测量*/
		case R.id.message_layout4_btn1:
			ConstantDefine.isNotStartTimer =0;
			ConstantDefine.startTimerOfTime = System.currentTimeMillis();
			// The delay takes ConstantDefine's three-hour value, and timer type 2 is saved in
			// preferences along with the start time.
			ConstantDefine.longTimeOfTimer = ConstantDefine.ThreeHoursToMilliseconds;
			//这是把开始计时的时间保存
			LxPreferenceCenter.getInstance().saveStartTimerMillisecond(getApplicationContext(), ConstantDefine.startTimerOfTime);
			//保存定时器的种类
			LxPreferenceCenter.getInstance().saveTimerType(getApplicationContext(), 2);
			
			/**这个是启动下一题的*/
			Intent thirdIntent = null;
			// With a follow-up message, the chain continues in ActivityMessageLayout3; otherwise
			// the target depends on Constants.beida and then on intfiveMinut, and CLEAR_TOP is set
			// on every branch.
			if (nextMessageInfo!=null) {
				thirdIntent = new Intent(this, ActivityMessageLayout3.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("messageInfo", nextMessageInfo);
				thirdIntent.putExtras(bundle);
			} else {		
				/*这里是最后一题或者结束的消息*/
				Logger.log(ActivityMessageLayout1.class, "=test=====3====");
				if (Constants.beida) {
					if (ActivityBeidaTestMain.intfiveMinut) {
						thirdIntent = new Intent(this, MainTabActivity.class);
						thirdIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}else{
						thirdIntent = new Intent(this, ActivityFinish.class);
						thirdIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					}
				}else{
					thirdIntent = new Intent(this, MainTabActivity.class);			
					thirdIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				}
			}	
			
			/**目前开启定时器*/
			startTimer();
			
			// startTimer has already run at this point, so isNotStartTimer is now 1 and
			// startTimerOfTime holds a fresh reading.
			startActivity(thirdIntent);
			backCurrentActivity(this);
			break;
	
		}
		//这个问题已经做过确认了
		LxPreferenceCenter.getInstance().saveResultConfirmedFlag(getBaseContext(), 1);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//点击返回键没有任何的反映
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back is consumed, so the user can leave only through the buttons; every other key
			// gets the default handling.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 开启定时器
	 */
	public void startTimer(){
		// Sets the shared static flag and the start time, then sends an implicit broadcast whose
		// action is broadcastStr.
		ConstantDefine.isNotStartTimer = 1;
		//这是把开始计时的时间保存
		ConstantDefine.startTimerOfTime = System.currentTimeMillis();
		Intent it = new Intent(broadcastStr);
		ActivityMessageLayout4.this.sendBroadcast(it);
	}
	
	/**
	 * 停止定时器
	 */
	public void stopTimer(){
		// Does nothing unless the static broadcastTimer is set; the service is stopped with the
		// intent held in ConstantDefine.
		if (broadcastTimer != null) {
			unregisterReceiver(broadcastTimer);
			stopService(ConstantDefine.intent);
		}
	}
}
