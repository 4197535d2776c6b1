/*
 * Turns the login input, password, phone description and IMEI into the USER_LOGIN body. A
 * JSONException is logged, and whatever was put before it is returned.
 */
package com.norrifen.request;

import com.norrifen.utils.Constants.FunctionTagTable;
import com.norrifen.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginRequst extends BaseRequest implements ICallBackRequst{

		public String logininput;
		public String password;
		public String phoneType;//手机类型、型号、系统版本，用分号分隔。如："Xiaomi;2013022;2.3.6"
		/**
		 * When imei is null, the key is left out of the body, because org.json's put removes a key
		 * that is given a null value.
		 */
		public String imei;
		public String appType;//app类型
		

		@Override
		public String getInfor() {
			JSONObject json = new JSONObject();
			try {
				json.put("logininput", logininput);
				json.put("password", password);
				json.put("phoneType", phoneType);
				json.put("imei", imei);
				json.put("appType", 0);

			} catch (JSONException e) {
				Logger.log("login error" +e.getLocalizedMessage());
			}
			return json.toString();
		}

		@Override
		public FunctionTagTable getNetTag() {
			return FunctionTagTable.USER_LOGIN;
		}
	}
