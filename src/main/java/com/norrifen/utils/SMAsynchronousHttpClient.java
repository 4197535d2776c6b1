package com.norrifen.utils;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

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
		client.get(context, url, textParams(params), handler);
	}

	/**
	 * The callers put numbers (put(String, int/long)), which loopj 1.4.4 keeps as objects and
	 * leaves out of a GET's query; they are moved to the text parameters so that they are sent.
	 */
	@SuppressWarnings("unchecked")
	private static RequestParams textParams(RequestParams params) {
		if (params == null) {
			return null;
		}
		try {
			java.lang.reflect.Field texts = RequestParams.class.getDeclaredField("urlParams");
			java.lang.reflect.Field objects = RequestParams.class.getDeclaredField("urlParamsWithObjects");
			texts.setAccessible(true);
			objects.setAccessible(true);
			java.util.Map<String, Object> values = (java.util.Map<String, Object>) objects.get(params);
			for (java.util.Iterator<java.util.Map.Entry<String, Object>> it = values.entrySet().iterator(); it.hasNext();) {
				java.util.Map.Entry<String, Object> e = it.next();
				if (e.getValue() instanceof Number || e.getValue() instanceof Boolean) {
					((java.util.Map<String, String>) texts.get(params)).put(e.getKey(), String.valueOf(e.getValue()));
					it.remove();
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return params;
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, params, handler);
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, params, handler);
	}
}
