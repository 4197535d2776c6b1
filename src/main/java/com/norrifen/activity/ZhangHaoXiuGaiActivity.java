/*
 * Changes the account's phone number in two network steps. Tapping the code button starts a
 * 60-second countdown, and getValidateNumber asks the server to send a code to the new number. The
 * returned code is kept in currentValidate and added to a list stored in preferences under the old
 * number. On confirm, filtrate2 accepts the typed code if it matches either one, and
 * changePhoneNumber sends the update. On success the new number is saved and
 * ZhangHaoXiuGaiActivity2 is opened; when it returns result 1 with "newMobile", the number is
 * passed back to the caller with result 1 and this screen finishes.
 */
package com.norrifen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.request.GetAuthKeyRequest;
import com.norrifen.response.AuthkeyRespone;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.StringTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 账号修改界面
 * 
 */
public class ZhangHaoXiuGaiActivity extends FrameActivity {

	private ImageView iv_zhang_hao_xiu_gai_title_back;
	private TextView tv_zhang_hao_xiu_gai_confirm;// 完成
	private EditText et_new_phone_number;
	private Context context;
	/**
	 * Used only by getAuthKey, which sends it through HttpLoadDataTask.
	 */
	private GetAuthKeyRequest registrquest = null;
	private TextView reSend;// 获取验证码
	/**
	 * The timer and totallong are shared between the timer thread, which counts down, and the
	 * handler, which updates the button.
	 */
	private Timer resend_timer = null;
	private int totallong = 60;
	/**
	 * Latest code received from the server; it stays "" until a request succeeds.
	 */
	private String currentValidate;

