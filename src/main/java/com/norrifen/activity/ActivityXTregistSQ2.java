/*
 * An Android screen for the second step of phone verification, entered with a phone number, a mode
 * ("register", "password" or "changebindphone") and a code in the intent extras. The typed code is
 * accepted if it matches the passed code or any code stored in preferences for this phone and
 * mode. On a phone device a ConfirmValidCodeRequest is then sent, and its success opens
 * ActivityXTregistSQ3. The resend link picks a request by mode, and each reply restarts a
 * 60-second countdown and appends the returned code to the stored list. A Timer thread drives the
 * countdown and posts each tick to a Handler, which updates the link on the main thread.
 */
package com.norrifen.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.request.ChangeMobileRequest;
import com.norrifen.request.ConfirmValidCodeRequest;
import com.norrifen.request.FindPasswordRequest;
import com.norrifen.request.GetAuthKeyRequest;
import com.norrifen.request.UpdateMobileRequest;
import com.norrifen.response.AuthkeyRespone;
import com.norrifen.response.ChangeMobileResponse;
import com.norrifen.response.UpdateMobileResponse;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.StringTools;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("HandlerLeak")
public class ActivityXTregistSQ2 extends FrameActivity implements View.OnClickListener{

	/**
	 * Set in initData; the network calls and preference lookups read it, so they rely on initData
	 * having run.
	 */
	Context context;

	private View kefu_layout;
	private Button regist_Bt = null;
	private TextView mAlertText = null;
	private TextView reSend = null;
	
	private EditText userAuthKey_et;
	private ConfirmValidCodeRequest cfmrequest = null;
	private GetAuthKeyRequest mAuthKeyRequest = null;
	/**
	 * The two mode flags are set only from "register_from"; if neither is set the screen works in
	 * register mode.
	 */
	private boolean mIsFindPassWord = false;
	private boolean mIsChangeBindPhone = false;
	private String comeFrom = "";
	// 清空输入框按钮
	private Button mCleanButton = null;
	
	private FindPasswordRequest findPasswordRequest = null;
	
	private UpdateMobileRequest updateMobileRequest = null;
	
