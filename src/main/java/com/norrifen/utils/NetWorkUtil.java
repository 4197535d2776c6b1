/*
 * Reports whether the device's active network is connected, using the system ConnectivityManager.
 */
package com.norrifen.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/**
	 * 检测网络是否开启
	 */
	public static boolean checkNetAvailable(Context context) {

		boolean available = false;

		// With no active network getActiveNetworkInfo returns null; that exception, like any other
		// here, is swallowed, so the result stays false.
		try {

			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);

			NetworkInfo networkInfo = cm.getActiveNetworkInfo();

			available = networkInfo.isConnected();

		} catch (Exception e) {

		}
		return available;
	}
}
