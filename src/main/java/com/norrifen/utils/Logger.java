/*
 * Static logging helpers over android.util.Log with optional file output. Both log overloads
 * always write at info level under fixed tags, while log_d through log_e print only when LOG_LEVEL
 * is at or below their own level. init keeps the context and opens an appending writer only when
 * saveLogFile is set.
 */
package com.norrifen.utils;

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
	final static int LOG_DEBUG = 1;
	final static int LOG_INFO = 2;
	final static int LOG_WARN = 3;
	final static int LOG_ERROR = 4;
	
	/**
	 * With LOG_WARN, log_d and log_i print nothing while log_w and log_e still print; setting
	 * LOG_DEBUG lets all four through.
	 */
	static int LOG_LEVEL = LOG_WARN;
	
	static boolean saveLogFile = false;
	static Context mContext;
	
	static FileWriter fw;
	static BufferedWriter bw;

	
	public static void init(Context c) {
		mContext = c;
		
		// Off by default, so init only keeps the context; when on, it opens a file named
		// yyyyMMddHHmm.log, by minute, in an aicare folder on external storage.
		if (saveLogFile) {
			//将log信息写入SD卡
			File sddir = Environment.getExternalStorageDirectory();
			File logdir = new File(sddir.getAbsolutePath()+"/"+"aicare");
			if (!logdir.exists()) {
				logdir.mkdir();
			}
			
			Date date = new Date();
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmm", Locale.US);
			String filename = df.format(date);
			File logfile = new File(logdir.getAbsolutePath()+"/"+filename+ ".log");
			SimpleDateFormat df2 = new SimpleDateFormat("yyyyMMddHHmmss", Locale.US);
			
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
	}
	
	public static void log(Class<?> className, String log) {
		Log.i(className.getName(), "====" + log);
	}

	public static void log(String log) {
		Log.i("===httpRespones===", log);
	}
	
	/**
	 * Writes at info priority even though it is gated by the debug level.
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
	
	/**
	 * Appends UTF-8 text to a fixed crash file and returns its name, or null after an exception;
	 * when storage is not mounted nothing is written but the name is still returned.
	 */
	@SuppressLint("SdCardPath")
	private  static String  saveCrashInfo2File(String messageinfo)
	{
		String fileName =null;
		try {
			fileName =  "crash-xty.log";
			
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) // 在"/sdcard/xtycrash/"建立文件夾，写入崩溃原因
					{
						String path = "/sdcard/xtycrash/";
						File dir = new File(path);
						if (!dir.exists()) {
							dir.mkdir();
						}
						FileOutputStream fos = new FileOutputStream(path
								+ "/" + fileName, true);
						// The finally block closes the stream even when the write throws.
						try {
							fos.write(messageinfo.getBytes("utf-8"));
						} finally {
							fos.close();
						}
					}
		} catch (Exception e) {
			Log.e("====message====", "an error occured while writing file...", e);
			fileName = null;
		}
		return fileName;
	}
}
