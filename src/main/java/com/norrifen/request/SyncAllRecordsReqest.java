/*
 * Asks for one page of history records through the HISTORY_SYNCTestRecords call, sending the user
 * id, session id, page size, page number and lastUpdateTime as a JSON number.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class SyncAllRecordsReqest extends BaseRequest implements ICallBackRequst{

	public String userid;	//int	  用户id
	public String sessionid;    //用户登录是获取的session
	public long lastUpdateTime;
	public int rowsPerPage;
	public int pageNo;

	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("userid", userid);
			js.put("sessionid", sessionid);
			js.put("rowsPerPage", rowsPerPage);
			js.put("pageNo", pageNo);
			// A JSONException is dropped silently, so the body keeps only the keys put before the
			// failure.
			js.put("lastUpdateTime", lastUpdateTime);
		} catch (JSONException e) {
		}
		return js.toString();
	}

	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.HISTORY_SYNCTestRecords;
	}

}
