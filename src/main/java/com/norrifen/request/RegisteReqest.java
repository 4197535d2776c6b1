/*
 * Assembles the USER_REGIST body from the login input, password, phone number, validation code, an
 * optional auth key and the isBHUser flag.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;
import com.norrifen.utils.StringTools;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisteReqest extends BaseRequest implements ICallBackRequst{

	public String logininput;
	public String password;
	public String mobile;
	public String validKey;
	public String authkey; 
	public int isBHUser;

	@Override
	public String getInfor() {
		JSONObject js = new JSONObject();
		try {
			js.put("logininput", logininput);
			js.put("password", password);
			js.put("mobile", mobile);
			js.put("validateCode", validKey);
			// The authkey key is added only when StringTools reports the trimmed value as neither
			// null nor empty; otherwise authkey is absent from the body.
			if(!StringTools.isNullOrEmpty(StringTools.toTrim(authkey))){
				js.put("authkey", authkey); 
			}
			// isBHUser is an int, so it goes out as a JSON number and is 0 unless set.
			js.put("isBHUser", isBHUser);
		} catch (JSONException e) {
			Logger.log(e.toString());
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.USER_REGIST;
	}

}
