/*
 * Sends the session id with the old and new phone numbers as the REQUPDATEMOBILE body, and writes
 * both numbers to the Android log.
 */
package com.norrifen.request;

import android.util.Log;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMobileRequest extends BaseRequest implements ICallBackRequst{

	public String sessionid;	//用户登录是获取的session
	public String oldMobile; 
	public String newMobile;
	
	/**
	 * getName gives the fully qualified class name, so the log tag includes the package.
	 */
	public final String TAG = UpdateMobileRequest.class.getName();
	
	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("sessionid", sessionid);
			js.put("oldMobile", oldMobile);
			js.put("newMobile", newMobile);
		} catch (JSONException e) {
		}
		
		// the session id is kept out of the log
		Log.i(TAG, "=====oldMobile=" + oldMobile + ", newMobile=" + newMobile);
		
		return js.toString();
	}
	
	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.REQUPDATEMOBILE;
	}

}
