/*
 * Wraps each account and device call in a request object and hands it to HttpLoadDataTask, through
 * one lazily created shared instance. Every public method follows the same path: it fills the
 * request's fields, partly from the static session values in UserInfor, then runs the request with
 * a wrapper callback. The wrapper passes a successful result straight to the caller's updateUi. An
 * error string only becomes a short Toast, and only when isNeedShowErrorInfo is true; none of
 * these wrappers calls the caller's handleErrorData. isNeedShowDialog is passed on to
 * HttpLoadDataTask unchanged.
 */
package com.norrifen.wrap;

import android.content.Context;
import android.util.Base64;
import android.widget.Toast;

import com.sample.audiodevice.uploadaudio.IUpdateData;
import com.norrifen.entities.UserInfor;
import com.norrifen.request.BindDeviceRequest;
import com.norrifen.request.ChangeMobileRequest;
import com.norrifen.request.CheckSnRequest;
import com.norrifen.request.DoctorInfoRequest;
import com.norrifen.request.PushMessageRequest;
import com.norrifen.request.RequestUpdateInfo;
import com.norrifen.request.SaveDoctorInfoRequest;
import com.norrifen.request.SaveUserInfoRequest;
import com.norrifen.request.UnbindDeviceRequest;
import com.norrifen.request.UpdateMobileRequest;
import com.norrifen.request.UploadingPortraitRequest;
import com.norrifen.request.UserInfoRequest;
import com.norrifen.utils.HttpLoadDataTask;

public class RequestWrapForManager
{
	/**
	 * Holds the instance handed out by getInstance; it stays null until the first call.
	 */
	private static RequestWrapForManager mInstance = null;
	
