/*
 * Shows the second page of a message chain: a title, a subtitle, HTML content, and an image grid
 * that GalleryAdapter fills from the message's image list. Its start-timer button records a timer
 * start in ConstantDefine and LxPreferenceCenter and broadcasts a timer action. It then moves to
 * ActivityMessageLayout3 with the next message if there is one, or otherwise to MainTabActivity or
 * ActivityFinish, chosen the same way as on the first page. As on the first page, the back key is
 * swallowed, WebView link clicks act only on tel: links, and long presses on the content are
 * consumed.
 */
package com.norrifen.welldoc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.GridView;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.adapter.GalleryAdapter;
import com.norrifen.beida.ActivityBeidaTestMain;
import com.norrifen.entities.MessageInfo;
import com.norrifen.receiver.BroadcastTimer;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.Constants;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;

import java.text.SimpleDateFormat;

public class ActivityMessageLayout2 extends FrameActivity {

    private TextView titleTxt;
    private TextView subTitleTxt;
    private WebView contentTxt;
    private GridView galleryFlow;
    MessageInfo nextMessageInfo = null;
    SimpleDateFormat dateFormate = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        initData();
    }

    public void initView() {
        this.setContentView(R.layout.message_layout2);
        titleTxt = (TextView) findViewById(R.id.message_layout2_title);
        subTitleTxt = (TextView) findViewById(R.id.message_layout2_subtitle);
        galleryFlow = (GridView) findViewById(R.id.message_image_change);
        contentTxt = (WebView) findViewById(R.id.message_layout2_content);
		contentTxt.setBackgroundColor(getResources().getColor(R.color.transparent));
        titleTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_title_background_color));
        banCopy();
        callPhone();
    }
    
    private void callPhone(){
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
        contentTxt.setOnLongClickListener(new View.OnLongClickListener() {
            
            @Override
            public boolean onLongClick(View view) {
                
                return true;
            }
        });
    }

    public void initData() {
        // Same precondition as the first page: a MessageInfo must be present under "messageInfo",
        // or the next line throws.
        MessageInfo messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
        nextMessageInfo = messageInfo.getMessageInfo();
        String titleStr = messageInfo.getMessageTitle();
        String contentStr = messageInfo.getMessageContent();
        String subtitleStr = messageInfo.getMessageSubTitle();
        titleTxt.setText(titleStr);
        contentTxt.loadDataWithBaseURL(null,
                CommonTools.reSizeWebView(ResultMessage.replaceContent(contentStr)), "text/html", "utf-8", null);
        subTitleTxt.setText(subtitleStr);
        // The adapter receives the image list exactly as the message holds it, so an empty or null
        // list is left to GalleryAdapter to handle.
        GalleryAdapter adapter = new GalleryAdapter(getApplicationContext(), messageInfo.getImageList());
        galleryFlow.setAdapter(adapter);
    }

    public void onClick(View view) {
        Intent intent = null;
        switch (view.getId()) {
        case R.id.message_layout2_starttimer:
            // 启动计时器
        	startTimer();
        	// startTimer, just called, set isNotStartTimer to 1 and stamped a start time. These
        	// lines then set the flag to 0 and take a second timestamp, and that later time is the
        	// one saved to preferences.
        	ConstantDefine.isNotStartTimer=0;//标记计时器已经启动
        	ConstantDefine.startTimerOfTime=System.currentTimeMillis();
        	// The duration is fixed at ConstantDefine.fifteenMinutesToMilliseconds here; the start
        	// time and timer type 1 are then saved through LxPreferenceCenter.
        	ConstantDefine.longTimeOfTimer=ConstantDefine.fifteenMinutesToMilliseconds;//默认15分钟
        	Log.i("timeServer", "savestartTime"+ConstantDefine.startTimerOfTime);
        	LxPreferenceCenter.getInstance().saveStartTimerMillisecond(getApplicationContext(), ConstantDefine.startTimerOfTime);
        	LxPreferenceCenter.getInstance().saveTimerType(getApplicationContext(),1);
			
			// 跳转后一个界面
			if (nextMessageInfo != null) {
				intent = new Intent(this, ActivityMessageLayout3.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("messageInfo", nextMessageInfo);
				intent.putExtras(bundle);
			} else {
				Logger.log(ActivityMessageLayout1.class, "=test=====2====");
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
		// This is saved after the switch, so any click routed here sets the confirmed flag to 1.
		LxPreferenceCenter.getInstance().saveResultConfirmedFlag(getBaseContext(), 1);
	}

    /**
     * 处理回退的onkeydown方法
     * 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Action string of the broadcast that startTimer sends; any receiver registered for this
     * action gets it.
     */
    private String broadcastStr="com.weltero.service.BroadcastTimer";
	public static BroadcastTimer broadcastTimer = null;
    /**
     * Marks the timer as started and records the current time in ConstantDefine, then sends an
     * implicit broadcast with broadcastStr as its action and no extras.
     */
    public void startTimer() {
    	ConstantDefine.isNotStartTimer = 1;
		ConstantDefine.startTimerOfTime = System.currentTimeMillis();
        Intent it = new Intent(broadcastStr);
    	sendBroadcast(it);
    }
    
    /**
     * Acts only when this class's broadcastTimer is non-null; it then unregisters the receiver
     * held by ActivityMessageLayout4 and stops the service described by ConstantDefine.intent.
     */
    public void stopTimer() {
        if(broadcastTimer != null) {
        	unregisterReceiver(ActivityMessageLayout4.broadcastTimer);
            stopService(ConstantDefine.intent);
        }
    }
}
