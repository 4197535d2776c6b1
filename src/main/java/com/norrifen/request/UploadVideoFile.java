/*
 * Puts the voiceFile, fileName and phoneInfo strings into the UPLOADING_VOICEFILE body exactly as
 * set. A JSONException is ignored, and the keys put before it are returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadVideoFile extends BaseRequest implements ICallBackRequst{

	public String phoneInfo;
	public String fileName;
	public String voiceFile;
	
	
	@Override
	public String getInfor() {
		JSONObject js=new JSONObject();
		try {
			js.put("voiceFile", voiceFile);
			js.put("fileName", fileName);
			js.put("phoneInfo", phoneInfo);
		} catch (JSONException e) {
		}
		return js.toString();
	}
	
	@Override
	public FunctionTagTable getNetTag() {
		return FunctionTagTable.UPLOADING_VOICEFILE;
	}

}
