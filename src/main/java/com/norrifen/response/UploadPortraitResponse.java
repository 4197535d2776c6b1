/*
 * Parses a portrait-upload reply into msg, error, imageUrl and success.
 */
package com.norrifen.response;

import com.norrifen.utils.JsonTools;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadPortraitResponse extends BaseRespone {
    /**
     * These defaults give an empty, unsuccessful result when parsing is skipped or the string is
     * not valid JSON.
     */
    public String msg = "";
    public int error = 0;
    public String imageUrl = "";
    public boolean success = false;
	
	@Override
	public void paseRespones(String jss) {
		JSONObject js;
		try {
			js = new JSONObject(jss);
			msg = JsonTools.getString(js, "msg");
			error = JsonTools.getInt(js,"error");
			imageUrl = JsonTools.getString(js,"imageUrl");
			success = JsonTools.getBoolean(js,"success");
		
		} catch (JSONException e) {
		}
	}
}
