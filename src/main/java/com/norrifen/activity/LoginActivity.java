/*
 * Splash-then-login screen. After a three-second delay, mHandler uses saved preferences to pick
 * one of three paths: show the login form, log in again in the background with the saved
 * credentials, or restore the saved user into UserInfor and open MainTabActivity with no request.
 * A tap on the login button validates the fields and fills loginRequest, which is sent through
 * HttpLoadDataTask; the background path fills loginRequestBg instead. Both requests report to
 * LoginCallback. Its success branch copies the response into UserInfor and LxPreferenceCenter and
 * opens the main tabs; its error branch shows a message and reveals the form.
 */
package com.norrifen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.receiver.BootBroadcast;
import com.norrifen.request.LoginRequst;
import com.norrifen.response.LoginRespone;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.ConfigInfoParser;
import com.norrifen.utils.ConstantDefine;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.JsonTools;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MD5Utils;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.StringTools;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户登陆
 * 
 */
public class LoginActivity extends FrameActivity {

	private ImageView loginBackground;
	private RelativeLayout loginContext;
	private EditText username;
	
	/**
	 * Static, so every instance shares them: initViews overwrites them with the current views and
	 * onDestroy clears them.
	 */
	public  static Button mCleanButton = null;
	public  static Button mCleanButton2 = null;
	
