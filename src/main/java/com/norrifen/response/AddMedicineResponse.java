/*
 * Parses the server's reply to an add-medicine call into success, msg and itemId; toString lists
 * those three fields for logging.
 */
package com.norrifen.response;

import com.norrifen.utils.JsonTools;

import org.json.JSONException;
import org.json.JSONObject;

public class AddMedicineResponse extends BaseRespone {
    public boolean success;
    public String msg;
    public String itemId;
    
	@Override
	public void paseRespones(String jss) {
		JSONObject js;
		try {
			// If the string is not valid JSON, the exception is swallowed and all three fields
			// keep their previous values.
			js = new JSONObject(jss);
			success = JsonTools.getBoolean(js, "success");
			msg = JsonTools.getString(js,"msg");
			itemId = JsonTools.getString(js,"itemId");
		
		} catch (JSONException e) {
		}
	}
	@Override
	public String toString() {
		return "AddMedicineResponse [success=" + success + ", msg=" + msg + ", itemId=" + itemId + "]";
	}

}
