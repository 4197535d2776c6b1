/*
 * Sends the doctor id with the caller's session id to fetch that doctor's details, and getNetTag
 * selects DOCTORINFO.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorInfoRequest extends BaseRequest implements ICallBackRequst{

	public String doctorid; //int	  医生id
	public String sessionid;    //用户登录是获取的session
	
	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			// Because the field is a String, the id is sent as a JSON string value, not a number.
			js.put("doctorid", doctorid);
			js.put("sessionid", sessionid);
		} catch (JSONException e) {
			Logger.log(e.getLocalizedMessage());
		}
		return js.toString();
	}
	
	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.DOCTORINFO;
	}

}
