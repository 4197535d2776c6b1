/*
 * Parses a login reply into session, user and device fields plus a map of per-screen guide flags.
 * paseRespones reads every value from one JSONObject in turn; toString prints the scalar fields
 * but not showGuide.
 */
package com.norrifen.response;

import com.norrifen.utils.JsonTools;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRespone extends BaseRespone {
	/**
	 * Filled from the reply's "sessionid" key.
	 */
	public String assionid;
	public String username;
	public String userid;
	public String role;
	public String imageUrl;
	public String deviceid;
	public String serverTime;
	public boolean success;
	public int errorId;
	/**
	 * Keyed by guide name, with values from JsonTools.getInt. Created once per instance and never
	 * cleared, so a second parse overwrites the same six keys rather than adding new ones.
	 */
	public Map<String, Integer> showGuide = new HashMap<String, Integer>();
	
	@Override
	public void paseRespones(String jss) {
		JSONObject js;
		try {
			js = new JSONObject(jss);
			success = JsonTools.getBoolean(js, "success");
			assionid = JsonTools.getString(js, "sessionid");
			username = JsonTools.getString(js, "username");
			role = JsonTools.getString(js, "role");
			userid = JsonTools.getString(js, "userid");
			// The server key is "imgUrl", stored as imageUrl.
			imageUrl = JsonTools.getString(js, "imgUrl");
			deviceid = JsonTools.getString(js,"deviceid");
			serverTime = JsonTools.getString(js,"serverTime");
			// The reply's "error" value lands in errorId.
			errorId = JsonTools.getInt(js, "error");
			showGuide.put("deviceGuide", JsonTools.getInt(js,"deviceGuide"));
			showGuide.put("testGuide", JsonTools.getInt(js,"testGuide"));
			showGuide.put("bloodSugerRecordGuide", JsonTools.getInt(js,"bloodSugerRecordGuide"));
			showGuide.put("medicineRecordGuide", JsonTools.getInt(js,"medicineRecordGuide"));
			showGuide.put("medicinePlanGuide", JsonTools.getInt(js,"medicinePlanGuide"));
			showGuide.put("testPlanGuide", JsonTools.getInt(js,"testPlanGuide"));
			
		} catch (JSONException e) {
		}
	}
	@Override
	public String toString() {
		return "LoginRespone [assionid=" + assionid + ", username=" + username + ", userid=" + userid + ", role=" + role + ", imageUrl=" + imageUrl + ", deviceid=" + deviceid +", serverTime=" + serverTime + ", success=" + success + ", errorId=" + errorId + "]";
	}
	
}
