/*
 * Sends the session id, device serial number and phone number as the UNBINDDEVICE body. A
 * JSONException prints its stack trace, and the partial body is returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class UnbindDeviceRequest extends BaseRequest implements ICallBackRequst{
	
	public String userid;
	public String sessionid;
	public String mobile;
	public String deviceid;
	public String sn;
	

	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("sessionid", sessionid);
			js.put("sn", sn);
			js.put("mobile", mobile);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.UNBINDDEVICE;
	}

}
