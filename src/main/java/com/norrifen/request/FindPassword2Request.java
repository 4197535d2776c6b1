/*
 * Carries the phone number, the SMS code and the new password for the FINDPASSWORD2 call, while
 * FindPasswordRequest sends the phone number alone.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassword2Request extends BaseRequest implements ICallBackRequst{

	public String  mobileNmb;			//手机号
    public String  validkey;            //短信验证码
    public String  newPassword;            //新密码
	
	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			// The keys differ from the field names: mobileNmb goes out as mobile, and validkey
			// goes out as validateCode.
			js.put("mobile", mobileNmb);
			js.put("validateCode", validkey);
			js.put("newPassword", newPassword);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.FINDPASSWORD2;
	}

}
