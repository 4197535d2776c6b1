/*
 * Holds a mobile-update reply: a validateCode plus msg, error and success, parsed from JSON;
 * Serializable so the whole object can be passed along.
 */
package com.norrifen.response;

import com.norrifen.utils.JsonTools;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMobileResponse extends BaseRespone implements Serializable{
	private static final long serialVersionUID = 1L;
	public String validateCode;
    public String msg;
    public int error;
    public boolean success;
	
	@Override
	public void paseRespones(String jss) {
        JSONObject json;
		try {
			json = new JSONObject(jss);
			validateCode = JsonTools.getString(json, "validateCode");
			msg = JsonTools.getString(json, "msg");
			error = JsonTools.getInt(json, "error");
			success = JsonTools.getBoolean(json, "success");
		} catch (JSONException e) {
			// A JSONException is only printed; the method returns normally with unparsed fields
			// unchanged.
			e.printStackTrace();
		}
	}
}
