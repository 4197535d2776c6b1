/*
 * Reports the app type, local version, position and IMEI for a user session in the UPATEVASION
 * body. toString lists every field.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUpdateInfo extends BaseRequest implements ICallBackRequst{
	public String sessionid;	//string 用户登录是获取的session
	public String userid;	//int   用户id
	public String appType; 	//int   手机app类型 1 android 版本  2 苹果版本  3 萤石云
	public String localVersion;//String 本机版本号
	/**
	 * Latitude and longitude stay 0.0 unless set. A NaN value makes put throw, and the swallowed
	 * JSONException then leaves imei out of the body.
	 */
	public double latitude = 0.0d; //double   纬度
	public double longitude = 0.0d; //double  经度  
	public String imei;
	@Override
	public String getInfor() {
		JSONObject js = new JSONObject();
		try {
			js.put("sessionid", sessionid);
			js.put("userid", userid);
			js.put("appType", appType);
			js.put("localVersion", localVersion);
			js.put("latitude", latitude);
			js.put("longitude", longitude);
			js.put("imei", imei);
			
		} catch (JSONException e) {
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.UPATEVASION;
	}

	@Override
	public String toString() {
		return "RequestUpdateInfo [sessionid=" + sessionid + ", userid="
				+ userid + ", appType=" + appType + ", localVersion="
				+ localVersion + ", latitude=" + latitude + ", longitude="
				+ longitude + ", imei=" + imei + "]";
	}

	
}
