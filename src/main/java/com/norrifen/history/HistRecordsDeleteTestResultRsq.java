/*
 * Parses the reply to a delete request into a success flag and an optional message.
 */
package com.norrifen.history;

import com.norrifen.response.BaseRespone;
import com.norrifen.utils.JsonTools;

import org.json.JSONException;
import org.json.JSONObject;

public class HistRecordsDeleteTestResultRsq extends BaseRespone {

	public boolean success;       // 是否请求成功
	public String  msg;           // 附加消息
	
	@Override
	public void paseRespones(String resultString) {
		try {
			JSONObject js = new JSONObject(resultString);
			success = JsonTools.getBoolean(js, "success");
			msg = JsonTools.getString(js, "msg");
		} catch (JSONException e) {
			
		} 		
	}

}
