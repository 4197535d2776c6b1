/*
 * Wraps android.util.Log with one shared tag and a threshold: each method logs only when logLevel
 * is at or below that method's Log priority.
 */
package com.norrifen.utils;

import android.util.Log;

public class SMLog {
	
	/**
	 * Priorities run from VERBOSE 2 to ERROR 6, so 2 lets every call through, while 5 would keep
	 * only w and e.
	 */
	public static int logLevel =2;
	public static  String TAG = "com.norrifen";
	
	
	public static void i(String info) {
		if (logLevel <= Log.INFO) {
			Log.i(TAG, info);
		}
	}
	
	public static void e(String info) {
		if (logLevel <= Log.ERROR) {
			Log.e(TAG, info);
		}
	}
	public static void d(String info) {
		if (logLevel <= Log.DEBUG) {
			Log.d(TAG, info);
		}
	}
	public static void v(String info) {
		if (logLevel <= Log.VERBOSE) {
			Log.v(TAG, info);
		}
	}
	public static void w(String info) {
		if (logLevel <= Log.WARN) {
			Log.w(TAG, info);
		}
	}
}
