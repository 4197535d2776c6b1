/*
 * Sends the user's typed feedback to the server and offers a tap-to-dial support line. Tapping
 * send checks the network and rejects empty text. It then issues an asynchronous GET to
 * communicate/sendMessage with the session, sender, fixed receiver and message.
 * FanKuiListResponseHandler closes the screen when the reply is JSON. onResume and onPause bracket
 * the page for MobclickAgent analytics under the name P_Feedback.
 */
package com.norrifen.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.umeng.analytics.MobclickAgent;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 用户反馈Activity
 *
 *
 */
public class FanKuiActivity extends FrameActivity {

	private ImageView iv_shezhi_title_back;
	private TextView tv_fa_song;
	private EditText et_feed_back;
	private TextView tv_feed_back_tel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_fan_kui_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
	}

	private void initViews() {
		et_feed_back = (EditText) findViewById(R.id.et_feed_back);
		iv_shezhi_title_back = (ImageView) findViewById(R.id.iv_shezhi_title_back);
		tv_fa_song = (TextView) findViewById(R.id.tv_fa_song);
		tv_feed_back_tel = (TextView) findViewById(R.id.tv_feed_back_tel);
		// The text holds the support number and hours, and the dial listener writes the same
		// number again on its own, so both places must change together.
		tv_feed_back_tel.setText("如有疑问请拨打客服热线:\n400-555-0100\n服务时间:\n法定工作日早9点到晚6点");

	}

	private void initListeners() {
		tv_feed_back_tel.setOnClickListener(new View.OnClickListener() {


			@Override
			public void onClick(View v) {
				// ACTION_DIAL only opens the dialer with the number filled in, and the user still
				// places the call.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+"400-555-0100"));
				startActivity(intent);
			}
		});

		iv_shezhi_title_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				FanKuiActivity.this.finish();
			}
		});

		tv_fa_song.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a connection nothing is sent and only a toast is shown.
				if (NetWorkUtil.checkNetAvailable(FanKuiActivity.this)) {
					// 取得EditText里的反馈内容
					String str = et_feed_back.getText().toString();
					// Only an exactly empty string is rejected, so text made only of spaces is
					// still sent.
					if(str==null||str.equals("")){
						Toast.makeText(FanKuiActivity.this, "内容不能为空", Toast.LENGTH_SHORT).show();
						return;
					}
					// 为 params 赋值
					RequestParams params = new RequestParams();
					params.put("sessionid", LxPreferenceCenter
							.getInstance().getUserAssion(FanKuiActivity.this));
					params.put("senderId", LxPreferenceCenter
							.getInstance().getUserId(FanKuiActivity.this));
					// 意见和反馈的接收者固定
					params.put("receiverId", "0000000000000000");
					params.put("type", 1);
					params.put("message", str);
					// Sent as milliseconds since the epoch.
					params.put("Timestamp", System.currentTimeMillis());
					String url = ConstantDefine.basePath
							+ "communicate/sendMessage";
					// The request is asynchronous, so the screen stays open until the handler
					// reacts.
					SMAsynchronousHttpClient.get(FanKuiActivity.this, url,
							params, new FanKuiListResponseHandler());
				}else{
					Toast.makeText(FanKuiActivity.this,
							getResources().getString(R.string.network_not_connected),
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {
	}

	/**
	 * Callbacks from the feedback request. Only a successful response with a JSON body finishes
	 * the activity.
	 */
	class FanKuiListResponseHandler extends TextHttpResponseHandler {
		@Override
		public void onSuccess(int statusCode, Header[] headers,
				String responseString) {
			// Success only requires the body to parse as JSON, and its fields are not read. A body
			// that is not JSON leaves the screen open and shows a failure toast.
			try {
				new JSONObject(responseString);
				Toast.makeText(FanKuiActivity.this, "发送成功", Toast.LENGTH_SHORT).show();
				FanKuiActivity.this.finish();
			} catch (Exception e) {
				Toast.makeText(FanKuiActivity.this, "发送失败", Toast.LENGTH_SHORT).show();
			}
		}

		/**
		 * A failed request does nothing here, so the user sees no message and the typed text stays
		 * in place.
		 */
		@Override
		public void onFailure(int statusCode, Header[] headers,
				String responseString, Throwable throwable) {
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics library can
		// time this page.
		MobclickAgent.onPageStart("P_Feedback");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_Feedback");
		MobclickAgent.onPause(this);
	}
}