	private EditText et_input_valide_code;
	/**
	 * The old number, captured once at start. It is the key for the stored code list and the
	 * oldMobile parameter sent in both requests.
	 */
	private String userMobile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_zhang_hao_xiu_gai_activity);

		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	/**
	 * 变量初始化
	 */
	private void initVariables() {
		context = this;
		currentValidate = "";
		registrquest = new GetAuthKeyRequest();
		LxPreferenceCenter.getInstance().getUserNameAndPwd(this);
		userMobile = UserInfor.phoneNumber;

	}

	/**
	 * 控件初始化
	 */
	private void initViews() {
		iv_zhang_hao_xiu_gai_title_back = (ImageView) findViewById(R.id.iv_zhang_hao_xiu_gai_title_back);
		tv_zhang_hao_xiu_gai_confirm = (TextView) findViewById(R.id.tv_zhang_hao_xiu_gai_confirm);
		et_new_phone_number = (EditText) findViewById(R.id.et_new_phone_number);
		reSend = (TextView) findViewById(R.id.tv_huo_qu_yan_zheng_ma);
		et_input_valide_code = (EditText) findViewById(R.id.et_input_valide_code);
	}

	/**
	 * 事件监听器初始化
	 */
	private void initListeners() {
		iv_zhang_hao_xiu_gai_title_back.setOnClickListener(new CustomOnClickListener());
		tv_zhang_hao_xiu_gai_confirm.setOnClickListener(new CustomOnClickListener());
		reSend.setOnClickListener(new CustomOnClickListener());
	}

	/**
	 * 绑定数据
	 */
	private void bindData() {

	}

	/**
	 * 获取认证码
	 */
	private void getAuthKey() {
		if (NetWorkUtil.checkNetAvailable(this)) {
			resetTimer();
			new HttpLoadDataTask(context, new getAuthkeyCallback(), true)
					.execute(registrquest);
		} else {
			showToast("当前无网络，请先连接网络后再重试!");
		}
	}

	/**
	 * Any running timer is cancelled first, so two timers never decrement the same counter. Ticks
	 * run at delay 0 and then every 1000 ms on the timer thread and reach the views only through
	 * handler messages. Trace: the first tick sends 60, the tick at about 59 s sends 1, and the
	 * tick at about 60 s finds 0 and sends what=2, which stops the timer.
	 */
	private void resetTimer() {
		if (resend_timer != null) {
			resend_timer.cancel();
			resend_timer = null;
		}
		totallong = 60;
		resend_timer = new Timer();
		resend_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (totallong > 0) {
					Bundle data = new Bundle();
					// Post-decrement sends the current value before lowering it, so 60 is shown
					// first and 1 last.
					data.putInt("totallong", totallong--);
					Message msg = new Message();
					msg.what = 1;
					msg.setData(data);
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}, 0, 1000);
	}

	/**
	 * 验证码认证码过滤
	 * 
	 * @param userValidateCode
	 * @return true 验证码相同 false 验证码不同
	 */
	public boolean filtrate2(String userValidateCode) {
		// The empty check comes first, so empty input can never match the initial "" in
		// currentValidate. A non-empty code passes if it is in the stored list or equals the
		// latest code, so a code from an earlier request on the same old number is still accepted.
		boolean isRight = false;
		if (StringTools.isNullOrEmpty(userValidateCode)) {
			showToast(getString(R.string.enter_correct_verification));
		} else if (isContainsValidate(userValidateCode)
				|| userValidateCode.equals(currentValidate)) {
			isRight = true;
		} else {
			showToast(getString(R.string.enter_correct_verification));
		}
		return isRight;
	}

	/**
	 * 判断输入的验证码是否在本地存储的验证码中
	 * 
	 * @param currentCode
	 *            --再次输入的验证码
	 * @return
	 */
	private boolean isContainsValidate(String currentCode) {
		// Reads the list stored under the old number with the "validate_register" tag; a null or
		// empty list gives false.
		ArrayList<String> codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_register"));
		if (codes != null && codes.size() > 0) {
			for (int i = 0; i < codes.size(); i++) {
				String code = codes.get(i);
				if (code.equals(currentCode)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取验证码
	 */
	private void getValidateNumber() {
		// Sends the session id with the old and new numbers; the new number is read from the field
		// at call time.
		String path = ConstantDefine.basePath+"management/reqUpdateMobile";
		RequestParams params=new RequestParams();
		params.put("sessionid",LxPreferenceCenter.getInstance().getUserAssion(context));
		params.put("oldMobile", userMobile);
		params.put("newMobile", et_new_phone_number.getText().toString());
		MobclickAgent.onEvent(this, "ValidateCode_Get");
		SMAsynchronousHttpClient.get(context, path,params,new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					boolean success=object.getBoolean("success");
					if(success){
						// The code becomes the current one and is also appended to the stored
						// list, keeping earlier codes valid for filtrate2.
						currentValidate = object.getString("validateCode");
						ArrayList<String> codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_register"));
						if (codes != null) {
							codes.add(currentValidate);
							LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, "validate_register", CommonTools.getValidateCodesForString(codes));
						}
					}else{
						// Only error codes 4, 5, 10 and 11 produce a message; any other code is
						// silently ignored.
						int error=object.getInt("error");
						switch (error) {
						case 4:
							showToast(getString(R.string.mobile_already_registered));
							break;
						case 5:
							showToast("该用户未注册");
							break;
						case 10:
							showToast(getString(R.string.message_send_too_many));
							break;
						case 11:
							showToast(getString(R.string.message_fail_again));
							break;
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, context.getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
				}
			
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				Toast.makeText(context,
						context.getResources().getString(R.string.network_anomaly),
						Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}

	/**
	 * 改变手机号
	 * 
	 * @param pCurrentValidate--验证码
	 */
	private void changePhoneNumber(String pCurrentValidate) {

		String path = ConstantDefine.basePath+"management/updateMobile";
		RequestParams params=new RequestParams();
		params.put("sessionid",LxPreferenceCenter.getInstance().getUserAssion(context));
		params.put("oldMobile", userMobile);
		params.put("newMobile", et_new_phone_number.getText().toString());
		// The code the user typed is sent as-is, after filtrate2 accepted it locally.
		params.put("validateCode", pCurrentValidate);
		MobclickAgent.onEvent(this, "ChangeMobile_Save");
		SMAsynchronousHttpClient.get(context, path,params,new TextHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, String responseBody) {
				try {
					JSONObject object = new JSONObject(responseBody);
					boolean success=object.getBoolean("success");
					if(success){
						Toast.makeText(context,"成功更改手机号" , Toast.LENGTH_SHORT).show();
						// The new number is saved as both user name and mobile before the next
						// screen opens with request code 0, which onActivityResult matches.
						LxPreferenceCenter.getInstance().updateUserName(context,et_new_phone_number.getText().toString());
						LxPreferenceCenter.getInstance().saveUserMobile(context,et_new_phone_number.getText().toString());
						Intent intent = new Intent(ZhangHaoXiuGaiActivity.this,
								ZhangHaoXiuGaiActivity2.class);
						intent.putExtra("newMobile", et_new_phone_number.getText().toString());
						startActivityForResult(intent,0);
					}else{
						int error=object.getInt("error");
						switch (error) {
						case 4:
							showToast(getString(R.string.mobile_already_registered));
							break;
						case 5:
							showToast("该用户未注册");
							break;
						case 10:
							showToast(getString(R.string.message_send_too_many));
							break;
						case 11:
							showToast(getString(R.string.message_fail_again));
							break;
						}
					}
				} catch (Exception e) {
					Toast.makeText(context, context.getResources().getString(R.string.network_anomaly), Toast.LENGTH_SHORT).show();
				}
				
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, String arg2,
					Throwable arg3) {
				Toast.makeText(context,
						context.getResources().getString(R.string.network_anomaly),
						Toast.LENGTH_SHORT).show();
			}
		});
		
		
	}

	/**
	 * 验证码回调
	 */
	private class getAuthkeyCallback implements IUpdateData {

		/**
		 * Set when error 4 arrives, so handleErrorData then suppresses the generic error text.
		 */
		boolean isRegistered = false;

		@Override
		public void updateUi(Object o) {
			AuthkeyRespone authkeyRespone = new AuthkeyRespone();
			authkeyRespone.paseRespones(o.toString());
			if (!authkeyRespone.success) {
				switch (authkeyRespone.error) {
				case 10:
					// 获取验证码频繁
					showToast(getString(R.string.message_send_too_many));
					break;
				case 11:
					// 获取验证码失败
					showToast(getString(R.string.message_fail_again));

					break;
				case 4:
					isRegistered = true;
					showToast(getString(R.string.mobile_already_registered));
					break;
				}
			} else {
				if (authkeyRespone.success
						&& authkeyRespone.error == 0) {
					// The received code is appended under the old number and made current, the
					// same way getValidateNumber does it.
					ArrayList<String> codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_register"));
					if (codes != null) {
						codes.add(authkeyRespone.validateCode);
						LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, "validate_register", CommonTools.getValidateCodesForString(codes));
					}
					currentValidate = authkeyRespone.validateCode;
				}
			}
		}

		@Override
		public void handleErrorData(String info) {
			if (!isRegistered) {
				showToast(info);
			}
		}
	}

	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_zhang_hao_xiu_gai_title_back:
				// Returns RESULT_OK (-1), not 1, so the settings screen keeps its displayed
				// number.
				setResult(RESULT_OK);
				finish();
				break;
			case R.id.tv_huo_qu_yan_zheng_ma:
				String newPhoneNumber2 = et_new_phone_number.getText().toString();
				// Without a new number, neither the countdown nor the request starts.
				if (newPhoneNumber2 != null && !"".equals(newPhoneNumber2)) {
					if (NetWorkUtil.checkNetAvailable(ZhangHaoXiuGaiActivity.this)) {
						resetTimer();
						getValidateNumber();
					} else {
						showToast("当前无网络，请先连接网络后再重试!");
					}
				} else {
					Toast.makeText(context, "请输入新的手机号", Toast.LENGTH_SHORT)
							.show();
				}
				break;
			case R.id.tv_zhang_hao_xiu_gai_confirm:
				String newPhoneNumber = et_new_phone_number.getText().toString();
				if (newPhoneNumber != null && !"".equals(newPhoneNumber)) {
					String strValidate = et_input_valide_code.getText().toString();
					// changePhoneNumber runs only when filtrate2 accepts the code; filtrate2 has
					// already shown the toast on rejection.
					if (filtrate2(strValidate)) {
						changePhoneNumber(strValidate);
					}
				} else {
					Toast.makeText(context, "请输入新的手机号", Toast.LENGTH_SHORT).show();
				}

				break;
			}
		}
	}

	/**
	 * Created on the main thread, so messages from the timer thread are handled there. Message 1
	 * locks the button and shows the seconds left; message 2 cancels the timer and restores the
	 * normal button.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				reSend.setClickable(false);
				reSend.setText(msg.getData().getInt("totallong")
						+ getString(R.string.get_verification));
				reSend.setBackgroundResource(R.drawable.icon_zhang_hao_xiu_gai_code_locked);
				break;
			case 2:
				if (resend_timer != null) {
					resend_timer.cancel();
					resend_timer = null;
				}
				reSend.setText(getString(R.string.request_verification));
				reSend.setClickable(true);
				reSend.setBackgroundResource(R.drawable.icon_zhang_hao_xiu_gai_code_normal);
				break;
			}
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		String newMobile;
		// Only result 1 from ZhangHaoXiuGaiActivity2 is acted on. A non-empty "newMobile" is
		// forwarded with result 1 so the settings screen shows it; otherwise RESULT_OK is
		// returned. Either way this screen finishes.
		if (requestCode == 0 && 1 == resultCode) {
			newMobile = data.getStringExtra("newMobile");
			if (newMobile != null && !"".equals(newMobile)) {
				Intent intent = new Intent();
				intent.putExtra("newMobile", newMobile);
				setResult(1, intent);
				finish();
			}else {
				setResult(RESULT_OK);
				finish();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Page timing is paired with onPageEnd in onPause under the same page name.
		MobclickAgent.onPageStart("P_ChangeMobile"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("P_ChangeMobile"); // 统计页面
		MobclickAgent.onPause(this);
	}
}
