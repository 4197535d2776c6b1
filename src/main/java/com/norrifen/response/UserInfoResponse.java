/*
 * Holds a user's profile as returned by the server: personal details, health measurements stored
 * as strings, drink and smoke flags, plus msg, error and success. paseRespones overwrites every
 * field from one JSON string, and the class is Serializable so a parsed profile can be passed on
 * whole.
 */
package com.norrifen.response;

import com.norrifen.utils.JsonTools;
import com.norrifen.utils.Logger;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoResponse extends BaseRespone implements Serializable{
	private static final long serialVersionUID = 1L;
	public String msg;
    public int error;
    public boolean success;
    
    /**
     * Set from the reply's "drink" key; xiyan below comes from "smoke".
     */
    public int yinjiu;
    public int xiyan;
    public String imagepath = ".....";
    /**
     * The fields from sex down start as empty strings, so a profile that was never parsed still
     * reads as blank text.
     */
    public String sex = "";
    public String birthday = "";
    public String mobile = "";
    public String medicare = "";
    public String address = "";
    public String name = "";
    public String bloodfat = "";
    public String heartrate = "";
    public String bloodpressureL = "";
    public String bloodpressureH = "";
    public String weight = "";
    public String height = "";
	
	@Override
	public void paseRespones(String jss) {
        JSONObject json;
		try {
			json = new JSONObject(jss);
			imagepath = JsonTools.getString(json, "imagepath");
			sex = JsonTools.getString(json, "sex");
			yinjiu = JsonTools.getInt(json, "drink");
			xiyan = JsonTools.getInt(json, "smoke");
			birthday = JsonTools.getString(json, "birthday");
			// Logs the parsed birthday value.
			Logger.log(birthday+"@@@@@@@@@@@");
			mobile = JsonTools.getString(json, "mobile");
			medicare = JsonTools.getString(json, "medicare");
			address = JsonTools.getString(json, "address");
			name = JsonTools.getString(json, "name");
			heartrate = JsonTools.getString(json, "heartrate");
			bloodpressureL = JsonTools.getString(json, "bloodpressureL");
			bloodpressureH = JsonTools.getString(json, "bloodpressureH");
			bloodfat = JsonTools.getString(json, "bloodfat");
			height = JsonTools.getString(json, "height");
			weight = JsonTools.getString(json, "weight");
			msg = JsonTools.getString(json, "msg");
			error = JsonTools.getInt(json, "error");
			success = JsonTools.getBoolean(json, "success");
		
		} catch (JSONException e) {
			// A JSONException is only printed, and the method returns normally.
			e.printStackTrace();
		}
	}
}
