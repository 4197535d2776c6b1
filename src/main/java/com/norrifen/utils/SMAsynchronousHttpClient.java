package com.norrifen.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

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

	/** The handlers whose callbacks are still to come (see held). */
	private static final Set<AsyncHttpResponseHandler> pending = Collections.synchronizedSet(new HashSet<AsyncHttpResponseHandler>());

	public static void get(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(context, url, plain(params), held(handler));
	}

	public static void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(context, url, plain(params), held(handler));
	}

	public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(url, plain(params), held(handler));
	}

	/**
	 * loopj 1.4.4 reaches a handler from its queued callbacks only through a WeakReference, so a
	 * handler nothing else holds (the callers' anonymous ones) can be collected before its
	 * callbacks run, which are then silently lost. The handler is held here until the looper has
	 * run past its finish callback.
	 */
	private static ResponseHandlerInterface held(final AsyncHttpResponseHandler handler) {
		if (Looper.myLooper() == null) {
			return handler; // no looper: loopj calls back on its own thread, with a strong reference
		}
		pending.add(handler);
		final Handler looper = new Handler();
		return (ResponseHandlerInterface) Proxy.newProxyInstance(ResponseHandlerInterface.class.getClassLoader(),
				new Class<?>[] {ResponseHandlerInterface.class}, (proxy, method, args) -> {
					try {
						return method.invoke(handler, args);
					} catch (InvocationTargetException e) {
						throw e.getCause();
					} finally {
						if ("sendFinishMessage".equals(method.getName())) {
							looper.post(() -> pending.remove(handler));
						}
					}
				});
	}

	/**
	 * loopj 1.4.4 has no put(String, int|long|float): such values land in put(String, Object) and
	 * are then left out of the request. They are turned into their text here, as later versions
	 * send them.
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
			// another loopj: its own put overloads apply
		}
		return params;
	}
}
