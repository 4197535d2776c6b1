/*
 * Request that sends an item id with a status and test time. getInfor writes these along with the
 * session and user ids into a JSON string, and getNetTag names the update-status operation.
 */
package com.norrifen.history;

import com.norrifen.request.BaseRequest;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.utils.Constants;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HistRecordsUpdateTestStatusReq extends BaseRequest implements
		ICallBackRequst {
	public String sessionid;
	public String userid;
	public String itemId;
	/**
	 * Same field name as the "status" that HistRecordsRsp parses into a test period code.
	 */
	public int  status;
	public long testTime;

	@Override
	public Constants.FunctionTagTable getNetTag() {
		return  Constants.FunctionTagTable.HISTORY_UPDATE_TEST_STATUS;
	}

	@Override
	public String getInfor() {
		JSONObject js = new JSONObject();
		try {
			js.put("sessionid", sessionid);
			js.put("userid", userid);
			js.put("itemId", itemId);
			js.put("status", status);
			js.put("testTime", testTime);
		} catch (JSONException e) {
			// On a failed put the error is only logged, and the partially built JSON is returned.
			Logger.log(e.getLocalizedMessage());
		}
		return js.toString();
	}
	
	@Override
	public String toString() {
		return "HistRecordsUpdateTestStatusReq [sessionid=" + sessionid + ", userid=" + userid
				+ ", itemId=" + itemId + ", status=" + status + ", testTime=" + testTime + "]";
	}

}
