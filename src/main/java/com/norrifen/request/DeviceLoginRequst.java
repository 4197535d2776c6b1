/*
 * Makes the DEVICE_USER_LOGIN body from the login input, the password and the device serial
 * number. Errors go to Logger, and the partial body is returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceLoginRequst extends BaseRequest implements ICallBackRequst{

	public String logininput;
	public String password; 
	public String sn;
	

	@Override
	public String getInfor() {
		JSONObject json = new JSONObject();
		try {
			json.put("logininput", logininput);
			json.put("password", password);
			// The serial number ties this login to a device, while LoginRequst sends the phone
			// type and IMEI instead.
			json.put("sn", sn);

		} catch (JSONException e) {
			Logger.log("login error" +e.getLocalizedMessage());
		}
		return json.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.DEVICE_USER_LOGIN;
	}

	@Override
	public String toString() {
		return "DeviceLoginRequst [logininput=" + logininput + ", password="
				+ password + ", sn=" + sn + "]";
	}
}
