/*
 * Puts the mobile number, session id, serial number and phone type into the FASTENDEVICE request
 * body. On a JSONException the stack trace is printed, and the keys put before the failure are
 * still returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDeviceRequest extends BaseRequest implements ICallBackRequst{

	public String userid;	//int	  用户id
	public String sessionid;	//用户登录是获取的session
	public String sn;
	public String mobile;
	public String deviceid;	
	public String phoneType;

	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("mobile", mobile);
			js.put("sessionid", sessionid);
			js.put("sn", sn);
			js.put("phoneType", phoneType);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.FASTENDEVICE;
	}
	
}