	private ChangeMobileRequest changeMobileRequest = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		// initView must run first: it reads the extras, binds the views and starts the countdown,
		// while initData only creates the request objects.
		initView();
		initData();
	}

	public void initData() {
		cfmrequest = new ConfirmValidCodeRequest();
		mAuthKeyRequest = new GetAuthKeyRequest();
		findPasswordRequest = new FindPasswordRequest();
		updateMobileRequest = new UpdateMobileRequest();
		changeMobileRequest = new ChangeMobileRequest();
		context = this;
		
	}

	public void initView() {
		
		setContentView(R.layout.activity_regist2);
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null) {
			this.userMobile = bundle.getString("phone_number");// 注册手機號碼
			this.comeFrom = bundle.getString("register_from");
			this.currentValidate = bundle.getString("validate_code");// 当前返回的验证码
		
			if ("changebindphone".equals(comeFrom)) {
				mIsChangeBindPhone = true;
			} else if ("password".equals(comeFrom)) {
				// 找回密碼
				mIsFindPassWord = true;
			} 
		}
		mAlertText = (TextView) findViewById(R.id.regist_alert2);
		// Appends the phone number to the prompt text taken from the layout.
		String defaultText = mAlertText.getText() + userMobile;
		mAlertText.setText(defaultText);

		userAuthKey_et = (EditText) findViewById(R.id.regist_authkey_et);

		regist_Bt = (Button) findViewById(R.id.login_bt);
		regist_Bt.setOnClickListener(this);
		
		reSend = (TextView)findViewById(R.id.resend_sms);
		reSend.setOnClickListener(this);
		
		// 清空输入框

		mCleanButton = (Button) findViewById(R.id.button_clear);
		userAuthKey_et.addTextChangedListener(mTextWatcher);
		// Refocuses the field and opens the keyboard before clearing; clearing fires mTextWatcher,
		// which hides this button again.
		mCleanButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				userAuthKey_et.requestFocus();
				ActivityXTregistSQ2.this.openSoftInput(userAuthKey_et);
				userAuthKey_et.setText("");
			}
		});
		// The countdown starts when the screen opens, and its first tick at delay 0 makes the
		// resend link unclickable.
		resetTimer();
	}

	@Override
	public void onClick(View v) {
		
		// Password mode is checked before change-bind mode, so if both flags were true the
		// password request would win.
		if (v.getId() == R.id.resend_sms) {
			if (mIsFindPassWord) {
				getFindPasswordAuthKey();
			} else if (mIsChangeBindPhone) {
				getUpdateMobileKey();
			} else {
				getAuthKey();
			}
		} else if (v == kefu_layout){
			CommonTools.dial("4000000000", this);
		} else 	if (filtrate2()) {
			hideSoftInput(userAuthKey_et);
			// 检测验证码
			if (ConstantDefine.PHONE_DEVICE) {
				cfmrequest.mobile = userMobile;
				cfmrequest.code = userValidateCode;
				getCheckAuthkey();
			} else {
				// 模拟器不需要检测验证码
				if (userValidateCode != null
						&& !"".equals(userValidateCode)) {
					
					// In change-bind mode this branch sends the change request directly instead of
					// opening the next screen.
					if (mIsChangeBindPhone) {//更改绑定手机号码
						changeMobile();
					} else {
						Intent intent = new Intent(context, ActivityXTregistSQ3.class);
						intent.putExtra("validate_code", userValidateCode);
						intent.putExtra("phone_number", userMobile);
						if (mIsFindPassWord) {
							intent.putExtra("register_from", "password");
						} else {
							intent.putExtra("register_from", "register");
						}
						startActivity(intent);
						backCurrentActivity(ActivityXTregistSQ2.this);
					}
				} else {
					showToast(getString(R.string.register_authkey_error2));
				}
			}
		}
	}

	private String currentValidate;// 当前返回的验证码
	private String userValidateCode;// 输入的验证码
	private String userMobile;// 输入的手机号码

	/**
	 * Returns true only for non-empty input that is in the stored list for the current mode or
	 * equals currentValidate. Example: currentValidate "1234" and stored ["5678"]; typing "5678"
	 * passes through the list, and "9999" shows the toast and returns false.
	 */
	public boolean filtrate2() {
		boolean right = false;
		userValidateCode = userAuthKey_et.getText().toString();
		if (StringTools.isNullOrEmpty(userValidateCode)) {
			showToast(getString(R.string.enter_correct_verification));
		} else {
			if (isContainsValidate(userValidateCode) || (userValidateCode.equals(currentValidate))) {
				right = true;
			} else {
				showToast(getString(R.string.enter_correct_verification));
			}
		}
		return right;
	}

	/**
	 * updateUi does not read obj, so any successful result opens the next screen with the mode
	 * passed on; any error shows the same toast.
	 */
	private class checkCallback implements IUpdateData {

		@Override
		public void updateUi(Object obj) {

			Intent intent = new Intent(context, ActivityXTregistSQ3.class);
			intent.putExtra("validate_code", userValidateCode);
			intent.putExtra("phone_number", userMobile);
			if (mIsFindPassWord) {
				intent.putExtra("register_from", "password");
			} else if (mIsChangeBindPhone){
				intent.putExtra("register_from", "changebindphone");
			} else {
				intent.putExtra("register_from", "register");
			}
			startActivity(intent);
			backCurrentActivity(ActivityXTregistSQ2.this);
		}

		@Override
		public void handleErrorData(String error) {
			showToast(getString(R.string.register_authkey_error2));
		}
	}

	/**
	 * cfmrequest's mobile and code are filled in onClick just before this call.
	 */
	private void getCheckAuthkey() {
		new HttpLoadDataTask(context, new checkCallback(), false)
				.execute(cfmrequest);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	private void getAuthKey() {
		this.mAuthKeyRequest.mobile = userMobile;
		new HttpLoadDataTask(context, new getAuthKeyCallback(), false).execute(this.mAuthKeyRequest);
	}

	/**
	 * Shared by the register and password resends. A reply counts only when success is true and
	 * error is 0; then the countdown restarts and a returned code is appended rather than
	 * replacing older ones. Example: stored ["1111"] and reply "2222" saves ["1111","2222"], and
	 * both then pass filtrate2.
	 */
	private class getAuthKeyCallback implements IUpdateData {

		@Override
		public void updateUi(Object adpater) {
			AuthkeyRespone authkeyRespone = new AuthkeyRespone();
			authkeyRespone.paseRespones(adpater.toString());

			if (authkeyRespone.success
					&& authkeyRespone.error == 0) {
				
				resetTimer();
				showToast(getString(R.string.verification_send));
				if (authkeyRespone.validateCode != null && !"".equals(authkeyRespone.validateCode)) {
					if (mIsFindPassWord) {
						ArrayList<String> codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_findpassword"));
						// If the stored string converts to null, the new code is not saved.
						if (codes != null) {
							codes.add(authkeyRespone.validateCode);
							LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, "validate_findpassword", CommonTools.getValidateCodesForString(codes));
						}
					} else {
						ArrayList<String> codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_register"));
						if (codes != null) {
							codes.add(authkeyRespone.validateCode);
							LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, "validate_register", CommonTools.getValidateCodesForString(codes));
						}
					}
				}
			}

		}

		@Override
		public void handleErrorData(String error) {
			// Every error shows the too-many-SMS message, whatever text the error carries.
			showToast(getResources().getString(R.string.send_too_many_sms));
		}

	}

	/**
	 * 找回密码，输入手机号得到验证码
	 * 
	 */
	private void getFindPasswordAuthKey() {
		findPasswordRequest.mobileNmb = userMobile;
		new HttpLoadDataTask(context, new getAuthKeyCallback(), false).execute(findPasswordRequest);
	}
	
	/**
	 * 更新手机，获取验证码
	 * 
	 */
	private void getUpdateMobileKey() {
		// The session and old number come from preferences; the new number is the one being
		// verified here.
		updateMobileRequest.sessionid = LxPreferenceCenter.getInstance().getUserAssion(context);
		
		updateMobileRequest.oldMobile = LxPreferenceCenter.getInstance().getUserMobile(context);
		updateMobileRequest.newMobile = userMobile;
		new HttpLoadDataTask(context, new UpdateMobileCallBack(), false).execute(updateMobileRequest);
	}
	
	/**
	 * 更改绑定手机号码
	 */
	private void changeMobile() {
		changeMobileRequest.sessionid = LxPreferenceCenter.getInstance().getUserAssion(context);
		changeMobileRequest.oldMobile = LxPreferenceCenter.getInstance().getUserMobile(context);
		changeMobileRequest.newMobile = userMobile;
		// Reads the field directly; in onClick filtrate2 has just copied the same text into
		// userValidateCode.
		changeMobileRequest.validateCode = userAuthKey_et.getText().toString();
		new HttpLoadDataTask(context, new ChangeMobileCallBack(), false).execute(changeMobileRequest);
	}
	
	/**
	 * Works like getAuthKeyCallback but keeps codes under "validate_changemobile" and shows the
	 * server's error text.
	 */
	private class UpdateMobileCallBack implements IUpdateData {

		@Override
		public void updateUi(Object obj) {
			UpdateMobileResponse updateMobileResponse = new UpdateMobileResponse();
			updateMobileResponse.paseRespones(obj.toString());
			if (updateMobileResponse.error == 0 && updateMobileResponse.success) {
				resetTimer();
				showToast(getString(R.string.verification_send));
				if (updateMobileResponse.validateCode != null && !"".equals(updateMobileResponse.validateCode)) {
					ArrayList<String> codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_changemobile"));
					if (codes != null) {
						codes.add(updateMobileResponse.validateCode);
						LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, "validate_changemobile", CommonTools.getValidateCodesForString(codes));
					}
				}
			} 
		}

		@Override
		public void handleErrorData(String error) {
			showToast(error);
		}
	}
	
	/**
	 * On success it removes the used code and saves the new number in two places:
	 * LxPreferenceCenter and the "user_info" preferences under "moble". The commit writes
	 * synchronously before the screen is left.
	 */
	private class ChangeMobileCallBack implements IUpdateData {

		@Override
		public void updateUi(Object obj) {
			ChangeMobileResponse changeMobileResponse = new ChangeMobileResponse();
			changeMobileResponse.paseRespones(obj.toString());
			if (changeMobileResponse.success && changeMobileResponse.error == 0) {
				deleteUserdCode("validate_changemobile");
				LxPreferenceCenter.getInstance().saveUserMobile(context, userMobile);
				SharedPreferences accoutPreferences = getSharedPreferences("user_info", Context.MODE_PRIVATE);  
				SharedPreferences.Editor editor = accoutPreferences.edit(); 
				editor.putString("moble",  userMobile);  
				editor.commit(); 
				backCurrentActivity(ActivityXTregistSQ2.this);
			}
		}

		@Override
		public void handleErrorData(String error) {
			// The used code is removed even when the change fails, so that same code will not pass
			// filtrate2 again.
			deleteUserdCode("validate_changemobile");
			showToast(error);
		}
	}
	/**
	 * Scans the stored list for the current mode and returns on the first equal entry; a null or
	 * empty list gives false.
	 */
	private boolean isContainsValidate(String currentCode) {
		boolean ret = false;
		ArrayList<String> codes;
		if (mIsFindPassWord) {
			codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_findpassword"));
		} else if (mIsChangeBindPhone) {
			codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_changemobile"));
		} else {
			codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_register"));
		}
		if (codes != null && codes.size() > 0) {
			for (int i = 0; i < codes.size(); ++i) {
				if (codes.get(i).equals(currentCode)) {
					return true;
				}
			}
			
		} 
		return ret;
	}
	
	/**
	 * Removes only the first entry equal to userValidateCode and saves the shortened list; with no
	 * match nothing is written.
	 */
	private void deleteUserdCode(String validateType) {
		ArrayList<String> codes = CommonTools.getValidateCodesForArray(LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, validateType));
		for (int i = 0; i < codes.size(); ++i) {
			String validate = codes.get(i);
			if (validate.equals(userValidateCode)) {
				codes.remove(validate);
				LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, validateType, CommonTools.getValidateCodesForString(codes));
				return;
			}
		}
	}

	/** 清空输入框监听器 */

	TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button is visible only while the field holds text.
			if (userAuthKey_et.getText().toString() != null
					&& !userAuthKey_et.getText().toString().equals("")) {
				mCleanButton.setVisibility(View.VISIBLE);
			} else {
				mCleanButton.setVisibility(View.INVISIBLE);
			}
		}
	};
	
	
	/**
	 * Runs its task on its own thread, so the task only posts messages and leaves all view changes
	 * to handler.
	 */
	Timer resend_timer = null;
	
	/**
	 * Seconds left in the countdown; the timer thread decrements it and resetTimer sets it back to
	 * 60.
	 */
	private int totallong = 60;
	/**
	 * Created during construction on the main thread, so handleMessage runs there; what 1 is a
	 * tick carrying the seconds left, and what 2 means the countdown has ended.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				reSend.setClickable(false);
				reSend.setText(Html.fromHtml("<u>"+(msg.getData().getInt("totallong"))+getString(R.string.get_verification)+"<u>"));
				break;
			case 2:
				// Cancelling here stops the timer thread from posting a what-2 message every
				// second once the count reaches zero.
				if (resend_timer!= null) {
					resend_timer.cancel();
					resend_timer = null;
				}
				reSend.setText(Html.fromHtml("<u>"+getString(R.string.request_verification)+"<u>"));
				reSend.setClickable(true);
				break;
			}
		};
	};
	
	/**
	 * Cancels any running timer first, so that only one countdown ever posts to handler. Trace:
	 * the runs at 0 s, 1 s and so on post 60, 59 and down to 1, and the run at about 60 s posts
	 * what 2.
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
					Bundle bundle = new Bundle();
					// Post-decrement sends the current value and then lowers it, so 60 is shown
					// first and 1 is shown last.
					bundle.putInt("totallong", totallong--);
					Message msg = new Message();
					msg.what = 1;
					msg.setData(bundle);
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
				}
			}
		}, 0, 1000);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the timer thread so no messages reach views after the activity is destroyed.
		if (resend_timer != null) {
			resend_timer.cancel();
			resend_timer = null;
		}
	}
	
}
