package com.norrifen.utils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's helpers. The device-information members (getMobileInfo, getModel, ...) are inherited
 * from the sample driver's CommonTools.
 */
public class CommonTools extends com.sample.audiodevice.CommonTools {

	private static final String TAG = "CommonTools";
	/** Separator of the stored validation-code lists. */
	private static final String CODE_SEPARATOR = ",";

	/** The application context; set by CustomApplication and MainTabActivity. */
	public static Context context;

	/** The device id, or ANDROID_ID when the id may not be read, or "" when neither is there. */
	public static String getIMEI(Context c) {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) c.getSystemService(Context.TELEPHONY_SERVICE);
			if (tm != null)
				id = tm.getDeviceId();
		} catch (Exception e) {
			Log.w(TAG, "getDeviceId: " + e);
		}
		if (id == null || id.length() == 0) {
			try {
				id = Settings.Secure.getString(c.getContentResolver(), Settings.Secure.ANDROID_ID);
			} catch (Exception e) {
				Log.w(TAG, "ANDROID_ID: " + e);
			}
		}
		return id == null ? "" : id;
	}

	public static boolean checkNetWorkStatus(Context c) {
		return NetWorkUtil.checkNetAvailable(c);
	}

	/** The whole asset decoded as UTF-8, or "" when it cannot be read. */
	public static String getText(Context c, String assetName) {
		InputStream in = null;
		try {
			in = c.getAssets().open(assetName);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0)
				out.write(buf, 0, n);
			return new String(out.toByteArray(), "UTF-8");
		} catch (Exception e) {
			Log.w(TAG, "getText " + assetName + ": " + e);
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/** The same as getText, read through the static context. */
	public static String getAssertFile(String name) {
		if (context == null)
			return "";
		return getText(context, name);
	}

	/** Splits a stored code list; never null, empty for null or "". */
	public static ArrayList<String> getValidateCodesForArray(String codes) {
		ArrayList<String> list = new ArrayList<String>();
		if (codes == null)
			return list;
		for (String code : codes.split(CODE_SEPARATOR)) {
			if (code.trim().length() > 0)
				list.add(code.trim());
		}
		return list;
	}

	/** Joins codes for storage; getValidateCodesForArray reads the result back. */
	public static String getValidateCodesForString(List<String> codes) {
		StringBuilder sb = new StringBuilder();
		if (codes == null)
			return "";
		for (String code : codes) {
			if (code == null || code.trim().length() == 0)
				continue;
			if (sb.length() > 0)
				sb.append(CODE_SEPARATOR);
			sb.append(code.trim());
		}
		return sb.toString();
	}

	/** Opens the dialer with the number filled in. */
	public static void dial(String number, Context c) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		c.startActivity(intent);
	}

	/** Mode 1 of the stored test mode is the calibration path. */
	public static boolean isCalibrationMode(Context c) {
		return LxPreferenceCenter.getInstance().getCurrentMode(c) == 1;
	}

	/**
	 * Whether a plug event may start the meter: the meter talks over the audio path, so not
	 * while a call holds it.
	 */
	public static boolean isCanInsert(Context c) {
		AudioManager am = (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
		if (am == null)
			return true;
		int mode = am.getMode();
		return mode != AudioManager.MODE_IN_CALL && mode != AudioManager.MODE_IN_COMMUNICATION;
	}

	/** Rounded to one decimal. */
	public static double round(float value) {
		return Math.round(value * 10) / 10.0;
	}

	public static long getCurrentTimeMillis() {
		return System.currentTimeMillis();
	}

	public static void printMemoryUsage(String tag) {
		Runtime rt = Runtime.getRuntime();
		long used = (rt.totalMemory() - rt.freeMemory()) / 1024;
		Log.d(TAG, tag + " memory used " + used + "KB, max " + rt.maxMemory() / 1024 + "KB");
	}

	/** Wraps an HTML fragment so that it fits the WebView's width. */
	public static String reSizeWebView(String html) {
		return "<html><head><meta charset=\"utf-8\"/>"
				+ "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0\"/>"
				+ "<style>img{max-width:100%;height:auto;} body{word-wrap:break-word;}</style>"
				+ "</head><body>" + (html == null ? "" : html) + "</body></html>";
	}

	public static View getView(Context c, int layout, ViewGroup root) {
		return LayoutInflater.from(c).inflate(layout, root);
	}
}
