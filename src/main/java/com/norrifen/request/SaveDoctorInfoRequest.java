/*
 * Saves a doctor's expertise and working hours under the doctor id and session id through the
 * SAVEDOCTORINFO call. JSON errors go to Logger, and the partial body is returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveDoctorInfoRequest extends BaseRequest implements ICallBackRequst{
	
	public String doctorid; //int	  医生id
	public String sessionid;    //用户登录是获取的session
	public String expertise;       
	public String workTime;      

	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("doctorid", doctorid);
			js.put("sessionid", sessionid);
			js.put("expertise", expertise);
			js.put("workTime", workTime);

		} catch (JSONException e) {
			Logger.log(e.getLocalizedMessage());
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.SAVEDOCTORINFO;
	}

}
