/*
 * Carries the session id, the old and new phone numbers and a validation code for the CHANGEMOBILE
 * call.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileRequest extends BaseRequest implements ICallBackRequst{

	public String sessionid;	//用户登录是获取的session
	public String oldMobile; 
	public String newMobile;
	public String validateCode;
	
	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("sessionid", sessionid);
			js.put("oldMobile", oldMobile);
			js.put("newMobile", newMobile);
			// A JSONException is dropped silently, so the returned body lacks every key after the
			// put that failed.
			js.put("validateCode", validateCode);
		} catch (JSONException e) {
		}
		return js.toString();
	}
	
	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.CHANGEMOBILE;
	}

}
