/*
 * Request to delete one test result by item id: getNetTag names the delete operation, and getInfor
 * serializes the session, user and item ids into a JSON string.
 */
package com.norrifen.history;

import com.norrifen.request.BaseRequest;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.utils.Constants;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HistRecordsDeleteTestResultReq extends BaseRequest implements
		ICallBackRequst {
	public String sessionid;
	public String userid;
	public String itemId;

	@Override
	public Constants.FunctionTagTable getNetTag() {
		return Constants.FunctionTagTable.HISTORY_DELETE_TEST_RESULT;
	}

	/**
	 * If a put throws, the error is logged and the JSON built so far is still returned.
	 */
	@Override
	public String getInfor() {
		JSONObject js = new JSONObject();
		try {
			js.put("sessionid", sessionid);
			js.put("userid", userid);
			js.put("itemId", itemId);
		} catch (JSONException e) {
			Logger.log(e.getLocalizedMessage());
		}
		return js.toString();
	}

}
