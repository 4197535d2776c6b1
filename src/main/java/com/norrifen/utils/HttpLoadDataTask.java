/*
 * Runs one server request per task off the UI thread and routes the JSON reply to an IUpdateData
 * callback. doInBackground chooses POST, with a form body built by getHttpPost, or GET, with a
 * query string built by getParams, and returns the raw body. onPostExecute dismisses the optional
 * spinner, parses the body and decides whether the callback gets updateUi or handleErrorData. When
 * the reply reports a lost session, a second task without a dialog logs in again with the stored
 * credentials, and LoginCallback or DeviceLoginCallback refreshes UserInfor and the preferences.
 */
package com.norrifen.utils;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AndroidRuntimeException;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.R;
import com.norrifen.entities.UserInfor;
import com.norrifen.net.task.HttpRequest;
import com.norrifen.request.DeviceLoginRequst;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.request.LoginRequst;
import com.norrifen.request.RequestBatchUploadResult;
import com.norrifen.request.UploadVideoFile;
import com.norrifen.request.UploadingPortraitRequest;
import com.norrifen.response.LoginRespone;

import java.io.UnsupportedEncodingException;
import java.lang.ref.SoftReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpLoadDataTask extends AsyncTask<ICallBackRequst, String, String>{
	private ICallBackRequst request;
	private IUpdateData callback;
	/**
	 * Static and public, so each new task replaces the dialog other code sees; this task itself
	 * reaches its dialog only through softReference.
	 */
	public static ProgressDialog mDialog;
	private Context mcontext;
	private boolean isShownDialog;
	private boolean isComplete;
	/**
	 * Holds the dialog softly, so the garbage collector may clear it; the guarded uses check get()
	 * for null first.
	 */
	private SoftReference<ProgressDialog> softReference;
	/**
	 * Set only when a lost session triggers a re-login; each becomes the request of the nested
	 * task.
	 */
	LoginRequst loginRequestBg=null;
	DeviceLoginRequst devLoginRequestBg=null;

	public HttpLoadDataTask(Context c, IUpdateData callback, boolean isShownDialog){
		mcontext = c;
		this.callback = callback;
		this.isShownDialog = isShownDialog;
		mDialog = new ProgressDialog(mcontext,R.style.CustomDialog);
		// The dialog is built even when isShownDialog is false, and its window is given the
		// system-level TYPE_SYSTEM_ALERT type before it is ever shown.
		mDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		softReference = new SoftReference<ProgressDialog>(mDialog);
	}
	
	/**
	 * Lets the user abort by cancelling the dialog; the isComplete check stops a late cancel from
	 * cancelling a task whose result was already handled.
	 */
	public class DialogCancleLisen implements DialogInterface.OnCancelListener{
		@Override
		public void onCancel(DialogInterface arg0) {
			if (!isCancelled() && !isComplete) { //当点击取消的时候，取消掉自己，
				arg0.cancel();
				// cancel(true) interrupts the worker thread and makes AsyncTask call onCancelled
				// instead of onPostExecute, so the callback gets neither updateUi nor
				// handleErrorData.
				HttpLoadDataTask.this.cancel(true);
			}
		}
	}
	
	@Override
	protected void onPreExecute() {
		// Reset here so a cancel from the dialog is honoured until onPostExecute sets it again.
		isComplete = false;
		if (isShownDialog) {
			if (!isComplete && !isCancelled() && softReference != null && softReference.get() != null) {
				softReference.get().setMessage(mcontext.getString(R.string.data_loading));
				softReference.get().setProgressStyle(ProgressDialog.STYLE_SPINNER);  
				softReference.get().setCancelable(true);
				softReference.get().show();
				
				// setCancelable(true) lets the back key cancel the dialog, which fires this
				// listener.
				softReference.get().setOnCancelListener(new DialogCancleLisen());
			}
			// Restyles every TextView in the dialog window, such as the loading message, to 26 sp
			// white text.
			setDialogFontSize(softReference.get(), 26);
		}
		super.onPreExecute();
	}
	
	
	
	/** 
	    * 动态设置dialog的字体大小
	    * @param dialog
	    * @param size
	    */
	   private void setDialogFontSize(Dialog dialog, int size) {
	      Window window = dialog.getWindow();
	      View v = window.getDecorView();
	      setViewFontSize(v, size);
	   }
	 
	   /**
	    * 动态循环设置view的字符大小
	    * @param view
	    * @param size
	    */
	   private void setViewFontSize(View view, int size) {
	      // Recurses depth-first through view groups; only leaf TextViews, including subclasses
	      // such as Button, are changed.
	      if (view instanceof ViewGroup) {
	         ViewGroup vg = (ViewGroup) view;
	         int count = vg.getChildCount();
	         for (int i = 0; i < count; ++i) {
	            View v = vg.getChildAt(i);
	            setViewFontSize(v, size);
	         }
	      } else {
	         if (view instanceof TextView) {
	            TextView textView = (TextView) view;
	            textView.setTextSize(size);
	            textView.setTextColor(Color.WHITE);
	         }
	      }
	   }
	
	
	@Override
	protected String doInBackground(ICallBackRequst... params) {
				
		String result="";
			// Only the first request is used; it is kept in a field because onPostExecute reads
			// its tag.
			request = params[0];
			HttpPost hp = null;
			try {
				
				// The tag decides the verb: POST sends a form body, GET appends getInfor() JSON as
				// a query string to basePath plus the action.
				if (params[0].getNetTag().getIsPost()) {
					hp = getHttpPost(params[0]);
					result = HttpRequest.httpRequestPost(hp);
				} else {
					String url = ConstantDefine.basePath + params[0].getNetTag().getAction();
					// Example: with action "a/b" and infor {"id":"7","p":""} the URL becomes
					// basePath + "a/b?id=7", since getParams drops the empty value.
					url = StringTools.toTrim(url + getParams(params[0].getInfor()));
					Logger.log("httpRequest-get-"+params[0].getNetTag().getAction());
					result = httpGet(url);
				}
				Logger.log("httpRequest-result-length-"+(result == null ? 0 : result.length()));
					
			} catch (Exception e) {
				Logger.log("NETERROR--"+e.toString());
			}
		return  result;
	}
	@Override
	protected void onPostExecute(final String result) {
		try {
			// Set before anything else so the cancel listener ignores the dialog from here on.
			isComplete = true;
			if (isShownDialog && softReference.get() != null) {
				softReference.get().dismiss();
			}
			
			if (callback != null) {
				JSONObject jo =new JSONObject(result);
				// getBoolean compares the string value with "true", so a missing "success" key
				// counts as failure.
				boolean state = JsonTools.getBoolean(jo, "success");
				
				if (state) {
					
					// Only successful replies are cached, keyed by action, for the fallback branch
					// below.
					if (request.getNetTag().getIsRemeber()) {
						LxPreferenceCenter.getInstance().saveLastResult(mcontext, request.getNetTag().getAction(), result);
					}
					
					callback.updateUi(result);
					
				} else {
					
					String info = JsonTools.getString(jo, "ERROR_TYPE");
					// ERROR_TYPE codes are mapped to a message through ErrorCode with
					// network_anomaly as default; without that key the raw "error" field is used.
					if (jo.has("ERROR_TYPE")) {
						info = JsonTools.getString(jo, "ERROR_TYPE");;
						
						info = ErrorCode.getErrorMessage(info, mcontext.getString(R.string.network_anomaly));
					} else {
						info = JsonTools.getString(jo, "error");
					}
					
					// A lost session is detected by these two values of info; the callback gets a
					// retry message while the re-login runs in the background, and the original
					// request is not repeated.
					if ("SESSION_NOT_FOUND".equals(info) || ("110").equals(info)) {
						//掉线
						LxPreferenceCenter.getInstance().getUserNameAndPwd(mcontext);
						String strName = UserInfor.phoneNumber;
						String strPassword = UserInfor.password;

						// No re-login is attempted unless both stored values are non-empty; the
						// retry message is sent either way.
						if (!strName.isEmpty() && !strPassword.isEmpty()) {
							// PHONE_DEVICE selects the device login request and callback;
							// otherwise the user login runs, which also sends phone info.
							if(ConstantDefine.PHONE_DEVICE){
								devLoginRequestBg = new DeviceLoginRequst();
							
								devLoginRequestBg.logininput = strName;
								devLoginRequestBg.password = strPassword;
								getLoginDeviceBg();
								
							}else{
								
								loginRequestBg = new LoginRequst();
								
								loginRequestBg.logininput = strName;
								loginRequestBg.password = strPassword;
								loginRequestBg.phoneType = CommonTools.getMobileInfo();
								getLoginBg();
							}
						}
						callback.handleErrorData(mcontext.getString(R.string.get_data_fail_try_again));
						
					} else if (request != null && request.getNetTag().getIsRemeber()) {
						String str = LxPreferenceCenter.getInstance().getLastResult(mcontext, request.getNetTag().getAction());
						callback.updateUi(str);
					}else if(request.getNetTag().equals(Constants.FunctionTagTable.CHECKDEVICEBIND)
							||request.getNetTag().equals(Constants.FunctionTagTable.FASTENDEVICE)
							||request.getNetTag().equals(Constants.FunctionTagTable.USER_GetAuthKey)
							||request.getNetTag().equals(Constants.FunctionTagTable.DEVICE_USER_LOGIN)
							||request.getNetTag().equals(Constants.FunctionTagTable.DEVICE_USER_REGIST)){
						// These tags get the failing body through updateUi, so their callbacks
						// must inspect success themselves.
						callback.updateUi(result);
						
					}else if(request.getNetTag().equals(Constants.FunctionTagTable.USER_LOGIN)
							||request.getNetTag().equals(Constants.FunctionTagTable.COMMUADDFRIEND)
							||request.getNetTag().equals(Constants.FunctionTagTable.ADDMEDICAL)){
						
						// These tags receive the whole raw body as the error instead of the
						// extracted message.
						callback.handleErrorData(result);
					}else {
						callback.handleErrorData(info);
					}
				}
				
			} else {
				Logger.log("HttpRequstTask's callback is null" );
			}
			
		} catch (Exception e) {
			// Reached on unparseable bodies, including the empty string from a failed request, and
			// on any exception thrown inside the callback.
			e.printStackTrace();
			if (callback != null) {
				callback.handleErrorData(mcontext.getString(R.string.network_anomaly));
				System.out.println("错误：" + e.toString());
			}
		}
		
            

	}
	
	/**
	 * Runs the re-login as its own task without a dialog; its outcome reaches only LoginCallback,
	 * never the original callback.
	 */
	private void getLoginBg() {
       HttpLoadDataTask loginTask = new HttpLoadDataTask(mcontext, new LoginCallback(), false);
       loginTask.execute(loginRequestBg);
  }
 private void getLoginDeviceBg() {
       HttpLoadDataTask loginTask = new HttpLoadDataTask(mcontext, new DeviceLoginCallback(), false);
       loginTask.execute(devLoginRequestBg);
  }

	/**
	 * get参数转换
	 * 
	 * @param params
	 * @return
	 */
	private String getParams(String params) throws JSONException {
		// Example: {"id":"7","p":""} yields "?id=7"; empty values are skipped, pairs follow the
		// JSONObject key order, and with no non-empty value the result is "" with no '?'.
		JSONObject paramsJson = new JSONObject(params);
		StringBuilder sb = new StringBuilder();
		Iterator<String> iterator = paramsJson.keys();
		String key = "";
		String s = "";
		while (iterator.hasNext()) {
			key = iterator.next();
			if (!StringTools.isNullOrEmpty(paramsJson.get(key).toString())) {
				sb.append("&").append(key).append("=");
				try {
					sb.append(URLEncoder.encode(StringTools.default2utf_8(paramsJson.get(key).toString()), "UTF-8"));
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		s = sb.toString();
		// Every pair is written with a leading '&', so the first one is swapped for '?'.
		if (s.startsWith("&")) {
			s = s.substring(1);
			sb = new StringBuilder();
			sb.append("?").append(s);
		}
		return sb.toString();
	}

	public String httpGet(String url) throws Exception {
		HttpGet getMethod = new HttpGet(url);
		getMethod.addHeader("Content-Type","application/json;charset=utf-8");
		return HttpRequest.httpRequestGet(getMethod);
	}
	/**
	 * Builds a URL-encoded form POST for three request types and returns null for any other; the
	 * portrait upload uses a fixed path, the others the tag's function name.
	 */
	private HttpPost getHttpPost(ICallBackRequst igci) {
		List<NameValuePair> qparams = new ArrayList<NameValuePair>();
		HttpPost post = null;
		
		if(igci instanceof UploadingPortraitRequest){
			UploadingPortraitRequest portraitRequest = (UploadingPortraitRequest) igci;
			qparams.add(new BasicNameValuePair("sessionid",portraitRequest.sessionid));
			qparams.add(new BasicNameValuePair("userid", portraitRequest.userid));
			qparams.add(new BasicNameValuePair("imageFile", portraitRequest.imageFile));
			post = new HttpPost(ConstantDefine.basePath + "management/UploadImageFile");
			HttpEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(qparams);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			post.setEntity(entity);
		}else if (igci instanceof UploadVideoFile){
			UploadVideoFile uploadVideoFile = (UploadVideoFile) igci;
			qparams.add(new BasicNameValuePair("voiceFile",uploadVideoFile.voiceFile));
			qparams.add(new BasicNameValuePair("fileName",uploadVideoFile.fileName));
			qparams.add(new BasicNameValuePair("phoneInfo",uploadVideoFile.phoneInfo));
			post = new HttpPost(ConstantDefine.basePath + Constants.FunctionTagTable.UPLOADING_VOICEFILE.getFuncationName());
			HttpEntity entity = null;
			try {
				entity = new UrlEncodedFormEntity(qparams);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			post.setEntity(entity);
			
		}else if(igci instanceof RequestBatchUploadResult){
			RequestBatchUploadResult request = (RequestBatchUploadResult)igci;
			
			post = new HttpPost(ConstantDefine.basePath + igci.getNetTag().getFuncationName());
			
			try {
				
				// testResults carries the request's getInfor() string as a single form field.
				qparams.add(new BasicNameValuePair("testType", request.testType+""));
				qparams.add(new BasicNameValuePair("userid", request.userid));
				qparams.add(new BasicNameValuePair("sessionid", request.sessionid));
				qparams.add(new BasicNameValuePair("testResults", request.getInfor()));
				
				post.setEntity(new UrlEncodedFormEntity(qparams));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
		return post;
	}
	
	/**
	 * 掉线
	 */
	private class LoginCallback implements IUpdateData {
		
		@Override
		public void updateUi(Object o) {
			// Applies a successful re-login: cached results are cleared when the user id differs
			// from the stored one, then the new session fields go into UserInfor and the
			// preferences.
			LoginRespone loginrespone = new LoginRespone();			
			loginrespone.paseRespones(o.toString());
			if (!loginrespone.userid.equals(LxPreferenceCenter.getInstance().getUserId(mcontext))) {
				LxPreferenceCenter.getInstance().clearLastResult(mcontext);
			}
			UserInfor.assionid=loginrespone.assionid;
			UserInfor.userid=loginrespone.userid;
			UserInfor.username=loginrespone.username;
			UserInfor.role=loginrespone.role;
			UserInfor.imgUrl=loginrespone.imageUrl;	
			UserInfor.deviceid=loginrespone.deviceid;									
			LxPreferenceCenter.getInstance().saveUserName(mcontext, loginrespone.username);		
			LxPreferenceCenter.getInstance().saveUserId(mcontext, loginrespone.userid);
			LxPreferenceCenter.getInstance().saveUserAssion(mcontext, loginrespone.assionid);
			
			LxPreferenceCenter.getInstance().saveDeviceID(mcontext, loginrespone.deviceid);
			LxPreferenceCenter.getInstance().saveUserRole(mcontext, loginrespone.role);
			LxPreferenceCenter.getInstance().saveUserImage(mcontext, loginrespone.imageUrl);
			
			LxPreferenceCenter.getInstance().saveLoginTime(mcontext,1);
			
			// Stores the credentials used for this login together with the new session id.
			LxPreferenceCenter.getInstance().saveUserNameAndPwd(mcontext, UserInfor.phoneNumber, UserInfor.password,loginrespone.assionid);
		
		
		}

		@Override
		public void handleErrorData(String info) {
			// A failed re-login opens LoginActivity2, clearing activities above it, and overwrites
			// the stored session id with a fixed string.
			Intent intent=new Intent(mcontext, com.norrifen.activity.LoginActivity2.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mcontext.startActivity(intent);
			LxPreferenceCenter.getInstance().saveUserAssion(mcontext, "aaaaaaaaaaaaaaaaaaaaa");
			LxPreferenceCenter.getInstance().saveLoginTime(mcontext,1);
		
		}
		
	}
	/**
	 * 掉线
	 */
	private class DeviceLoginCallback implements IUpdateData {
		
		@Override
		public void updateUi(Object o) {
			LoginRespone loginrespone = new LoginRespone();			
			loginrespone.paseRespones(o.toString());
			
			// Unlike LoginCallback this checks success, since the outer task hands failing bodies
			// to updateUi for some tags.
			if(loginrespone.success){
				if (!loginrespone.userid.equals(LxPreferenceCenter.getInstance().getUserId(mcontext))) {
					LxPreferenceCenter.getInstance().clearLastResult(mcontext);
				}
				UserInfor.assionid=loginrespone.assionid;
				UserInfor.userid=loginrespone.userid;
				UserInfor.username=loginrespone.username;
				UserInfor.role=loginrespone.role;
				UserInfor.imgUrl=loginrespone.imageUrl;	
				UserInfor.deviceid=loginrespone.deviceid;									
				LxPreferenceCenter.getInstance().saveUserName(mcontext, loginrespone.username);		
				LxPreferenceCenter.getInstance().saveUserId(mcontext, loginrespone.userid);
				LxPreferenceCenter.getInstance().saveUserAssion(mcontext, loginrespone.assionid);
				
				LxPreferenceCenter.getInstance().saveDeviceID(mcontext, loginrespone.deviceid);
				LxPreferenceCenter.getInstance().saveUserRole(mcontext, loginrespone.role);
				LxPreferenceCenter.getInstance().saveUserImage(mcontext, loginrespone.imageUrl);
				
				LxPreferenceCenter.getInstance().saveLoginTime(mcontext,1);
			}else{
				try {
					JSONObject js=new JSONObject(o.toString());
					// The message comes from "msg", falling back to the mapped ERROR_TYPE; it is
					// passed on, though handleErrorData does not read it.
					String info=JsonTools.getString(js, "msg");
					
					if ((info == null || info.length() == 0)) {
						if (js.has("ERROR_TYPE")) {
							info = JsonTools.getString(js, "ERROR_TYPE");

							info = ErrorCode.getErrorMessage(
									info,
									mcontext.getString(R.string.network_anomaly));
						}
					}
					handleErrorData(info);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		
		
		}

		@Override
		public void handleErrorData(String info) {
			Intent intent=new Intent(mcontext, com.norrifen.activity.LoginActivity2.class);
			// startActivity can throw AndroidRuntimeException, for instance from a non-Activity
			// context without FLAG_ACTIVITY_NEW_TASK; the session is then not overwritten either.
			try {
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				mcontext.startActivity(intent);
				LxPreferenceCenter.getInstance().saveUserAssion(mcontext, "aaaaaaaaaaaaaaaaaaaaa");
				LxPreferenceCenter.getInstance().saveLoginTime(mcontext,1);
			} catch (AndroidRuntimeException e) {
				e.printStackTrace();
			}
		
		}
		
	}
	 
	
	
}
