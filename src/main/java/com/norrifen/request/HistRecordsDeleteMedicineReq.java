/*
 * Names one item by itemId, together with the user id and session id, for the DELMEDICAL call. A
 * JSONException is logged, and the partial body is returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HistRecordsDeleteMedicineReq extends BaseRequest implements ICallBackRequst {

	public String itemId;
	public String sessionid;
	public String userid;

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

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.DELMEDICAL;
	}
}
