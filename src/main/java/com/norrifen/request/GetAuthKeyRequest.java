/*
 * Sends the phone number alone as the USER_GetAuthKey body, and logs the resulting JSON through
 * Logger before returning it.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GetAuthKeyRequest extends BaseRequest implements ICallBackRequst{
	public String mobile;
	public String username;
	public String password;
	public String authkey;
 
	@Override
	public String getInfor() {
		JSONObject js = new JSONObject();
		try {
		    js.put("mobile", mobile);
		} catch (JSONException e) {
			Logger.log(e.toString());
		}
		// This log line is written whether or not the put failed, so a failure shows up as
		// "c==={}".
		Logger.log("c===" + js.toString());
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.USER_GetAuthKey;
	}

}
