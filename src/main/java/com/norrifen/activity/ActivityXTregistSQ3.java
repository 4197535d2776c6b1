/*
 * Finishes the last registration step, or a password reset, for the phone number passed in by the
 * previous screen. onCreate builds the views and reads the mode from the intent extras, then a
 * click on the submit button validates the password through filtrate and sends either a reset
 * request or a registration request through HttpLoadDataTask. A successful registration is
 * followed by a second login request with the same phone and password, whose callback stores the
 * returned user fields in UserInfor and LxPreferenceCenter, broadcasts REGISTER_SUCCESS_INTENT and
 * closes the screen. The callbacks read fields that onClick fills in, so those must be set before
 * the requests are sent.
 */
package com.norrifen.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.activity.base.FrameActivity;
import com.norrifen.entities.UserInfor;
import com.norrifen.request.FindPassword2Request;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.request.LoginRequst;
import com.norrifen.request.RegisteReqest;
import com.norrifen.response.LoginRespone;
import com.norrifen.utils.CommonTools;
import com.norrifen.utils.Constants;
import com.norrifen.utils.HttpLoadDataTask;
import com.norrifen.utils.Logger;
import com.norrifen.utils.LxPreferenceCenter;
import com.norrifen.utils.MD5Utils;
import com.norrifen.utils.StringTools;

import java.util.ArrayList;

import org.json.JSONObject;

public class ActivityXTregistSQ3 extends FrameActivity implements View.OnClickListener {
	
	/**
	 * Action of the broadcast sent by sendRegisterSuccess once registration ends in a stored
	 * login, so other components can listen for it.
	 */
	public static final String REGISTER_SUCCESS_INTENT = "com.norrifen.xty.registerok";
	
    /**
     * Raw password text, set by filtrate on each click and later hashed for the requests and for
     * writeSharedPreferences.
     */
    private String userpassword;
    private String userMobile; //用户手机号
    private String userValidateCode; //用户的验证码
    private String userName; //用户名字
    private View kefu_layout;
    private EditText userpassword_et;
    private EditText userName_et;
    private Button regist_Bt = null;
    private Context context;
	private RegisteReqest registrquestZhuCe = null;
	private FindPassword2Request mFindpasswordRequest = null;
    /**
     * Mode flags taken from the register_from extra; at most one of them is true, and with both
     * false the screen registers a new user.
     */
    private boolean mIsFindPassWord = false;
    private boolean mIsChangeBindPhone = false;
    private String comeFrom = "";
    
