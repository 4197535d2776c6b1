/*
 * Builds the user-info request body: callers set userid and sessionid, then getInfor serializes
 * them as JSON and getNetTag supplies the USERINFO tag.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoRequest extends BaseRequest implements ICallBackRequst {
	public String userid;
	public String sessionid;
	
	@Override
	public String getInfor() {
		// A null userid or sessionid leaves that key out, since org.json put removes a key given
		// null.
		JSONObject js = new JSONObject();
		try {
			js.put("userid", userid);
			js.put("sessionid", sessionid);
			
		} catch (JSONException e) {
			Logger.log(e.getLocalizedMessage());
		}
		return js.toString();
	}

	@Override
	public Constants.FunctionTagTable getNetTag() {
		return Constants.FunctionTagTable.USERINFO;
	}

}
