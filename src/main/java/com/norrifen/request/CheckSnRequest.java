/*
 * Sends the phone number and the device serial number for the CHECKDEVICEBIND call. A
 * JSONException only prints its stack trace.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckSnRequest extends BaseRequest implements ICallBackRequst{
	
	public String mobile;
	public String sn;
	

	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("mobile", mobile);
			js.put("sn", sn);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.CHECKDEVICEBIND;
	}

}
