// Stand-in for the outside Umeng update service (com.umeng.update), written from its callers: there is no update service to ask, so every check ends as "no update".
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {

	private static boolean updateOnlyWifi = true;

	public static void setUpdateOnlyWifi(boolean onlyWifi) {
		updateOnlyWifi = onlyWifi;
	}

	/** Checks for a new version. Without an update service the answer is always "no update", so nothing is shown. */
	public static void update(Context context) {
		Log.i("UmengUpdateAgent", "update check (onlyWifi=" + updateOnlyWifi + "): no update");
	}
}