    /**
     * With its initial value true, a successful registration is followed by a separate login
     * request instead of storing the registration reply directly.
     */
    boolean LOGIN_AFTER_REG=true;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}

	public void initData() {
		registrquestZhuCe = new RegisteReqest();
		mFindpasswordRequest = new FindPassword2Request();
        context = this;
	}

	public void initView() {
		setContentView(R.layout.activity_regist3);
		userName_et = (EditText) findViewById(R.id.regist_username_et);
		userpassword_et = (EditText) findViewById(R.id.regist_password_et);
		regist_Bt = (Button) findViewById(R.id.login_bt);
		LinearLayout userName_ly = (LinearLayout) findViewById(R.id.regist_username_et_ly);
		regist_Bt.setOnClickListener(this);
		
        Bundle extras = getIntent().getExtras();
        
        // A register_from value of "changebindphone" selects the rebind mode and "password" the
        // reset mode; any other value, or a missing extra, keeps registration mode.
        if (extras != null) {
        	userMobile = extras.getString("phone_number");
        	comeFrom = extras.getString("register_from");
        	if("changebindphone".equals(comeFrom))//老用户修改绑定手机号登录绑定
        		mIsChangeBindPhone = true;
        	else if("password".equals(comeFrom))//找回密码
        		mIsFindPassWord = true;
        }
        
        // Reset mode hides the name row because the reset request is filled only from the phone,
        // the code and the new password.
        if(mIsFindPassWord){
        	userValidateCode  = extras.getString("validate_code");
        	userName_ly.setVisibility(View.GONE);
        }else if(mIsChangeBindPhone){//老用户修改绑定手机号登录绑定
        	
        }else{
        	userValidateCode = extras.getString("validate_code");
        }

        mCleanButton = (Button) findViewById(R.id.button_clear);
		userpassword_et.addTextChangedListener(mTextWatcher);
		// Clearing refocuses the password field and reopens the keyboard so the user can type
		// again at once; setText("") also fires mTextWatcher, which hides this button.
		mCleanButton.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			userpassword_et.requestFocus();
    			openSoftInput(userpassword_et);
    			userpassword_et.setText("");
    		}
    	});
        
        mCleanButton2 = (Button) findViewById(R.id.button_clear2);
    	userName_et.addTextChangedListener(mTextWatcher2);
    	mCleanButton2.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View v) {
    			userName_et.setText("");
    		}
    	});
	}

	@Override
	public void onClick(View v) {

		if (v == kefu_layout) {
			CommonTools.dial("4000000000",this);
			return;
		}

		// filtrate also stores the password text in userpassword, which both branches below read.
		if (filtrate()) {
			//点完立即提交隐藏软键盘
				hideSoftInput(userName_et);
				hideSoftInput(userpassword_et);

			if(mIsFindPassWord){
				mFindpasswordRequest.mobileNmb = userMobile;
				mFindpasswordRequest.validkey = userValidateCode;
				// Only the MD5 hash of the password is put into the request.
				mFindpasswordRequest.newPassword = MD5Utils.getMD5Str(userpassword);
				getFindPassword();
			}else if(mIsChangeBindPhone){//老用户修改绑定手机号登录绑定
			}else{
				// The code is copied only when it is non-blank after trimming; otherwise validKey
				// keeps whatever the request already held.
				if(!StringTools.isNullOrEmpty(StringTools.toTrim(userValidateCode)))
					registrquestZhuCe.validKey = userValidateCode;
				
				// The name is trimmed before checking, so " a " becomes "a" with length 1 and is
				// rejected with enter_right_name.
				userName = userName_et.getText().toString().trim();
				if(StringTools.isNullOrEmpty(userName)){
					showToast(R.string.no_empty_username);
				}else if(userName.length()<2){
					showToast(R.string.enter_right_name);
				}else{	
					registrquestZhuCe.logininput = userName;
					registrquestZhuCe.mobile = userMobile;
					registrquestZhuCe.password = MD5Utils.getMD5Str(userpassword);
					// isBHUser is 1 when Constants.beida is set and 0 otherwise.
					if(Constants.beida){
						registrquestZhuCe.isBHUser = 1;
					}else{
						registrquestZhuCe.isBHUser = 0;
					}
					getLoginZhuCe();
				}
			}
		}
	}

	/**
	 * Returns true only for a non-empty password of at least six characters; "12345" fails the
	 * length check and shows password_format_err, and each failure shows its own toast.
	 */
	public boolean filtrate() {
		boolean result = false;
		userpassword = userpassword_et.getText().toString();
		if (StringTools.isNullOrEmpty(userpassword)) {
			showToast(getString(R.string.register_password_error));
		} else if (userpassword.length() < 6) {
			showToast(getString(R.string.password_format_err));
		} else {
			result = true;
		}

		return result;
	}
	
	/**
	 * 请求登录注册数据
	 */
	private void getLoginZhuCe() {
		// Runs the registration request through HttpLoadDataTask; the reply arrives in
		// LoginCallbackZhuCe.
		HttpLoadDataTask loginTask = new HttpLoadDataTask(context, new LoginCallbackZhuCe(), false);
		loginTask.execute(new ICallBackRequst[]{registrquestZhuCe});
	}
	
	private void getFindPassword() {
		// Sends the reset request; ResetPasswordCallback handles the reply.
		HttpLoadDataTask updatepasswordTask = new HttpLoadDataTask(context, new ResetPasswordCallback(), false);
		updatepasswordTask.execute(new ICallBackRequst[]{mFindpasswordRequest});
	}
	
	/**
	 * 注册或登录API回调
	 */
	private class LoginCallbackZhuCe implements IUpdateData{

		@Override
		public void updateUi(Object response) {
			
			// LoginRespone parses the raw reply text into success, userid and the other fields
			// read below.
			LoginRespone  loginrespone = new LoginRespone();
			loginrespone.paseRespones(response.toString());
			if (loginrespone.success) {
				//如果新注册的user id与上次登录的不同，则删除上次登录的结果
				if(!loginrespone.userid.equals(LxPreferenceCenter.getInstance().getUserId(context))){
					LxPreferenceCenter.getInstance().clearLastResult(context);
				}
				
				if(!LOGIN_AFTER_REG){//忽略登录结果
					 UserInfor.assionid = loginrespone.assionid;
					 UserInfor.userid = loginrespone.userid;
					 UserInfor.username = loginrespone.username;
					 UserInfor.role = loginrespone.role;
					 UserInfor.imgUrl = loginrespone.imageUrl;
					 UserInfor.deviceid = loginrespone.deviceid;
					 
					 LxPreferenceCenter.getInstance().saveUserName(context, loginrespone.username);
					 LxPreferenceCenter.getInstance().saveUserId(context, loginrespone.userid);
					 LxPreferenceCenter.getInstance().saveUserAssion(context, loginrespone.assionid);
					 LxPreferenceCenter.getInstance().saveUserRole(context, loginrespone.role);
					 LxPreferenceCenter.getInstance().saveUserImage(context, loginrespone.imageUrl);
					 LxPreferenceCenter.getInstance().saveDeviceID(context, loginrespone.deviceid);
					 LxPreferenceCenter.getInstance().saveLoginTime(context, 1);
					 LxPreferenceCenter.getInstance().saveUserMobile(context, userMobile);
					 
					 // Stores the phone and the MD5 of the plain password under user_info.
					 writeSharedPreferences(userMobile, userpassword);
					 
					 sendRegisterSuccess();
					 
					 backCurrentActivity(ActivityXTregistSQ3.this);
				     showToast(getString(R.string.register_success));
				}else{
					// The follow-up login uses the phone number as login input, not the user name,
					// together with the device model and IMEI.
					loginRequest = new LoginRequst();
					loginRequest.logininput = userMobile;
					loginRequest.password = MD5Utils.getMD5Str(userpassword);
					loginRequest.phoneType = CommonTools.getMobileInfo();
					loginRequest.imei = CommonTools.getIMEI(context);
					
					LoginAgain();
				}
			}
		}
		@Override
		public void handleErrorData(String info) {
	        showToast(info);
		}
	}
	
	private class ResetPasswordCallback implements IUpdateData{

		@Override
		public void updateUi(Object response) {
			JSONObject jsonObject = null;
	        try {
	            jsonObject = new JSONObject(response.toString());
	            // Replies without a success key, with success false, or that fail to parse leave
	            // the screen open and show nothing.
	            if(jsonObject.has("success")){
	            	boolean success = jsonObject.getBoolean("success");
	            	if(success){
	            		showToast(getString(R.string.reset_pass_success));
	            		backCurrentActivity(ActivityXTregistSQ3.this);
	            		// Removes the code just used from the stored reset codes for this phone.
	            		deleteUserdCode("validate_findpassword");
	            	}
	            }
	        } catch (Exception e) {
	        }
		}

		@Override
		public void handleErrorData(String info) {
			showToast(info);
		}
		
	}
	
	/**
	 * The password argument is hashed here, so callers pass the plain text.
	 */
	void writeSharedPreferences(String strName,String strPassword) {
		SharedPreferences sharedPreferences= getSharedPreferences("user_info", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor=sharedPreferences.edit();//获取编辑器
		editor.putString("moble",strName);
		editor.putString("password",MD5Utils.getMD5Str(strPassword));
		editor.commit();//提交修改
	}

	private LoginRequst     loginRequest;
	 private void  LoginAgain() {
		 
		    HttpLoadDataTask loginTask = new HttpLoadDataTask(context, new LoginAgainCallback(), false);
			loginTask.execute(new ICallBackRequst[]{loginRequest});
	    }
	 
	    /**
		 * 登录注册API回调
		 */
		private class LoginAgainCallback implements IUpdateData{

			@Override
			public void updateUi(Object response) {
				LoginRespone  loginrespone = new LoginRespone();
				loginrespone.paseRespones(response.toString());
				
				if (loginrespone.success) {
					// Drops the stored registration codes for this phone once the login succeeds.
					LxPreferenceCenter.getInstance().deleteValidateCodes(context, userMobile,"validate_register");
					//如果新注册的user id与上次登录的不同，则删除上次登录的结果
					if(!loginrespone.userid.equals(LxPreferenceCenter.getInstance().getUserId(context))){
						LxPreferenceCenter.getInstance().clearLastResult(context);
					}
					 UserInfor.assionid = loginrespone.assionid;
					 UserInfor.userid = loginrespone.userid;
					 UserInfor.username = loginrespone.username;
					 UserInfor.role = loginrespone.role;
					 UserInfor.imgUrl = loginrespone.imageUrl;
					 UserInfor.deviceid = loginrespone.deviceid;
					 Logger.log("UserInfor.userid---"+loginrespone.userid);
	            	 Logger.log("UserInfor.role---"+loginrespone.role);
	            	 Logger.log("UserInfor.imgUrl---"+UserInfor.imgUrl);
	            	 Logger.log("UserInfor.deviceid---"+UserInfor.deviceid);
					 
					  LxPreferenceCenter.getInstance().saveUserName(context, loginrespone.username);
					  LxPreferenceCenter.getInstance().saveUserId(context, loginrespone.userid);
					  LxPreferenceCenter.getInstance().saveUserAssion(context, loginrespone.assionid);

					  LxPreferenceCenter.getInstance().saveDeviceID(context, loginrespone.deviceid);
					  LxPreferenceCenter.getInstance().saveUserRole(context, loginrespone.role);
					  LxPreferenceCenter.getInstance().saveUserImage(context, loginrespone.imageUrl);
					  LxPreferenceCenter.getInstance().saveLoginTime(context, 1);
					  LxPreferenceCenter.getInstance().saveUserMobile(context, userMobile);
					  showToast(getString(R.string.register_success));
					  sendRegisterSuccess();
					  backCurrentActivity(ActivityXTregistSQ3.this);
				}
				
			}

			@Override
			public void handleErrorData(String info) {
						 // On a failed follow-up login a fixed assion value and a login time of 1
						 // are still stored, and the screen stays open.
						 LxPreferenceCenter.getInstance().saveUserAssion(context, "aaaaaaaaaaaaaaaaaaaaa");
						 LxPreferenceCenter.getInstance().saveLoginTime(context, 1);
						 showToast(info);
			}

		}
		
		private void sendRegisterSuccess() {
        	Intent intent = new Intent(REGISTER_SUCCESS_INTENT);
        	sendBroadcast(intent);
        }
		
		private Button mCleanButton = null;
		private Button mCleanButton2 = null;
		/**
		 * Field initializers run at construction, before onCreate, so both watchers exist when
		 * initView attaches them; each clear button shows only while its field has text, and
		 * INVISIBLE keeps its layout space.
		 */
		TextWatcher mTextWatcher = new TextWatcher() {
			  public void onTextChanged(CharSequence s, int start, int before, int count) {}
			  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			  public void afterTextChanged(Editable s) {
				  if(userpassword_et.getText().toString()!=null&&
						  !userpassword_et.getText().toString().equals("")){
					  mCleanButton.setVisibility(View.VISIBLE);
				  }else{
					  mCleanButton.setVisibility(View.INVISIBLE);
				  }
			  }
		};
		
		TextWatcher mTextWatcher2 = new TextWatcher() {
			  public void onTextChanged(CharSequence s, int start, int before, int count) {}
			  public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			  public void afterTextChanged(Editable s) {
				  if(userName_et.getText().toString()!=null&&
						  !userName_et.getText().toString().equals("")){
					  mCleanButton2.setVisibility(View.VISIBLE);
				  }else{
					  mCleanButton2.setVisibility(View.INVISIBLE);
				  }
			  }
		};
		
		/**
		 * 删除校验码，成功后调用
		 */
		private void deleteUserdCode(String validateType){
			// Loads the codes stored for this phone and type as a list, removes the first one
			// equal to userValidateCode and saves the rest; for ["111","222"] and code "222" the
			// saved list is ["111"]. The break stops the loop right after the list changes, and
			// with no match nothing is saved.
			String validateCodes =  LxPreferenceCenter.getInstance().getValidateCodes(context, userMobile, validateType);
			ArrayList<String> list = CommonTools.getValidateCodesForArray(validateCodes);
			for(int i=0;i<list.size();i++){
				String validate = list.get(i);
				if(validate.equals(userValidateCode)){
					list.remove(validate);
					validateCodes = CommonTools.getValidateCodesForString(list);
					LxPreferenceCenter.getInstance().saveValidateCodes(context, userMobile, validateType, validateCodes);
					break;
				}
			}
		}
}
