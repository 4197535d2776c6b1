/*
 * Puts the user id, session id and imageFile string into the UPLOADING_PORTRAIT body exactly as
 * set. A JSONException is ignored, and the keys put before it are returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadingPortraitRequest extends BaseRequest implements ICallBackRequst{

	public String userid;	//int	  用户id
	public String sessionid;	//用户登录是获取的session
	public String imageFile;
	
	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("userid", userid);
			js.put("sessionid", sessionid);
			js.put("imageFile", imageFile);
		} catch (JSONException e) {
		}
		return js.toString();
	}
	
	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.UPLOADING_PORTRAIT;
	}

}
