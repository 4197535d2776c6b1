/*
 * Builds the JSON body for uploading one test result from its public fields, and reports the
 * UPLOADREQUEST tag through getNetTag.
 */
package com.norrifen.history;

import com.norrifen.request.BaseRequest;
import com.norrifen.request.ICallBackRequst;
import com.norrifen.utils.Constants;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class HistRecordsUploadTestResultReq extends BaseRequest implements ICallBackRequst{
	public String userid;
	public String sessionid;
	public int status;
	public float result;
	public long time;
	public String sn;
	 @Override
	public String getInfor() {
		JSONObject js = new JSONObject();
		try {
			js.put("sessionid", sessionid);
			js.put("userid", userid);
			js.put("status", status);
			js.put("result", result);
			js.put("time", time);
			// exception is always sent as 0, since no field of this class supplies it.
			js.put("exception", 0);
			js.put("sn", sn);
		} catch (JSONException e) {
			// A non-finite result makes put throw; the error is only logged, and the partly filled
			// object is still returned as text.
			Logger.log(e.getLocalizedMessage());
		}
		return js.toString();
	}


		@Override
		public Constants.FunctionTagTable getNetTag() {
			return Constants.FunctionTagTable.UPLOADREQUEST;
		}

}