	/**
	 * Creates the instance on the first call and returns that same object afterwards; the class
	 * has no other fields, so callers share nothing but this reference.
	 */
	public static RequestWrapForManager getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new RequestWrapForManager();
		}
		
		return mInstance;
	}
	
	
	/*****************************************************************************
	 * 函数名称 :validateSN
	 * 函数功能 :检查SN号
	 * 输入参数 :客户手机号码及被检查的SN码
	 * 返回值	:结果通过callback返回，由调用者自行解析。
	 *****************************************************************************/
	public void validateSN(final Context context, String mobile, 
			String sn, final IUpdateData callback,
			Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		// Only the phone number and SN go into this request; no session id is attached here,
		// unlike the bind and unbind calls.
		CheckSnRequest checkSNRequest = new CheckSnRequest();
		checkSNRequest.mobile = mobile;
		checkSNRequest.sn = sn;
		
		// The task reports to this anonymous callback, which captures context, callback and
		// isNeedShowErrorInfo; that is why those parameters are final.
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				// The result object is forwarded as received, so the caller has to parse it
				// itself.
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				// isNeedShowErrorInfo is a Boolean that is unboxed here, so passing null throws a
				// NullPointerException when an error arrives, not at the call.
				if(isNeedShowErrorInfo)
				{
					// A null or empty message shows nothing, so an error without text is dropped
					// silently even when isNeedShowErrorInfo is true.
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
				
			}
		}, isNeedShowDialog).execute(checkSNRequest);
	}
	
	/**
	 * Sends mobile, SN and phone type together with the current session id.
	 */
	public void bindDevice(final Context context,String mobile, String sn,
			String phoneType, final IUpdateData callback,
			Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		BindDeviceRequest bindDeviceRequest = new BindDeviceRequest();
		bindDeviceRequest.mobile = mobile;
		bindDeviceRequest.sn = sn;
		// UserInfor.assionid is read when the request is built, so it must already hold the
		// current session; a later change does not reach a request that has already started.
		bindDeviceRequest.sessionid = UserInfor.assionid;
		bindDeviceRequest.phoneType = phoneType;
		
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
				
			}
		}, isNeedShowDialog).execute(bindDeviceRequest);
	}
	
	public void unbindDevice(final Context context,String mobile, String sn,
			String phoneType, final IUpdateData callback,
			Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		// Mirrors bindDevice with an UnbindDeviceRequest that carries mobile, SN and session id.
		UnbindDeviceRequest unbindDeviceRequest = new UnbindDeviceRequest();
		unbindDeviceRequest.mobile = mobile;
		unbindDeviceRequest.sn = sn;
		unbindDeviceRequest.sessionid = UserInfor.assionid;
		
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
				
			}
		}, isNeedShowDialog).execute(unbindDeviceRequest);
	}
	
	/**
	 * Sends the old and new numbers with the session id but no validation code; updateMobile sends
	 * the same pair plus validateCode.
	 */
	public void reqUpdateMobile(final Context context,String oldMobile, String newMobile, 
			final IUpdateData callback,Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		UpdateMobileRequest updateMobileRequest = new UpdateMobileRequest();
		updateMobileRequest.sessionid = UserInfor.assionid;
		updateMobileRequest.oldMobile = oldMobile;
		updateMobileRequest.newMobile = newMobile;
		
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
				
			}
		}, isNeedShowDialog).execute(updateMobileRequest);
	}
	
	public void updateMobile(final Context context,String oldMobile, String newMobile,String validateCode,
			final IUpdateData callback, Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		ChangeMobileRequest changeMobileRequest = new ChangeMobileRequest();
		changeMobileRequest.sessionid = UserInfor.assionid;
		changeMobileRequest.oldMobile = oldMobile;
		changeMobileRequest.newMobile = newMobile;
		changeMobileRequest.validateCode = validateCode;
		
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
				
			}
		}, isNeedShowDialog).execute(changeMobileRequest);
	}
	
	/**
	 * The request carries user id, session id, app type, local version, longitude, latitude and
	 * IMEI; the user and session ids come from UserInfor as in the other calls.
	 */
	public void queryVersion(final Context context,String appType, String localVersion,
			double longitude, double latitude, String imei, String token, final IUpdateData callback,
			Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		RequestUpdateInfo reqUpdateInfo = new RequestUpdateInfo();
		reqUpdateInfo.userid = UserInfor.userid;
		reqUpdateInfo.sessionid = UserInfor.assionid;
		reqUpdateInfo.appType = appType;
		reqUpdateInfo.longitude = longitude;
		reqUpdateInfo.latitude = latitude;
		reqUpdateInfo.localVersion = localVersion;
		reqUpdateInfo.imei = imei;
		
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
				
			}
		}, isNeedShowDialog).execute(reqUpdateInfo);
	}
	
	/**
	 * Takes no identifying parameters, so the user asked about is whichever one UserInfor.userid
	 * names at call time.
	 */
	public void getUserInfo(final Context context, final IUpdateData callback, 
			Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		UserInfoRequest userInfoRequest = new UserInfoRequest();
		userInfoRequest.userid = UserInfor.userid;
		userInfoRequest.sessionid = UserInfor.assionid;
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			}
		},isNeedShowDialog).execute(userInfoRequest);
	}
	
	/**
	 * Unlike the other methods, this one receives the request fully built by the caller and adds
	 * nothing from UserInfor, so any user or session fields have to be set by the caller.
	 */
	public void updateUserInfo(final Context context, SaveUserInfoRequest updateUserInfoRequest,
			final IUpdateData callback, Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			}
		}, isNeedShowDialog).execute(updateUserInfoRequest);
	}
	
	/**
	 * Attaches the user id and session id, then the image bytes as text.
	 */
	public void uploadImageFile(final Context context,byte[] bytes, final IUpdateData callback,
			Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		UploadingPortraitRequest uploadingImgRequest = new UploadingPortraitRequest();
		uploadingImgRequest.userid = UserInfor.userid;
		uploadingImgRequest.sessionid = UserInfor.assionid;
		
		// The bytes are encoded as Base64 in DEFAULT mode, which inserts line breaks every 76
		// characters. Every 3 input bytes become 4 characters, so a 30,000-byte image becomes
		// 40,000 characters plus the line breaks.
		uploadingImgRequest.imageFile = Base64.encodeToString(bytes, Base64.DEFAULT);
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			}
		}, isNeedShowDialog).execute(uploadingImgRequest);
	}
	
	/**
	 * The doctor is chosen by the doctorid argument, not by UserInfor; only the session id comes
	 * from UserInfor.
	 */
	public void getDoctorInfo(final Context context,final String doctorid, final IUpdateData callback, 
			Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		DoctorInfoRequest doctorInfoRequest = new DoctorInfoRequest();
		doctorInfoRequest.doctorid = doctorid;
		doctorInfoRequest.sessionid = UserInfor.assionid;
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			}
		},isNeedShowDialog).execute(doctorInfoRequest);
	}
	
	/**
	 * Sends expertise and work time for the given doctorid with the current session id.
	 */
	public void updateDoctorInfo(final Context context,String doctorid, String expertise, 
			String workTime,final IUpdateData callback,Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		SaveDoctorInfoRequest updateDoctorInfoRequest = new SaveDoctorInfoRequest();
		updateDoctorInfoRequest.doctorid = doctorid;
		updateDoctorInfoRequest.sessionid = UserInfor.assionid;
		updateDoctorInfoRequest.expertise = expertise;
		updateDoctorInfoRequest.workTime = workTime;
		
		new HttpLoadDataTask(context, new IUpdateData() {
			
			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			}
		}, isNeedShowDialog).execute(updateDoctorInfoRequest);
	}
	
	public void requestPushMsg(final Context context,String imei, final IUpdateData callback,
			Boolean isNeedShowDialog, final Boolean isNeedShowErrorInfo)
	{
		// Combines the current user and session from UserInfor with the IMEI passed in.
		PushMessageRequest unReadMessageRequest = new PushMessageRequest();
		unReadMessageRequest.userid = UserInfor.userid;
		unReadMessageRequest.sessionid = UserInfor.assionid;
		unReadMessageRequest.imei = imei;
		
		new HttpLoadDataTask(context, new IUpdateData() {

			@Override
			public void updateUi(Object result)
			{
				callback.updateUi(result);
			}

			@Override
			public void handleErrorData(String error)
			{
				if(isNeedShowErrorInfo)
				{
					if((error != null) && !error.equals(""))
						Toast.makeText(context, error, Toast.LENGTH_SHORT).show();
				}
			}
			
		}, isNeedShowDialog).execute(unReadMessageRequest);
	}
}
