/*
 * Sends a phone number, with the code entered for it, as the DEVICE_CFM_VALIDCODE body.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmValidCodeRequest extends BaseRequest implements ICallBackRequst{

	public String mobile;
	public String code;
	

	@Override
	public String getInfor() {
		JSONObject json = new JSONObject();
		try {
			json.put("mobile", mobile);
			// The field is named code, but the server key is validateCode, the same key the
			// password-reset and registration bodies use.
			json.put("validateCode", code);

		} catch (JSONException e) {
			Logger.log("ConfirmValidCodeRequest error" +e.getLocalizedMessage());
		}
		return json.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.DEVICE_CFM_VALIDCODE;
	}
}
