/*
 * Ties the user id and session id to the phone's IMEI in the PUSH_MESSAGE body. A JSONException
 * prints its stack trace, and the partial body is returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class PushMessageRequest extends BaseRequest implements ICallBackRequst{

	public String userid;		// int		用户id
	public String sessionid;	// String	用户登录是获取的session
	public String imei;			// String 	手机设备码
	
	@Override
	public String getInfor() {
		JSONObject js = new JSONObject();
		try {
			js.put("userid", userid);
			js.put("sessionid", sessionid);
			js.put("imei", imei);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.PUSH_MESSAGE;
	}
}
