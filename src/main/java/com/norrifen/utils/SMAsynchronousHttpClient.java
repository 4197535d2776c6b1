package com.norrifen.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

/**
 * One shared loopj client for the app's server calls. URLs are absolute (ConstantDefine.basePath
 * plus the action); nothing is prepended. Callbacks arrive on the looper of the thread that made
 * the handler.
 */
public class SMAsynchronousHttpClient {

	private static final int TIMEOUT = 20000;
	private static final AsyncHttpClient client = new AsyncHttpClient();

	static {
		client.setTimeout(TIMEOUT);
	}

	public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, url, plain(params), handler);
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, plain(params), handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, plain(params), handler);
	}

	/**
	 * loopj sends the values of put(String, Object) only when they are text, so a float or boolean
	 * that a caller puts would be left out of the request. Such values are sent as their text.
	 */
	@SuppressWarnings("unchecked")
	private static RequestParams plain(RequestParams params) {
		if (params == null) {
			return null;
		}
		try {
			Field f = RequestParams.class.getDeclaredField("urlParamsWithObjects");
			f.setAccessible(true);
			Map<String, Object> objects = (Map<String, Object>) f.get(params);
			for (Map.Entry<String, Object> e : new ArrayList<Map.Entry<String, Object>>(objects.entrySet())) {
				if (e.getValue() instanceof Number || e.getValue() instanceof Boolean) {
					objects.remove(e.getKey());
					params.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
		} catch (Exception e) {
			// a loopj without that field sends what it sends
		}
		return params;
	}
}
