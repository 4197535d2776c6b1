/*
 * Parses a validation-code reply into success, validateCode, registered and error fields.
 */
package com.norrifen.response;

import com.norrifen.utils.JsonTools;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthkeyRespone extends BaseRespone {
	public boolean success;
	public String validateCode;
	public boolean registered =false;
	public int error;
	
	@Override
	public void paseRespones(String jss) {
		JSONObject js;
		try {
			js = new JSONObject(jss);
			success = JsonTools.getBoolean(js, "success");
			validateCode = JsonTools.getString(js, "validateCode");
			// The server key read here is spelled "registed"; the field defaults to false before
			// any parse.
			registered = JsonTools.getBoolean(js,"registed");
			error = JsonTools.getInt(js, "error");
			if (validateCode.isEmpty()) {
				validateCode = JsonTools.getString(js, "validateCode");
			}
		} catch (JSONException e) {
		}
	}
}
