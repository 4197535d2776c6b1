/*
 * Parses the upload reply's success flag, message and itemId from JSON; a JSONException is
 * swallowed, so fields not yet read keep their earlier values.
 */
package com.norrifen.history;

import com.norrifen.response.BaseRespone;
import com.norrifen.utils.JsonTools;

import org.json.JSONException;
import org.json.JSONObject;

public class HistRecordsUploadTestResultRsp extends BaseRespone {
	public boolean success;
	public String msg;
	public String itemId;
	
	@Override
	public void paseRespones(String jss) {
		
		try {
			JSONObject js = new JSONObject(jss);
			success = JsonTools.getBoolean(js, "success");
			msg = JsonTools.getString(js, "msg");
			itemId = JsonTools.getString(js, "itemId");
		} catch (JSONException e) {
		}
	}
}
