/*
 * Request body for an upload: getInfor packs the three public fields into a JSON string, and
 * getNetTag marks the request as the voice-file upload.
 */
package com.sample.audiodevice.uploadaudio;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadingPortraitRequest extends BaseRequest implements
		ICallBackRequst {
	public String voiceFile;
	public String fileName;
	public String phoneInfo;

	@Override
	public String getInfor() {
		JSONObject js = new JSONObject();

		try {
			// org.json drops a key whose value is null, so unset fields are simply left out of the
			// JSON.
			js.put("voiceFile", voiceFile);
			js.put("fileName", fileName);
			js.put("phoneInfo", phoneInfo);

		} catch (JSONException e) {

		}

		return js.toString();
	}

	@Override
	public Comstants.FunctionTagTable getNetTag() {
		return Comstants.FunctionTagTable.UPLOADING_VOICEFILE;
	}

}
