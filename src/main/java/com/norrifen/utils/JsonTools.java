package com.norrifen.utils;

import android.text.Html;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonTools {
	
	/**
	 * return integer data value of key that in JSONObject
	 * @param root
	 * @param key
	 * @return
	 */
	public static int getInt(JSONObject root, String key) {
		int value = 0;
		try {
			if (root.isNull(key)) {
				return value;
			} else {
				value = root.getInt(key);
				return value;
			}

		} catch (Exception e) {
			return value;
		}
	}
	
	/**
	 * return string data value of key that in JSONObject
	 * @param root
	 * @param key
	 * @return
	 */
	public static String getString(JSONObject root, String key) {
		String value = "";
		try {
			if (root.isNull(key)) {
				return value;
			} else {
				value = Html.fromHtml(root.getString(key)).toString();
				return value;
			}

		} catch (Exception e) {
			return value;
		}
	}
	
	/**
	 * return string data value of key that in JSONObject
	 * @param root
	 * @param key
	 * @return
	 */
	public static String getString2(JSONObject root, String key) {
		String value = "";
		try {
			if (root.isNull(key)) {
				return value;
			} else {
				value = root.getString(key);
				return value;
			}

		} catch (Exception e) {
			return value;
		}
	}
	
	/**
	 * return double data value of key that in JSONObject
	 * @param root
	 * @param key
	 * @return
	 */
	public static double getDouble(JSONObject root, String key) {
		double value = 0;
		try {
			if (root.isNull(key)) {
				return value;
			} else {
				value = root.getDouble(key);
				return value;
			}

		} catch (Exception e) {
			return value;
		}
	}
	
	/**
	 * return long data value of key that in JSONObject
	 * @param root
	 * @param key
	 * @return
	 */
	public static long getLong(JSONObject root, String key) {
		long value = 0;
		try {
			if (root.isNull(key)) {
				return value;
			} else {
				value = root.getLong(key);
				return value;
			}

		} catch (Exception e) {
			return value;
		}
	}
	
	/**
	 * return jsonarray object value of key that in JSONObject
	 * @param root
	 * @param key
	 * @return
	 */
	public static JSONArray getJsonArray(JSONObject root, String key) {
		JSONArray value = new JSONArray();
		try {
			value = root.getJSONArray(key);
		} catch (Exception e) {
			value = new JSONArray();
			Logger.log("---"+e.getLocalizedMessage());
		}
		return value;
	}
	
	/**
	 * return boolean data value of key that in JSONObject
	 * @param root
	 * @param key
	 * @return
	 */
	public static boolean getBoolean(JSONObject root, String key) {
		boolean value = false;
		try {
			value = JsonTools.getString(root, key).equals("true")? true : false;
		} catch (Exception e) {
		}
		return value;
	}
	
	/**
	 * to get JSONObject instance with root object string,
	 * if exception throw,return an empty JSONObject instance
	 * @param jsonStr
	 * @return
	 */
	public static JSONObject getJsonObject(String jsonStr) {
		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(jsonStr);
		} catch (Exception e) {
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}
	
	/**
	 * to get JSONObject instance with root object ,
	 * if exception throw,return an empty JSONObject instance
	 * @param js
	 * @param key
	 * @return
	 */
	public static JSONObject getJsonObject(JSONObject js, String key) {
		JSONObject jsonObject = null;
		try {
			jsonObject = js.getJSONObject(key); 
		} catch (Exception e) {
			jsonObject = new JSONObject();
		}
		return jsonObject;
	}
}
