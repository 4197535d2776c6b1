/*
 * The FINDPASSWORD body holds only the phone number, under the key mobile. If that put fails, the
 * stack trace is printed and "{}" is returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPasswordRequest extends BaseRequest implements ICallBackRequst{

	public String mobileNmb;
	
	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("mobile", mobileNmb);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.FINDPASSWORD;
	}

}
