package com.norrifen.utils;

import android.content.Context;

import com.loopj.android.http.RequestParams;
import com.loopj.android.http.TextHttpResponseHandler;
import com.norrifen.entities.UserInfor;

import org.apache.http.Header;

import java.util.Map;

/**
 * Stores the user's "guide shown" flags (UserInfor.showGuide) on the device and on the server.
 */
public class GuideUtils {

	private static final String[] GUIDE_KEYS = { "deviceGuide", "testGuide", "bloodSugerRecordGuide",
			"medicineRecordGuide", "medicinePlanGuide", "testPlanGuide" };

	public static void setUserGuideFlags(Context context) {
		Map<String, Integer> showGuide = UserInfor.showGuide;
		if (showGuide.isEmpty())
			return;
		LxPreferenceCenter.getInstance().saveShowGuide(context, showGuide);

		RequestParams params = new RequestParams();
		params.put("sessionid", LxPreferenceCenter.getInstance().getUserAssion(context));
		params.put("userid", LxPreferenceCenter.getInstance().getUserId(context));
		for (String key : GUIDE_KEYS) {
			Integer value = showGuide.get(key);
			if (value != null)
				params.put(key, String.valueOf(value));
		}
		SMAsynchronousHttpClient.get(context, ConstantDefine.basePath + Constants.GETGUIDE, params,
				new TextHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers, String response) {
						Logger.log("setUserGuideFlags: " + response);
					}

					@Override
					public void onFailure(int statusCode, Header[] headers, String response, Throwable e) {
						Logger.log_w("GuideUtils", "setUserGuideFlags failed: " + statusCode + " " + e);
					}
				});
	}
}
