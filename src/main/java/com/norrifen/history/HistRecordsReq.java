/*
 * Request for one page of history records. getInfor writes the session and user ids, a time window
 * given by afterTime and beforeTime, and the page size and number into a JSON string, and
 * getNetTag names the list operation.
 */
package com.norrifen.history;

import com.norrifen.request.BaseRequest;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.utils.Constants;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HistRecordsReq extends BaseRequest implements ICallBackRequst {

	public String sessionid;
	public String userid;
	public long   afterTime;
	public long   beforeTime;
	public int    rowsPerPage;
	public int    pageNo;
	

	@Override
	public Constants.FunctionTagTable getNetTag() {
		return Constants.FunctionTagTable.HISTORY_TEST_RESULTS_LIST;
	}

	/**
	 * Every field is put, including zero-valued numbers, so an unset page or time bound is sent as
	 * 0; a failed put is only logged.
	 */
	@Override
	public String getInfor() {		
		JSONObject js = new JSONObject();
		try {
			js.put("sessionid", sessionid);
			js.put("userid", userid);
			js.put("afterTime", afterTime);
			js.put("beforeTime", beforeTime);
			js.put("rowsPerPage", rowsPerPage);
			js.put("pageNo", pageNo);
		} catch (JSONException e) {
			Logger.log(e.getLocalizedMessage());
		}
		return js.toString();
	}
	
	@Override
	public String toString() {
		return "HistRecordsReq [sessionid=" + sessionid + ", userid=" + userid
				+ ", afterTime=" + afterTime + ", beforeTime=" + beforeTime + ", rowsPerPage=" + rowsPerPage + ", pageNo=" + pageNo + "]";
	}

}