	private EditText password;
	private Button loginBt;
	private Button registzBt;
	private Context c;
	private TextView findPass;
	private LoginRequst loginRequest;
	private LoginRequst loginRequestBg;
	/**
	 * Hold the username and password as last validated, or as restored for background login;
	 * LoginCallback saves them after a successful login.
	 */
	private String loginInputstr;
	private String passwordstr;
	/**
	 * One-shot timer for the splash delay; its task cancels the timer after firing.
	 */
	private Timer mTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_login);
		// Views must be found before listeners attach to them, and bindData starts the delay last,
		// so the handler later finds every view assigned.
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	@Override
	protected void onDestroy() {
		// Compares with this activity's own views, so if another LoginActivity has since
		// reassigned the statics, its buttons are not cleared.
		if (mCleanButton == findViewById(R.id.button_clear)) {
			mCleanButton = null;
		}
		if (mCleanButton2 == findViewById(R.id.button_password_clear)) {
			mCleanButton2 = null;
		}
		super.onDestroy();
	}

	private void initVariables() {
		mTimer = new Timer();
		c = this;
		// Separate request objects, so filling one for a tap leaves the background request's
		// fields untouched, and the reverse.
		loginRequest = new LoginRequst();
		loginRequestBg = new LoginRequst();
	}

	private void initViews() {
		// 登录界面
		loginContext = (RelativeLayout) findViewById(R.id.login_context);
		// 用户名密码输入框
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.password);
		
		mCleanButton=(Button) findViewById(R.id.button_clear);
		mCleanButton2=(Button) findViewById(R.id.button_password_clear);
		
		
		// 登录按钮
		loginBt = (Button) findViewById(R.id.login_bt);
		registzBt = (Button) findViewById(R.id.registz_bt);
		// 忘记密码
		findPass = (TextView) findViewById(R.id.findpassword);
		// 设置要下划线
		findPass.setText(Html.fromHtml("<u>"
				+ getString(R.string.forget_password) + "<u>"));
		// 登陆后的动态背景
		loginBackground = (ImageView) findViewById(R.id.login_background);

	}

	private void initListeners() {
		
		username.addTextChangedListener(mTextWatcher);
		// Focuses the field and opens the keyboard before emptying it; the emptied text fires
		// mTextWatcher, which then hides this button.
		mCleanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				username.requestFocus();
				openSoftInput(username);
				username.setText("");
			}
		});
		password.addTextChangedListener(mTextWatcher2);
		mCleanButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				password.requestFocus();
				openSoftInput(password);
				password.setText("");
			}
		});
		
		loginBt.setOnClickListener(new CustomOnClickListener());
		registzBt.setOnClickListener(new CustomOnClickListener());
		findPass.setOnClickListener(new CustomOnClickListener());

	}

	private void bindData() {
		// The TimerTask runs on the timer's thread, so it only posts message 0; the view work
		// happens in mHandler on the thread that created it. Cancelling inside run makes the 3000
		// ms delay fire once.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				mHandler.sendEmptyMessage(0);
				mTimer.cancel();
			}
		}, 3000);
	}

	/**
	 * 校验输入
	 * 
	 * @return boolean
	 */
	private boolean filtrate() {
		// Checks stop at the first failure with one toast: an empty username wins over an empty
		// password, and the number check runs only when both are filled, e.g. "abc" with any
		// password shows phone_number_invalid.
		boolean result = false;
		loginInputstr = username.getText().toString();
		passwordstr = password.getText().toString();
		if (StringTools.isNullOrEmpty(loginInputstr)) {
			showToast(R.string.login_input_error);
		} else if (StringTools.isNullOrEmpty(passwordstr)) {
			showToast(R.string.login_password_error);
		} else if (!StringTools.isValidNumber(loginInputstr)) {
			showToast(getString(R.string.phone_number_invalid));
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * 获取登录
	 */
	private void getLogin() {

		// With no network a toast is shown and no request is sent; the background login skips this
		// check.
		if (CommonTools.checkNetWorkStatus(getApplicationContext())) {
			HttpLoadDataTask task = new HttpLoadDataTask(c, new LoginCallback(
					false), true);
			task.execute(loginRequest);
		} else {
			showToast(R.string.no_network_please_check);
		}
	}

	/**
	 * 后台自动登录
	 */
	private void getLoginBg() {
		HttpLoadDataTask task = new HttpLoadDataTask(c, new LoginCallback(true),
				false);
		task.execute(loginRequestBg);
	}

	/**
	 * 登陆点击事件监听
	 * 
	 * @ClassName: CustomOnClickListener
	 * 
	 */
	private class CustomOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_bt:
				// The keyboard is hidden and the request filled only when filtrate passes;
				// filtrate has just stored the untrimmed texts read here, and the password goes
				// out as its MD5 string.
				if (filtrate()) {
					// 主动隐藏键盘
					hideSoftInput(username);
					hideSoftInput(password);

					loginRequest.logininput = loginInputstr;
					loginRequest.password = MD5Utils.getMD5Str(passwordstr);
					loginRequest.phoneType = CommonTools.getMobileInfo();
					loginRequest.imei = CommonTools.getIMEI(getApplicationContext());
					getLogin();
				}

				break;

			case R.id.registz_bt:
				Intent intent = new Intent(c,
						ActivityXTregistSQ.class);
				intent.putExtra("register_from", "register");
				startActivity(intent);
				break;

			case R.id.findpassword:
				Intent intent1 = new Intent(c,
						ActivityXTregistSQ.class);
				intent1.putExtra("register_from", "password");
				// A non-blank trimmed username is passed as the "mobile" extra; empty input adds
				// no extra.
				String usermobile = username.getText().toString().trim();
				if(usermobile!=null&&!"".equals(usermobile)){
					intent1.putExtra("mobile",usermobile);
				}
				startActivity(intent1);
				break;
			}
		}
	}

	/**
	 * 获取登录时的回调
	 * 
	 * @ClassName: LoginCallback
	 * 
	 */
	private class LoginCallback implements IUpdateData {

		boolean isBackground = false;

		LoginCallback(boolean isBg) {
			isBackground = isBg;
		}

		@Override
		public void updateUi(Object o) {

			
			// Each successful response starts BootBroadcast before anything else and re-enables
			// the login button.
			BootBroadcast mBootBroadcast = new BootBroadcast();
			mBootBroadcast.startBroadCast(c);
			
			loginBt.setEnabled(true);
			
			
			LoginRespone loginRespone = new LoginRespone();
			loginRespone.paseRespones(o.toString());
			
			/**
			 * 获取userid判断是不是上次登录的userid，
			 * 是保持不变，
			 * 不是清除LastResultlist
			 * 
			 */
			String userid = LxPreferenceCenter.getInstance().getUserId(c);
			// A userid different from the saved one clears the saved last results; the same user
			// keeps them.
			if(!loginRespone.userid.equals(userid)){
				LxPreferenceCenter.getInstance().clearLastResult(c);
			}
			
			
			LxPreferenceCenter.getInstance().saveServerTime(c,Long.valueOf(loginRespone.serverTime));
			LxPreferenceCenter.getInstance().savePhoneTime(c,System.currentTimeMillis());
			
			// The rest of the process reads these static UserInfor fields; the preferences below
			// keep the same values, which the offline branch of mHandler restores on a later
			// start.
			UserInfor.assionid = loginRespone.assionid;
			
			UserInfor.userid = loginRespone.userid;
			
			UserInfor.username = loginRespone.username; 
			
			UserInfor.role = loginRespone.role; 
			
			UserInfor.imgUrl = loginRespone.imageUrl; 
			
			UserInfor.deviceid = loginRespone.deviceid;
			
			Logger.log("UserInfor.userid---" + new UserInfor().toString());
			
			LxPreferenceCenter.getInstance().saveUserName(c, loginRespone.username);
			LxPreferenceCenter.getInstance().saveUserId(c, loginRespone.userid);
			LxPreferenceCenter.getInstance().saveUserAssion(c, loginRespone.assionid);
			LxPreferenceCenter.getInstance().saveDeviceID(c, loginRespone.deviceid);
			LxPreferenceCenter.getInstance().saveUserRole(c, loginRespone.role);
			LxPreferenceCenter.getInstance().saveUserImage(c, loginRespone.imageUrl);
			//保存用户登录时间
			LxPreferenceCenter.getInstance().saveLoginTime(c, 1);
			
			
			// In the background path, loginInputstr was set from the saved name, so that name is
			// saved here again.
			if(loginInputstr!=null&&!"".equals(loginInputstr)){
				LxPreferenceCenter.getInstance().saveUserMobile(c, loginInputstr);
			}
			
			//保存用户登录信息
			LxPreferenceCenter.getInstance().saveUserNameAndPwd(getApplicationContext(), loginInputstr, passwordstr,loginRespone.assionid);
			
			LxPreferenceCenter.getInstance().saveIsExitApp(getApplicationContext(), false);
			
			// Opens the main tabs with CLEAR_TOP and needUpdate=1; the offline branch in mHandler
			// starts them without that extra.
			Intent intent = new Intent(c, MainTabActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("needUpdate", 1);
			startActivity(intent);
			showToast(getString(R.string.login_success));
			backCurrentActivity(LoginActivity.this);

		}

		@Override
		public void handleErrorData(String errorInfo) {
			
			loginBt.setEnabled(true);
			
			// Maps the "error" code: 0 means no network, 5 not registered, 6 wrong password; 7 and
			// 8 have their own strings, and any other code gets a generic message. A body that is
			// not JSON shows a second generic message.
			try {
				JSONObject result = new JSONObject(errorInfo);
				int errorType = JsonTools.getInt(result, "error");

				switch (errorType) {
				case 0:
					showToast(R.string.no_network_please_check);
					break;

				case 5:
					showToast(getString(R.string.login_err_not_register));
					break;

				case 6:
					showToast(getString(R.string.login_password_wrong));
					break;

				case 7:
					showToast(getString(R.string.doctor_noallow_login_user));
					break;

				case 8:
					showToast(getString(R.string.user_noallow_login_doctor));
					break;

				default:
					showToast("未知错误1");
				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("未知错误2");
			}


			// 登陆界面
			loginBackground.setVisibility(View.GONE);
			loginContext.setVisibility(View.VISIBLE);

		}

	}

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

			// The clear button is visible only while the username field is non-empty.
			if (username.getText().toString() != null
					&& !username.getText().toString().equals("")) {
				mCleanButton.setVisibility(View.VISIBLE);
			} else {
				mCleanButton.setVisibility(View.INVISIBLE);
			}

		}

	};
	TextWatcher mTextWatcher2 = new TextWatcher() {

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

			if (password.getText().toString() != null
					&& !password.getText().toString().equals("")) {
				mCleanButton2.setVisibility(View.VISIBLE);
			} else {
				mCleanButton2.setVisibility(View.INVISIBLE);
			}

		}

	};
	
	
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:

				// A saved session id that is blank after trimming means no earlier login, so only
				// the form is shown.
				if (StringTools.isNullOrEmpty(StringTools.toTrim(LxPreferenceCenter
						.getInstance().getUserAssion(c)))) {
					loginBackground.setVisibility(View.GONE);
					loginContext.setVisibility(View.VISIBLE);
				} else {
					// 配置文件
					ConfigInfoParser.getConfigInfo(CommonTools.getText(c,
							"config.xml"));
					
					// 查询用户上次登陆时间
					int loginTime = LxPreferenceCenter.getInstance().getLoginTime(c);
					System.out.println("login time :" + loginTime);
					if (loginTime == 0) {
						loginTime = 0;
					}

					// 判断用户上次登陆是否超过登陆时间限制
					if (ConstantDefine.PHONE_DEVICE
							|| NetWorkUtil.checkNetAvailable(LoginActivity.this)
							|| loginTime >= 10) {
						System.out.println("login overtime, need re-login");

						
						// The saved pair is read back through UserInfor.phoneNumber and
						// UserInfor.password; if either is empty, the form is shown instead.
						LxPreferenceCenter.getInstance().getUserNameAndPwd(getApplicationContext());
						String name = UserInfor.phoneNumber;
						String pwd = UserInfor.password;
						if(name.isEmpty()||pwd.isEmpty()){
							loginBackground.setVisibility(View.GONE);
							loginContext.setVisibility(View.VISIBLE);
							return;
						}
						
						
						loginRequestBg.logininput = name;
						// The saved password goes into the request unchanged. It is also copied
						// into passwordstr and loginInputstr, so LoginCallback saves the same
						// values again.
						loginRequestBg.password = pwd;
						loginRequestBg.phoneType = CommonTools.getMobileInfo();
						
						loginRequestBg.imei = CommonTools.getIMEI(getApplicationContext());
						
						passwordstr = pwd;
						loginInputstr = name;
						
						getLoginBg();
					} else {
						// On an offline start the count goes up by one, and the session fields are
						// copied from preferences into UserInfor before the main tabs open.
						loginTime++;
						LxPreferenceCenter.getInstance().saveLoginTime(c, loginTime);
						// 数据加载
						UserInfor.assionid = LxPreferenceCenter.getInstance().getUserAssion(c);
						
						UserInfor.userid =LxPreferenceCenter.getInstance().getUserId(c);
						
						UserInfor.username =LxPreferenceCenter.getInstance().getUserName(c); 
						
						UserInfor.role =LxPreferenceCenter.getInstance().getUserRole(c);; 

						
						UserInfor.imgUrl =LxPreferenceCenter.getInstance().getUserImage(c);; 

						UserInfor.deviceid =LxPreferenceCenter.getInstance().getDeviceID(c);

						// 跳转到主界面
						Intent intent1 = new Intent(c, MainTabActivity.class);
						intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent1);
						backCurrentActivity(LoginActivity.this);
					}

				}

				break;

			default:
				break;
			}
		};
	};

}
