/*
 * Runs a combined login and registration screen, showing one of two layouts chosen by the "type"
 * intent extra and swapping them on clicks. Login checks the phone and password, sends a
 * LoginRequst carrying the MD5 of the password through HttpLoadDataTask, and on success copies the
 * response into static UserInfor fields and LxPreferenceCenter before opening MainTabActivity.
 * Registration first asks for an SMS code, which starts a 60-second countdown on a Timer and
 * records each returned code per mobile. Submitting checks the typed code against those codes
 * before sending a RegisteReqest. Fields such as loginInputstr, passwordstr, userMobile and
 * currentValidate carry input from the click handler to the IUpdateData callbacks.
 */
package com.norrifen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.application.CustomApplication;
import com.norrifen.entities.UserInfor;
import com.norrifen.receiver.BootBroadcast;
import com.norrifen.request.GetAuthKeyRequest;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.request.LoginRequst;
import com.norrifen.request.RegisteReqest;
import com.norrifen.response.AuthkeyRespone;
import com.norrifen.response.LoginRespone;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.Constants;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.JsonTools;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MD5Utils;
import com.norrifen.utils.NetWorkUtil;
import com.norrifen.utils.StringTools;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity2 extends FrameActivity {
	private Context context;
	private EditText username, password;
	private TextView findpassword;// 忘记密码
	private TextView loginBt;// 登录
	private TextView registz_bt;// 注册
	private ImageView iv_zhang_hao_she_zhi_title_back;// 返回按钮
	private LoginRequst loginRequest;
	private LoginRequst loginRequestBg;
	/**
	 * Filled by filtrate() on each login click and read again in LoginCallback.updateUi to save
	 * the mobile and credentials, so they must be set before the request is sent.
	 */
	private String loginInputstr, passwordstr;
	
	private TextView login_bt1;// 注册
	private EditText login_username1;// 手机号
	private ImageView iv_zhu_ce_back;// 返回按钮
	private EditText et_yan_zheng_ma, password1;// 验证码
	private TextView tv_zhu_ce_protocol;// 注册 用户和协议
	private CheckBox chx_show;
	private RegisteReqest registrquestZhuCe = null;
	private GetAuthKeyRequest registrquest = null;
	private String userMobile;
	private TextView tv_qu_deng_lu;// 取登录
	private TextView reSend;// 获取验证码
	/**
	 * Latest code returned by the auth-key request; reset to "" whenever the user leaves the
	 * registration panel, so only codes kept in the stored history can still match after that.
	 */
	private String currentValidate;// 保存验证码
	private Timer resend_timer = null;
	/**
	 * Seconds left in the resend countdown; decremented on the Timer thread and restored to 60 by
	 * resetTimer().
	 */
	private int totallong = 60;
	/**
	 * Read once from the launch intent (default 1); later panel switches do not change it, so
	 * onResume and onPause report the page that was shown at start.
	 */
	private int type = 1; //1登陆  0注册

	private RelativeLayout relayout_deng_lu;// 登陆布局
	private RelativeLayout relayout_zhu_ce;// 注册布局
	
	/** 注册成功发送的广播 **/
	public static final String REGISTER_SUCCESS_INTENT = "com.norrifen.xty.registerok";

	/**
	 * Always true here, so a successful registration always stores the new user's details and
	 * returns to the login panel.
	 */
	boolean LOGIN_AFTER_REG = true;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CustomApplication.getInstance().addActivity(this);//添加进管理器中
		setContentView(R.layout.layout_login_activity);
		initVariables();
		initViews();
		initListeners();
		bindData();
	}

	private void initVariables() {
		context = this;
		loginRequest = new LoginRequst();
		loginRequestBg = new LoginRequst();
		registrquest = new GetAuthKeyRequest();
		currentValidate = "";
		registrquestZhuCe = new RegisteReqest();
		// A missing extra gives 1, so the login layout is the default.
		type = getIntent().getIntExtra("type", 1);
	}

	private void initViews() {
		relayout_deng_lu = (RelativeLayout) findViewById(R.id.relayout_deng_lu);
		registz_bt = (TextView) findViewById(R.id.registz_bt);
		
		// On first entry the register link is hidden, while the back arrow below is shown; the two
		// visibilities are always the inverse of each other.
		if(LxPreferenceCenter.getInstance().getIsFirstIntoAPP(this)){
			registz_bt.setVisibility(View.INVISIBLE);
		}else{
			registz_bt.setVisibility(View.VISIBLE);
		}
		username = (EditText) findViewById(R.id.login_username);
		password = (EditText) findViewById(R.id.password);
		loginBt = (TextView) findViewById(R.id.login_bt);
		iv_zhang_hao_she_zhi_title_back = (ImageView) findViewById(R.id.iv_zhang_hao_she_zhi_title_back);
		
		if(LxPreferenceCenter.getInstance().getIsFirstIntoAPP(this)){
			iv_zhang_hao_she_zhi_title_back.setVisibility(View.VISIBLE);
		}else{
			iv_zhang_hao_she_zhi_title_back.setVisibility(View.INVISIBLE);
		}
		
		

		findpassword = (TextView) findViewById(R.id.findpassword);

		relayout_zhu_ce = (RelativeLayout) findViewById(R.id.relayout_zhu_ce);
		tv_qu_deng_lu = (TextView) findViewById(R.id.tv_qu_deng_lu);
		login_username1 = (EditText) findViewById(R.id.login_username1);
		reSend = (TextView) findViewById(R.id.tv_huo_qu_yan_zheng_ma);
		login_bt1 = (TextView) findViewById(R.id.login_bt1);
		et_yan_zheng_ma = (EditText) findViewById(R.id.et_yan_zheng_ma);
		password1 = (EditText) findViewById(R.id.password1);
		chx_show = (CheckBox) findViewById(R.id.chx_show);
		tv_zhu_ce_protocol = (TextView) findViewById(R.id.tv_zhu_ce_protocol);
		iv_zhu_ce_back = (ImageView) findViewById(R.id.iv_zhu_ce_back);

		// Only 0 opens the registration layout; any other value shows login.
		if (type == 0) {
			relayout_deng_lu.setVisibility(View.GONE);
			relayout_zhu_ce.setVisibility(View.VISIBLE);
		} else {
			relayout_deng_lu.setVisibility(View.VISIBLE);
			relayout_zhu_ce.setVisibility(View.GONE);
		}

	}

	private void initListeners() {
		// Each view gets its own listener instance, but every instance dispatches on the view id
		// in one shared switch.
		relayout_deng_lu.setOnClickListener(new CustomOnClickListener());
		registz_bt.setOnClickListener(new CustomOnClickListener());
		loginBt.setOnClickListener(new CustomOnClickListener());
		findpassword.setOnClickListener(new CustomOnClickListener());
		iv_zhang_hao_she_zhi_title_back.setOnClickListener(new CustomOnClickListener());
		relayout_zhu_ce.setOnClickListener(new CustomOnClickListener());
		tv_qu_deng_lu.setOnClickListener(new CustomOnClickListener());
		reSend.setOnClickListener(new CustomOnClickListener());
		login_bt1.setOnClickListener(new CustomOnClickListener());
		tv_zhu_ce_protocol.setOnClickListener(new CustomOnClickListener());
		iv_zhu_ce_back.setOnClickListener(new CustomOnClickListener());
	}

	private void bindData() {

	}


	private class CustomOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_bt:
				// filtrate() also stores the typed values in loginInputstr and passwordstr, which
				// the lines below and the login callback depend on.
				if (filtrate()) {// 过滤输入框的信息
					hideSoftInput(username);
					hideSoftInput(password);
					// 发送登录请求
					loginRequest.logininput = loginInputstr;
					// Only the MD5 of the password goes into the request; the plain text stays in
					// passwordstr for saveUserNameAndPwd after success.
					loginRequest.password = MD5Utils.getMD5Str(passwordstr);
					loginRequest.phoneType = CommonTools.getMobileInfo();
					loginRequest.imei = CommonTools.getIMEI(getApplicationContext());
					getLogin();
				}
				break;

			case R.id.registz_bt:// 跳转到注册界面
				// Fields are cleared so values from an earlier attempt do not carry into a new
				// registration.
				relayout_deng_lu.setVisibility(View.GONE);
				relayout_zhu_ce.setVisibility(View.VISIBLE);
				login_username1.setText("");
				et_yan_zheng_ma.setText("");
				password1.setText("");
				break;

			case R.id.findpassword:// 忘记密码
				Intent intent = new Intent(LoginActivity2.this, WangJiMiMa.class);
				startActivity(intent);
				break;

			case R.id.iv_zhang_hao_she_zhi_title_back:
				finish();
				break;

			case R.id.tv_qu_deng_lu:// 取登录
				currentValidate = "";
				relayout_deng_lu.setVisibility(View.VISIBLE);
				relayout_zhu_ce.setVisibility(View.GONE);

				username.setText("");
				password.setText("");
				break;
			// On first entry there is no login panel to return to from here, so the activity
			// closes; otherwise it switches back to login with empty fields.
			case R.id.iv_zhu_ce_back://注册返回按钮
				if(LxPreferenceCenter.getInstance().getIsFirstIntoAPP(LoginActivity2.this)){
					LoginActivity2.this.finish();
				}else{
					currentValidate = "";
					relayout_deng_lu.setVisibility(View.VISIBLE);
					relayout_zhu_ce.setVisibility(View.GONE);
					
					username.setText("");
					password.setText("");
				}
				break;
			case R.id.tv_huo_qu_yan_zheng_ma:// 获取验证码
				// userMobile is stored here and reused by getAuthkeyCallback as the key for the
				// saved code history, so a code is filed under the number typed at request time.
				userMobile = login_username1.getText().toString();
				if (StringTools.isNullOrEmpty(userMobile)) {
					showToast(R.string.login_input_error);
				} else {
					boolean mobileOk = StringTools.isValidNumber(userMobile);
					if (mobileOk) {
						registrquest.mobile = userMobile;
						getAuthKey();
					} else {
						showToast(getString(R.string.phone_number_invalid));
					}
				}
				break;
			case R.id.tv_zhu_ce_protocol:
				Intent intentYongHuXieYi = new Intent(LoginActivity2.this, ActivityYinDaoYeUserProtocol.class);
				// Passes the current agreement state to the protocol screen; onActivityResult
				// copies the returned state back into chx_show.
				intentYongHuXieYi.putExtra("checkbox", chx_show.isChecked());
				startActivityForResult(intentYongHuXieYi, 0);
				break;
			case R.id.login_bt1:// 注册提交按钮
				
				// Checks run in a fixed order (agreement, mobile empty, mobile format, code empty,
				// password empty, password under 6 characters) and stop at the first failure with
				// its own toast.
				if(!chx_show.isChecked()){
					showToast("请先同意示例用户协议再注册");
					return;
				}
				userMobile = login_username1.getText().toString();
				if (StringTools.isNullOrEmpty(userMobile)) {
					showToast(R.string.login_input_error);
					return;
				} else {
					boolean mobileOk = StringTools.isValidNumber(userMobile);
					if (!mobileOk) {
						showToast(getString(R.string.phone_number_invalid));
						return;
					}
				}

				String yanZhengMa = et_yan_zheng_ma.getText().toString();
				if (StringTools.isNullOrEmpty(yanZhengMa)) {
					showToast("验证码不能为空");
					return;
				}

				String passrword = password1.getText().toString();

				if (StringTools.isNullOrEmpty(passrword)) {
					showToast("密码不能为空");
					return;
				} else {
					if (passrword.length() < 6) {
						showToast(getString(R.string.password_format_err));
						return;
					}
				}
				hideSoftInput(login_username1);
				hideSoftInput(et_yan_zheng_ma);
				hideSoftInput(password1);
				// Runs after the keyboard is hidden; it accepts the code if it matches any stored
				// code for userMobile or the latest currentValidate.
				boolean codeOk = filtrate2(yanZhengMa);
				if (codeOk) {
					registrquestZhuCe.validKey = yanZhengMa;
					registrquestZhuCe.mobile = userMobile;
					registrquestZhuCe.password = MD5Utils.getMD5Str(password1.getText().toString());
					// isBHUser is 1 when Constants.beida is set and 0 otherwise.
					if(Constants.beida)
						registrquestZhuCe.isBHUser = 1;
					else
						registrquestZhuCe.isBHUser = 0;

					getLoginZhuCe();
				}

				// The analytics event is logged whenever the field checks above pass, whether or
				// not filtrate2 accepted the code.
				MobclickAgent.onEvent(LoginActivity2.this, "UserAccount_Create");

				break;

			default:
				break;
			}
		}
	}

	/**
	 * 过滤登录信息
	 */
	private boolean filtrate() {
		// Returns true only if the mobile is non-empty, the password is non-empty and the mobile
		// passes isValidNumber; each failure shows its own toast and the first failing check
		// decides which one.
		boolean b = false;
		loginInputstr = username.getText().toString();
		passwordstr = password.getText().toString();
		if (StringTools.isNullOrEmpty(loginInputstr)) {
			showToast(R.string.login_input_error);
		} else if (StringTools.isNullOrEmpty(passwordstr)) {
			showToast(R.string.login_password_error);
		} else {
			if (!StringTools.isValidNumber(loginInputstr)) {
				showToast(getString(R.string.phone_number_invalid));
			} else {
				b = true;
			}
		}
		return b;
	}

	/**
	 * 登录请求
	 */
	private void getLogin() {
		// The button is disabled before the request goes out and re-enabled by both callback
		// paths, which blocks a second login while one is pending.
		if (CommonTools.checkNetWorkStatus(getApplicationContext())) {
			loginBt.setEnabled(false);
			new HttpLoadDataTask(context, new LoginCallback(false), true).execute(new ICallBackRequst[]{loginRequest});
		} else {
			showToast(R.string.no_network_please_check);
		}
	}

	/**
	 * 获取验证码
	 */
	private void getAuthKey(){
		if(NetWorkUtil.checkNetAvailable(this)){
			// Unlike getLogin, the availability check here uses NetWorkUtil and the toast uses a
			// different string.
			new HttpLoadDataTask(context, new getAuthkeyCallback(), true).execute(new ICallBackRequst[]{registrquest});
		}else{
			Toast.makeText(this, getResources().getString(R.string.network_not_connected), Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * 登录结果回调接口
	 */
	private class LoginCallback implements IUpdateData {
		boolean isBackground = false;

		LoginCallback(boolean background) {
			this.isBackground = background;
		}

		/**
		 * Called with the raw server response; it is parsed with LoginRespone, and every later
		 * step reads the fields of that parsed object.
		 */
		public void updateUi(Object response) {
			
			BootBroadcast cast = new BootBroadcast();
	    	cast.startBroadCast(context);

			loginBt.setEnabled(true);
			LoginRespone loginrespone = new LoginRespone();
			loginrespone.paseRespones(response.toString());

			// When a different user logs in, the previous user's cached results are cleared before
			// the new id is saved below.
			if (!loginrespone.userid.equals(LxPreferenceCenter.getInstance().getUserId(context))) {
				LxPreferenceCenter.getInstance().clearLastResult(context);
			}

			// Server time and phone time are saved together from the same response, so both values
			// refer to the same moment.
			LxPreferenceCenter.getInstance().saveServerTime(context, Long.valueOf(loginrespone.serverTime));
			LxPreferenceCenter.getInstance().savePhoneTime(context, System.currentTimeMillis());

			UserInfor.assionid = loginrespone.assionid;
			UserInfor.userid = loginrespone.userid;
			UserInfor.username = loginrespone.username;
			UserInfor.role = loginrespone.role;
			UserInfor.imgUrl = loginrespone.imageUrl;
			UserInfor.deviceid = loginrespone.deviceid;
			UserInfor.showGuide = loginrespone.showGuide;
			Logger.log("UserInfor.userid---"+new UserInfor().toString());

			LxPreferenceCenter.getInstance().saveUserId(context, loginrespone.userid);
			LxPreferenceCenter.getInstance().saveUserName(context, loginrespone.username);
			LxPreferenceCenter.getInstance().saveUserAssion(context, loginrespone.assionid);
			LxPreferenceCenter.getInstance().saveDeviceID(context, loginrespone.deviceid);
			LxPreferenceCenter.getInstance().saveUserRole(context, loginrespone.role);
			LxPreferenceCenter.getInstance().saveUserImage(context, loginrespone.imageUrl);
			LxPreferenceCenter.getInstance().saveLoginTime(context, 1);
			LxPreferenceCenter.getInstance().saveShowGuide(context, loginrespone.showGuide);
			if(loginInputstr != null && !"".equals(loginInputstr))
				LxPreferenceCenter.getInstance().saveUserMobile(context, loginInputstr);
			
			// Marks the first-entry flag false, so on the next launch initViews shows the register
			// link and hides the back arrow.
			LxPreferenceCenter.getInstance().saveIsFirstIntoAPP(getApplicationContext(), false);//登录后改变状态
			LxPreferenceCenter.getInstance().saveUserNameAndPwd(getApplicationContext(),
					loginInputstr, passwordstr, loginrespone.assionid);
			LxPreferenceCenter.getInstance().saveIsExitApp(getApplicationContext(), false);//登录后修改退出app的状态
			
			Intent intent = new Intent(context, MainTabActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP reuses an existing MainTabActivity if it is already in the
			// stack; exit() is called only after the start is requested.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("needUpdate", 1);
			startActivity(intent);
			showToast(getString(R.string.login_success));
			CustomApplication.getInstance().exit();
		}

		public void handleErrorData(String info) {
			loginBt.setEnabled(true);
			try {
				JSONObject joj = new JSONObject(info);
				// The "error" code picks the message, for example 6 gives the wrong-password text;
				// unlisted codes show "未知错误1" and text that is not JSON shows "未知错误2".
				int iResultValue = JsonTools.getInt(joj, "error");
				switch (iResultValue) {
				case 0:
					showToast(R.string.no_network_please_check);
					break;
				case 5:
					showToast(getString(R.string.login_err_not_register));
					break;
				case 6:
					showToast(getString(R.string.login_password_wrong));
					break;
					//医生不允许登录用户的客户端
				case 7:
					showToast(getString(R.string.doctor_noallow_login_user));
					break;
				case 8:
					showToast(getString(R.string.user_noallow_login_doctor));
					break;
				default:
					showToast("未知错误1");
					break;

				}
			} catch (JSONException e) {
				e.printStackTrace();
				showToast("未知错误2");
			}
		}
	}

	/**
	 * 验证码回调
	 */
	private class getAuthkeyCallback implements IUpdateData {
		/**
		 * Set when the server says the mobile is already registered (error 4); handleErrorData on
		 * this instance then skips its toast so the user sees only one message.
		 */
		boolean isRegistered = false;
		@Override
		public void updateUi(Object response) {
			AuthkeyRespone authkeyRespone = new AuthkeyRespone();
			authkeyRespone.paseRespones(response.toString());

			// A failure with an unlisted error code shows nothing here.
			if (!authkeyRespone.success) {
				switch (authkeyRespone.error) {
				case 4://手机号已经注册
					isRegistered = true;
					showToast(getString(R.string.mobile_already_registered));
					break;
				case 10://当天短信发送次数达到上限
					showToast(getString(R.string.message_send_too_many));
					break;
				case 11:
					showToast(getString(R.string.message_fail_again));
					break;

				default:
					break;
				}
			}else if (authkeyRespone.success && authkeyRespone.error == 0){
				resetTimer();
				// Loads this mobile's code list from preferences, appends the new code and writes
				// it back; for example, after two requests the list holds both codes, so either
				// one passes filtrate2.
				ArrayList<String> codes = CommonTools.getValidateCodesForArray(
						LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_register"));
				if (codes != null) {
					codes.add(authkeyRespone.validateCode);
					LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, "validate_register", 
							CommonTools.getValidateCodesForString(codes));
				}
				// Set even when the history list is null, so the newest code still matches through
				// currentValidate.
				currentValidate = authkeyRespone.validateCode;
			}
		}
		@Override
		public void handleErrorData(String info) {
			if(! isRegistered)
				showToast(info);
		}
	}

	/**
	 * 重置计时器
	 */
	private void resetTimer() {
		// Cancelling the old timer first keeps two countdowns from posting to the handler when
		// codes are requested twice.
		if (resend_timer != null) {
			resend_timer.cancel();
			resend_timer = null;
		}
		totallong = 60;
		resend_timer = new Timer();
		// Runs at once and then every second on the Timer thread; updates go through the handler
		// so the view is changed only on the thread that owns it.
		resend_timer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (totallong > 0) {
					Bundle data = new Bundle();
					// Posts the value before decrementing: the first tick shows 60 and the
					// sixtieth shows 1; on the next tick totallong is 0 and 0x2 is sent.
					data.putInt("totallong", totallong--);
					Message msg = new Message();
					msg.what = 0x1;
					msg.setData(data);
					handler.sendMessage(msg);
				} else {
					Message msg1 = new Message();
					msg1.what = 0x2;
					handler.sendMessage(msg1);
				}
			}
		}, 0, 1000);
	}

	/**
	 * Created with no Looper argument during field initialisation, so it binds to the thread that
	 * builds the activity and handles the timer messages there.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0x1:
				// Keeps the resend button unclickable while the countdown runs.
				reSend.setClickable(false);
				reSend.setText(msg.getData().getInt("totallong") + getString(R.string.get_verification));
				break;
			case 0x2:
				// 0x2 cancels the timer, because the task keeps posting 0x2 every second until it
				// is stopped.
				if (resend_timer != null) {
					resend_timer.cancel();
					resend_timer = null;
				}
				reSend.setText(getString(R.string.request_verification));
				reSend.setClickable(true);
				break;
			}
		}
	};

	/**
	 * 过滤验证码
	 */
	public boolean filtrate2(String userValidateCode) {// 过滤注册的输入信息
		boolean codeOk = false;

		// 检测验证码是否有效
		if (StringTools.isNullOrEmpty(userValidateCode)) {
			showToast(getString(R.string.enter_correct_verification));
		} else {
			// 验证码不在历史记录中，并且与接口返回的validcode 不相等则提示
			if(!(isContainsValidate(userValidateCode) || userValidateCode.equals(currentValidate))){
				showToast(getString(R.string.enter_correct_verification));
			}else{
				codeOk = true;
			}

		}

		return codeOk;
	}
	
	//将历史请求验证码保存下来，看看校验有没有命中
	private boolean isContainsValidate(String currentCode){
		boolean ret = false;
		// Looks up the list under the current userMobile, so a code requested for one number does
		// not validate a different number.
		ArrayList<String> codes = CommonTools.getValidateCodesForArray(
				LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, "validate_register"));
		if (codes != null && codes.size() > 0) {
			for (int i = 0; i < codes.size(); i++) {
				if(codes.get(i).equals(currentCode)){
					return true;
				}
			}
		}
		return ret;
	}


	private void getLoginZhuCe() {
		// Unlike getLogin, no network check runs before this request.
		new HttpLoadDataTask(context, new LoginCallbackZhuCe(), false).execute(new ICallBackRequst[]{registrquestZhuCe});
	}

	private class LoginCallbackZhuCe implements IUpdateData {

		@Override
		public void updateUi(Object response) {
			LoginRespone loginrespone = new LoginRespone();
			loginrespone.paseRespones(response.toString());
			// When success is false, nothing is shown from this method.
			if(loginrespone.success){
				/** 如果用户变了则清除历史数据 */
				if (!loginrespone.userid.equals(LxPreferenceCenter.getInstance().getUserId(context))) {
					LxPreferenceCenter.getInstance().clearLastResult(context);
				}

				// Stores the same user fields as login except server time and guide state, but
				// does not open the main screen; the user is sent back to the login panel instead.
				if(LOGIN_AFTER_REG){
					UserInfor.assionid = loginrespone.assionid;
					UserInfor.userid = loginrespone.userid;
					UserInfor.username = loginrespone.username;
					UserInfor.role = loginrespone.role;
					UserInfor.imgUrl = loginrespone.imageUrl;
					UserInfor.deviceid = loginrespone.deviceid;

					/** 保存用户信息到本地  */
					LxPreferenceCenter.getInstance().saveUserName(context, loginrespone.username);
					LxPreferenceCenter.getInstance().saveUserId(context, loginrespone.userid);
					LxPreferenceCenter.getInstance().saveUserAssion(context, loginrespone.assionid);
					LxPreferenceCenter.getInstance().saveUserRole(context, loginrespone.role);
					LxPreferenceCenter.getInstance().saveUserImage(context, loginrespone.imageUrl);
					LxPreferenceCenter.getInstance().saveDeviceID(context, loginrespone.deviceid);
					LxPreferenceCenter.getInstance().saveLoginTime(context, 1);

					LxPreferenceCenter.getInstance().saveUserMobile(context,userMobile);

					// Also writes the mobile and the MD5 of the password into the separate
					// "user_info" preferences file.
					writeSharedPreferences(userMobile,password1.getText().toString());
					sendRegisterSuccess();

					relayout_deng_lu.setVisibility(View.VISIBLE);
					relayout_zhu_ce.setVisibility(View.GONE);
					// Prefills the login mobile with the registered number; the password field is
					// not filled.
					username.setText(login_username1.getText().toString());
					showToast(getString(R.string.register_success));
				}
			}
		}

		@Override
		public void handleErrorData(String info) {
			showToast(info);
		}
	}

	/**
	 * 发送注册成功的广播
	 */
	private void sendRegisterSuccess(){
		Intent intent = new Intent(REGISTER_SUCCESS_INTENT);
		// Broadcast with REGISTER_SUCCESS_INTENT as its action and no extras.
		sendBroadcast(intent);
	}

	/**
	 * 插入用户本地登录信息
	 * @param strName
	 * @param strPassword
	 */
	void writeSharedPreferences(String strName,String strPassword) {

		//步骤1：获取输入值
		String name=strName;
		String password=strPassword;
		//步骤2-1：创建一个SharedPreferences.Editor接口对象，user_info表示要写入的XML文件名，私有模式
		SharedPreferences.Editor user =getSharedPreferences("user_info", Context.MODE_PRIVATE).edit();
		//步骤2-2：将获取过来的值放入文件
		user.putString("moble", name);
		// The password is hashed here, so callers pass the plain text.
		String strMd5Password = MD5Utils.getMD5Str(password);
		user.putString("password", strMd5Password);
		//步骤3：提交
		user.commit();
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the protocol screen; only result code 1 carries "checkboxback", and if
		// that extra is missing the box is unchecked.
		if(requestCode==0&&1 == resultCode){//请求码是0，回传码是1时，是复选框：选择了现在、不选择现在
			boolean bools=data.getBooleanExtra("checkboxback",false);//接收布尔值
			chx_show.setChecked(bools);
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The page name follows type as read at launch, and onPause ends the same name that
		// onResume started.
		if(type == 1){
			MobclickAgent.onPageStart("P_UserLogin");
		}else{
			MobclickAgent.onPageStart("P_Register");
		}
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if(type == 1){
			MobclickAgent.onPageEnd("P_UserLogin");
		}else{
			MobclickAgent.onPageEnd("P_Register");
		}
		MobclickAgent.onPause(this);
	}
}
