/*
 * Shows a multiple-choice message: a title, an HTML body with placeholders filled by
 * ResultMessage, and one radio button per option. initData posts message 0 to the handler, which
 * builds the buttons from the option list. Tapping a button posts message 1 with that option's
 * index, and the handler then reveals wv_answer with the option's response HTML. Both WebViews
 * share one client that opens tel: links through ACTION_VIEW and blocks all other navigation, and
 * both ignore long presses. The close button leads to the main tabs or, when Constants.beida is
 * set and intfiveMinut is false, to the finish screen.
 */
package com.norrifen.welldoc;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.norrifen.R;
import com.norrifen.activity.MainTabActivity;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.beida.ActivityBeidaTestMain;
import com.norrifen.entities.MessageInfo;
import com.norrifen.entities.OptionInfo;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.Constants;
import com.norrifen.utils.DensityUtil;
import com.norrifen.view.CommonTitle;

import java.util.List;

public class ActivityMessageLayout5 extends FrameActivity implements View.OnClickListener{
	private CommonTitle titleTxt;		//标题
	private TextView closeBtn = null;
	private WebView contentTxt;		//内容
	private MessageInfo messageInfo = null;
	private RadioGroup radioGroup;
	/**
	 * Filled by setDataToComplete; the index stored in each button's tag points into this list.
	 */
	private List<OptionInfo> optionList = null;
	/**
	 * The option tapped most recently; it is replaced on each tap.
	 */
	private OptionInfo optionInfo = null;
	private WebView  wv_answer;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	
	/**
	 * Requires a "messageInfo" extra, and initView must already have bound closeBtn, titleTxt and
	 * both WebViews.
	 */
	@SuppressLint("ResourceAsColor") 
	public void initData(){
		/**添加相关的监听消息的*/
		closeBtn.setOnClickListener(this);
		
		/**获取到传递过来的参数 */
		messageInfo = (MessageInfo) getIntent().getSerializableExtra("messageInfo");
		titleTxt.setCenterText(messageInfo.getMessageTitle());
		contentTxt.loadDataWithBaseURL(null, CommonTools.reSizeWebView(ResultMessage.replaceContent(messageInfo.getMessageContent())), "text/html","utf-8", null);
		
		titleTxt.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_title_background_color));
		wv_answer.getSettings().setDefaultTextEncodingName("utf-8");
		// Building the option buttons is deferred to the handler, so it happens in a later pass of
		// the main message loop.
		handler.sendEmptyMessage(0);
	}
	
	/**
	 * 初始化下控件
	 */
	public void initView(){
		setContentView(R.layout.message_layout5);
		//设置标题
		titleTxt = (CommonTitle) findViewById(R.id.message_layout5_title);
		contentTxt = (WebView) findViewById(R.id.message_layout5_content);
		contentTxt.setBackgroundColor(getResources().getColor(R.color.transparent));	//更改背景色
		closeBtn = (TextView) findViewById(R.id.message_layout5_close);
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		wv_answer = (WebView) findViewById(R.id.wv_answer);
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
				return true;
			}
		};
		contentTxt.setWebViewClient(wvc);
		
		// The same client instance serves both WebViews.
		wv_answer.setWebViewClient(wvc);
	}
	
	/**
	 * 禁止复制和长按操作
	 */
	private void banCopy(){
		contentTxt.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		wv_answer.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
	}
	
	@SuppressLint("HandlerLeak") 
	Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			
			// Message 0 builds the options from messageInfo; message 1 carries the tapped index in
			// arg1 and shows that option's response, replacing any earlier one.
			switch (msg.what) {
			case 0:
				setDataToComplete(messageInfo);
				break;
				
			case 1:
				wv_answer.setVisibility(View.VISIBLE);
				optionInfo = optionList.get(msg.arg1);
				wv_answer.setBackgroundColor(getResources().getColor(R.color.transparent));
				// The response text is trimmed, then resized the same way as the body, before
				// loading.
				wv_answer.loadDataWithBaseURL(null, (CommonTools.reSizeWebView(optionInfo.getResponse_text().trim())),"text/html", "utf-8",null);
				break;
			}
		}
		
	};
	
	/**
	 * Creates one RadioButton per option in list order; a null option list throws at size().
	 */
	private void setDataToComplete(MessageInfo messageInfo){
		optionList = messageInfo.getOptionList();
		for (int i = 0; i < optionList.size(); i++) {
			OptionInfo optionInfo = optionList.get(i);
			RadioButton radioButton = (RadioButton) View.inflate(getApplicationContext(), R.layout.option_item,null); 
			radioButton.setText(optionInfo.getOption_text());//设置按钮的文本.
			radioButton.setTextSize(18.0f);
			// The tag holds the list index, which RadioOnClickListener reads back to find the
			// option.
			radioButton.setTag(i);

			// Only the last button gets bottom padding, so each gap between buttons is a single 15
			// dp top padding. For example, with three options, buttons 0 and 1 have a bottom
			// padding of 0 and button 2 has 15 dp.
			if(optionList.size()-1==i){
				int pad = DensityUtil.dp2px(this, 15);
				radioButton.setPadding(pad, pad, pad, pad);
			}else{
				int pad = DensityUtil.dp2px(this, 15);
				radioButton.setPadding(pad, pad, pad, 0);  
			}
			radioButton.setOnClickListener(new RadioOnClickListener());
			// Inserting at index i keeps the group's order the same as the list order.
			radioGroup.addView(radioButton,i);	
		}
	}

	/**
	 * 问题选择后的点击返回的操作
	 * @param view
	 */
	public void onClick(View view){
		// Only the close button is handled; for any other id, intent stays null and nothing
		// happens.
		Intent intent = null;
		switch (view.getId()) {
		case R.id.message_layout5_close:	
			if (Constants.beida) {
				if (ActivityBeidaTestMain.intfiveMinut) {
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
			startActivity(intent);
			backCurrentActivity(this);
			break;
		}
	}
	
	/**
	 * 单选按钮的监听事件 
	 */
	class RadioOnClickListener implements View.OnClickListener {		
		public void onClick(View v) {
			// The tag was stored as an Integer, so toString followed by parseInt recovers the list
			// index.
			int  i = Integer.parseInt(v.getTag().toString());//获取点击的单选按钮.	
			// The tap is routed through the handler, so the answer display is updated only in
			// handleMessage case 1.
			Message message = new Message();
			message.what = 1;
			message.arg1 = i;
			handler.sendMessage(message);	
		}
	}
}
