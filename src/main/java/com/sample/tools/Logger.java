/*
 * Static logging helpers that pass messages to Android's Log, filtered by LOG_LEVEL, plus an
 * optional append-mode log file that init opens. All state is static, so init needs to run only
 * once. While saveLogFile is false, init just stores the context.
 */
package com.sample.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Logger {
	static final int LOG_DEBUG = 1;
	static final int LOG_INFO = 2;
	static final int LOG_WARN = 3;
	static final int LOG_ERROR = 4;
	
	/**
	 * Messages below this threshold are dropped. At LOG_DEBUG all four log_ methods print; at 3
	 * only warnings and errors would print.
	 */
	static int LOG_LEVEL = LOG_DEBUG;
	
	static Context mContext = null;
	
	static boolean saveLogFile = false;
	static FileWriter fw = null;
	static BufferedWriter bw = null;
	
	
	public static void init(Context c) {
		mContext = c;
		
		// Returning here leaves fw and bw null, so no file is created.
		if (!saveLogFile) {
			return;
		}
		File logdir = null;
		File sddir = Environment.getExternalStorageDirectory();
		logdir = new File(sddir.getAbsolutePath() + "/" + "aicare");
		if (!logdir.exists()) {
			logdir.mkdir();
		}
		
		Date date = new Date();
		// The file is named after the minute init ran, in yyyyMMddHHmm form. A restart within the
		// same minute reopens the same file, and append mode adds to it rather than overwriting
		// it.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
		String filename = df.format(date);
		File logfile = new File(logdir.getAbsolutePath()+"/"+filename + ".log");
		SimpleDateFormat ddf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);

		try {
			if (!logfile.exists()) {
				logfile.createNewFile();
			}
			fw = new FileWriter(logfile, true);
			bw = new BufferedWriter(fw);
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Tags with the full class name, puts ==== before the text and ignores LOG_LEVEL.
	 */
	public static void log(Class<?> className, String log) {
		Log.i(className.getName(), "====" + log);
	}

	/**
	 * Every call uses one fixed tag, and LOG_LEVEL is ignored here too.
	 */
	public static void log(String log) {
		Log.i("===httpRespones===", log);
	}

	/**
	 * Debug messages are written at Android's info priority.
	 */
	public static void log_d(String tag, String msg) {
		if (LOG_LEVEL <= LOG_DEBUG) {
			Log.i(tag, msg);
		}
	}
	
	public static void log_i(String tag, String msg) {
		if (LOG_LEVEL <= LOG_INFO) {
			Log.i(tag, msg);
		}
	}

	public static void log_w(String tag, String msg) {
		if (LOG_LEVEL <= LOG_WARN) {
			Log.w(tag, msg);
		}
	}
	
	public static void log_e(String tag, String msg) {
		if (LOG_LEVEL <= LOG_ERROR) {
			Log.e(tag, msg);
		}
	}


	@SuppressLint("SdCardPath")
	private static String saveCrashInfo2File(String messageinfo) {

		String fileName = "crash-" + "xty" + ".log";
		try {
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				String path = "/sdcard/xtycrash/";
				File dir = new File(path);
				if (!dir.exists()) {
					dir.mkdir();
				}
				FileOutputStream fos = new FileOutputStream(path + "/"
						+ fileName, true);
				try {
					fos.write(messageinfo.getBytes("utf-8"));
				} finally {
					fos.close();
				}
			}
			return fileName;
		} catch (Exception e) {
			Log.e("====message====", "an error occured while writing file...", e);
		}
		return null;
	}
}
