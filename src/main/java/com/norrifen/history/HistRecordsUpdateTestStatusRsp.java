/*
 * Parses a JSON reply into a success flag and message; a JSONException is swallowed, so any field
 * not yet assigned keeps its previous value.
 */
package com.norrifen.history;

import com.norrifen.response.BaseRespone;
import com.norrifen.utils.JsonTools;

import org.json.JSONException;
import org.json.JSONObject;

public class HistRecordsUpdateTestStatusRsp extends BaseRespone {
	public boolean success;
	public String msg;
	
	@Override
	public void paseRespones(String jss) {
		
		try {
			JSONObject js = new JSONObject(jss);
			success = JsonTools.getBoolean(js, "success");
			msg = JsonTools.getString(js, "msg");
		} catch (JSONException e) {
		}
		
	}

}
