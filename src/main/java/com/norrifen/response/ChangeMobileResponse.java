/*
 * Holds the result of a change-mobile call, parsing msg, error and success from a JSON string;
 * Serializable so an instance can be passed or stored whole.
 */
package com.norrifen.response;

import com.norrifen.utils.JsonTools;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeMobileResponse extends BaseRespone implements Serializable{
	private static final long serialVersionUID = 1L;
	public String msg;
    public int error;
    public boolean success;
	
	@Override
	public void paseRespones(String jss) {
        JSONObject json;
		try {
			json = new JSONObject(jss);
			msg = JsonTools.getString(json, "msg");
			error = JsonTools.getInt(json, "error");
			success = JsonTools.getBoolean(json, "success");
		} catch (JSONException e) {
			// A JSONException is only printed; the method returns normally, leaving unparsed
			// fields unchanged.
			e.printStackTrace();
		}
	}
}
