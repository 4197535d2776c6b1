/*
 * Shows the welcome screen and, two seconds after the first resume, decides where the app goes
 * next. A Timer task posts message 2 to mHandler; first-time users go to SplashActivity, and
 * others fall through to message 0, which sends users without a cached session token to
 * LoginActivity2, logs in silently with stored credentials, or opens MainTabActivity straight from
 * cached preferences while counting offline entries. LoginCallback copies a successful silent
 * login into the static UserInfor fields and LxPreferenceCenter, resets the entry count and opens
 * MainTabActivity; on any error it shows a message and opens the login screen.
 */
package com.norrifen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.application.CustomApplication;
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
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.SMAsynchronousHttpClient;
import com.norrifen.utils.SMLog;
import com.norrifen.utils.StringTools;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 应用程序欢迎界面activity
 */
public class WelcomeActivity extends FrameActivity {
	private Context context;
	private Timer mTimer;

	private LoginRequst loginRequest;// 登录
	private LoginRequst loginRequestBg;// 后台静默登录

	/**
	 * These hold the stored credentials used for the silent login, so LoginCallback can save them
	 * again with the new session id.
	 */
	private String loginInputstr;
	private String passwordstr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomApplication.getInstance().addActivity(this);
		setContentView(R.layout.layout_welcome_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	/**
	 * Non-null once the routing task has been scheduled.
	 */
	private TimerTask mRouteTask;

	private void initVariables() {
		mTimer = new Timer();
		context = this;
		loginRequest = new LoginRequst();
		loginRequestBg = new LoginRequst();
	}

	private void initViews() {
	}

	private void initListeners() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		SMLog.i("WelcomeActivity onCreate1");
		// Routes once per screen; a later resume, before or after the 2 s, schedules nothing.
		if (mRouteTask == null) {
			mRouteTask = new TimerTask() {
				@Override
				public void run() {
					mHandler.sendEmptyMessage(2);
				}
			};
			// One-shot delay of 2000 ms; the task only posts to mHandler so that navigation runs
			// on the main thread.
			mTimer.schedule(mRouteTask, 2000);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void bindData() {
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				/**
				 * 没有登录缓存时直接进入登录界面。
				 * 无网络时，在缓存的登录次数少于10次前免登录；否则用保存的账号密码在后台重新登录。
				 */

				String strToken = StringTools.toTrim(LxPreferenceCenter.getInstance().getUserAssion(context));
				if (StringTools.isNullOrEmpty(strToken)) {
					Intent intent = new Intent(WelcomeActivity.this, LoginActivity2.class);
					startActivity(intent);
					finish();
				} else {
					// The configuration from "config.xml" is loaded before either the login path
					// or the cached path is taken.
					ConfigInfoParser.getConfigInfo(CommonTools.getText(context, "config.xml"));
					// 免登录次数
					int loginTime = LxPreferenceCenter.getInstance().getLoginTime(context);
					System.out.println("login time :" + loginTime);
					if (loginTime == 0)
						loginTime = 0;
					// Example: not PHONE_DEVICE, no network, loginTime 3 takes the else branch and
					// saves 4; with network, PHONE_DEVICE set, or loginTime at 10 or more, the
					// stored credentials are used to log in again.
					if (ConstantDefine.PHONE_DEVICE || NetWorkUtil.checkNetAvailable(WelcomeActivity.this) || loginTime >= 10) {
						System.out.println("login overtime, need re-login");
						// This call is followed by reading the stored credentials from
						// UserInfor.phoneNumber and UserInfor.password.
						LxPreferenceCenter.getInstance().getUserNameAndPwd(getApplicationContext());
						String strName = UserInfor.phoneNumber;
						String strPassword = UserInfor.password;
						if (!strName.isEmpty() && !strPassword.isEmpty()) {
							loginRequestBg.logininput = strName;
							loginRequestBg.password = strPassword;
							loginRequestBg.phoneType = CommonTools.getMobileInfo();
							loginRequestBg.imei = CommonTools.getIMEI(getApplicationContext()); // imei 的值
							passwordstr = strPassword;
							loginInputstr  = strName;
							getLoginBg();
						} else {
							Intent intent = new Intent(WelcomeActivity.this, LoginActivity2.class);
							startActivity(intent);
							finish();
						}
					} else {
						// 更改登陆次数
						LxPreferenceCenter.getInstance().saveIsFirstIntoAPP(WelcomeActivity.this, false);
						// The count is incremented and saved before entering, so repeated offline
						// launches eventually reach the re-login threshold.
						loginTime++;
						LxPreferenceCenter.getInstance().saveLoginTime(context, loginTime);
						// No server response exists on this path, so UserInfor is filled from the
						// values cached by the last successful login.
						UserInfor.assionid = LxPreferenceCenter.getInstance().getUserAssion(context);
						UserInfor.userid = LxPreferenceCenter.getInstance().getUserId(context);
						UserInfor.username = LxPreferenceCenter.getInstance().getUserName(context);
						UserInfor.role = LxPreferenceCenter.getInstance().getUserRole(context);
						UserInfor.imgUrl = LxPreferenceCenter.getInstance().getUserImage(context);
						UserInfor.deviceid = LxPreferenceCenter.getInstance().getDeviceID(context);
						UserInfor.showGuide = LxPreferenceCenter.getInstance().getShowGuide(context);
						Intent intent = new Intent(context, MainTabActivity.class);
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						finish();
					}
				}
				break;

			case 1:
				Intent intent = new Intent(WelcomeActivity.this, LoginActivity2.class);
				startActivity(intent);
				finish();
				break;
			case 2:
				// The first-launch flag is cleared by both login paths, so SplashActivity is shown
				// only until a login or cached entry succeeds.
				if (LxPreferenceCenter.getInstance().getIsFirstIntoAPP(WelcomeActivity.this)) {
					Intent splashActivityIntent = new Intent(WelcomeActivity.this, SplashActivity.class);
					startActivity(splashActivityIntent);
					finish();
				} else {
					// Routing falls through to message 0 on the same handler instead of repeating
					// that logic here.
					mHandler.sendEmptyMessage(0);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mTimer != null) {
			// Cancelling the timer also drops the routing task if the screen is destroyed within
			// the two seconds.
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * 2 登陆结果处理
	 */
	private class LoginCallback implements IUpdateData {
		boolean isBackground = false;

		LoginCallback(boolean isbg) {
			this.isBackground = isbg;
		}

		@Override
		public void updateUi(Object jsonobjectString) {
			BootBroadcast bootBroadcast = new BootBroadcast();
			bootBroadcast.startBroadCast(context);
			LoginRespone loginrespone = new LoginRespone();
			loginrespone.paseRespones(jsonobjectString.toString());
			// The comparison uses the user id stored before saveUserId below overwrites it, so
			// this check must stay ahead of that save.
			if (!loginrespone.userid.equals(LxPreferenceCenter.getInstance().getUserId(context))) {
				LxPreferenceCenter.getInstance().clearLastResult(context);// 换了用户，清理上次结果缓存
			}
			LxPreferenceCenter.getInstance().saveServerTime(context, Long.valueOf(loginrespone.serverTime));
			LxPreferenceCenter.getInstance().savePhoneTime(context, System.currentTimeMillis());
			UserInfor.assionid = loginrespone.assionid;
			UserInfor.userid = loginrespone.userid;
			UserInfor.username = loginrespone.username;
			UserInfor.role = loginrespone.role;
			UserInfor.imgUrl = loginrespone.imageUrl;
			UserInfor.deviceid = loginrespone.deviceid;
			UserInfor.showGuide = loginrespone.showGuide;
			Logger.log("UserInfor.userid---" + new UserInfor().toString());
			LxPreferenceCenter.getInstance().saveUserName(context, loginrespone.username);
			LxPreferenceCenter.getInstance().saveUserId(context, loginrespone.userid);
			LxPreferenceCenter.getInstance().saveUserAssion(context, loginrespone.assionid);
			LxPreferenceCenter.getInstance().saveDeviceID(context, loginrespone.deviceid);
			// 记录用户角色 + 图片URL
			LxPreferenceCenter.getInstance().saveUserRole(context, loginrespone.role);
			LxPreferenceCenter.getInstance().saveUserImage(context, loginrespone.imageUrl);
			// 重置登录次数
			LxPreferenceCenter.getInstance().saveLoginTime(context, 1);
			// 保存新手引导标记
			LxPreferenceCenter.getInstance().saveShowGuide(context, loginrespone.showGuide);

			// Only a non-empty login input is stored as the user's mobile number.
			if (loginInputstr != null && !"".equals(loginInputstr)) {
				LxPreferenceCenter.getInstance().saveUserMobile(context, loginInputstr);
			}
			// 保存是否是第一次进入APP的标示
			LxPreferenceCenter.getInstance().saveIsFirstIntoAPP(WelcomeActivity.this, false);

			// 保存在后台多登陆用的数据
			LxPreferenceCenter.getInstance().saveUserNameAndPwd(getApplicationContext(), loginInputstr, passwordstr, loginrespone.assionid);
			// 保存退出app的状态
			LxPreferenceCenter.getInstance().saveIsExitApp(getApplicationContext(), false);
			Intent intent = new Intent(context, MainTabActivity.class);
			// needUpdate is added only here, not on the cached-entry path in message 0.
			intent.putExtra("needUpdate", 1);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			showToast(getString(R.string.login_success));
			finish();

		}

		@Override
		public void handleErrorData(String jsonobjectString) {
			try {
				int m;
				JSONObject jsonObject = null;
				jsonObject = new JSONObject(jsonobjectString);
				m = JsonTools.getInt(jsonObject, "error");
				switch (m) {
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
				// Error code 0 is shown as a network problem rather than as an account error.
				case 0:
					showToast(R.string.no_network_please_check);
					break;
				default:
					showToast("未知错误1");
					break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
				// Unparsable error text shows a generic message but still reaches the navigation
				// below.
				showToast("未知错误2");
			}

			// Every error path, including parse failures, ends on LoginActivity2, so the welcome
			// screen never stays open after a failed silent login.
			Intent intent = new Intent(WelcomeActivity.this, LoginActivity2.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * 3 后台自动登录
	 */
	private void getLoginBg() {
		// The callback is created with its background flag set to true.
		new HttpLoadDataTask(context, new LoginCallback(true), false).execute(loginRequestBg);
	}

	/**
	 * 4 查询已绑定的设备
	 */
	private void getMyDevices() {
		// When offline no request is made and the stored device flag is left unchanged.
		if (NetWorkUtil.checkNetAvailable(WelcomeActivity.this)) {
			String url = ConstantDefine.basePath + "device/getMyDevices";
			RequestParams params = new RequestParams();
			params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(WelcomeActivity.this));
			params.put("userid", LxPreferenceCenter.getInstance().getUserId(WelcomeActivity.this));
			SMAsynchronousHttpClient.get(this, url, params, new TextHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers, String responseString) {
					JSONObject jsonObject = null;
					try {
						jsonObject = new JSONObject(responseString);
						boolean success = jsonObject.getBoolean("success");
						if (success) {
							JSONArray devices = jsonObject.getJSONArray("devices");
							// Only a non-empty device array sets the flag to true; an empty array
							// leaves any earlier value in place.
							if (devices != null && devices.length() > 0) {
								LxPreferenceCenter.getInstance().saveMyDevices(WelcomeActivity.this, true);
								SMLog.i("Welcome查询服务器列表已经添加设备到列表");
							} else
								SMLog.i("还未添加设备到列表");
						}
					} catch (Exception e) {
					}
				}

				// Request failures are ignored, so the stored device flag stays as it was.
				@Override
				public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				}
			});
		}
	}

}
