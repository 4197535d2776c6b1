package com.weltero.logcat;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Uncaught-exception logger: once init has run, an exception that ends any thread is appended,
 * with the time, the thread and the device, to crash/crash-xty.log in the app's external files
 * folder (the internal files folder when there is none), then handed on to the handler that was
 * installed before.
 */
public class CrashLogger2 implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "CrashLogger2";
	private static final String FILE_NAME = "crash-xty.log";

	private static CrashLogger2 instance = null;
	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	private CrashLogger2() {
	}

	public static synchronized CrashLogger2 getInstance() {
		if (instance == null) {
			instance = new CrashLogger2();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init keeps the handler found by the first.
		if (current != this) {
			mDefaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		saveCrashInfo2File(thread, ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveCrashInfo2File(Thread thread, Throwable ex) {
		StringWriter trace = new StringWriter();
		PrintWriter pw = new PrintWriter(trace);
		ex.printStackTrace(pw);
		pw.close();
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		String info = "==== " + time + " thread " + thread.getName() + "\n" + "device " + Build.MANUFACTURER
				+ " " + Build.MODEL + " sdk " + Build.VERSION.SDK_INT + "\n" + trace + "\n";
		try {
			File base = mContext.getExternalFilesDir(null);
			if (base == null) {
				base = mContext.getFilesDir();
			}
			File dir = new File(base, "crash");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			FileOutputStream fos = new FileOutputStream(new File(dir, FILE_NAME), true);
			try {
				fos.write(info.getBytes("utf-8"));
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing file...", e);
		}
	}
}
