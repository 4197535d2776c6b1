/*
 * Collects device details from android.os.Build and /proc/cpuinfo into strings. It can also append
 * an exception's stack trace to a file on external storage. Spaces in the Build values are
 * replaced with underscores, and getMobileInfo joins model, manufacturer and CPU name with "--".
 */
package com.sample.audiodevice;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.PrintStream;


@SuppressLint("DefaultLocale")
public class CommonTools {
	/**
	 * For example, a model of "Model X" becomes "Model_X".
	 */
	public static String getModel() {
		String model = Build.MODEL;
		model = model.replace(' ', '_');
		return model;
	}

	public static String getManuFacturer() {
		String model = Build.MANUFACTURER;
		model = model.replace(' ', '_');
		return model;
	}

	public static String getSDKVersion() {
		String model = Build.VERSION.SDK;
		model = model.replace(' ', '_');
		return model;
	}

	public static String getMobileInfo() {
		return getModel() + "--" + getManuFacturer() + "--" + getCpuName();
	}

	/**
	 * Does nothing unless forPrint is true and external storage is mounted. It then appends the
	 * trace to recordName in the storage root and ignores any write error.
	 */
	public static void write2SD(boolean forPrint, Throwable ex,
			String recordName) {
		File path;
		if (!forPrint) {
			return;
		}
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			File dir = Environment.getExternalStorageDirectory();
			path = new File(dir.toString(), recordName);
			try {
				PrintStream s = new PrintStream(new FileOutputStream(path,
						true));
				ex.printStackTrace(s);
				s.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Takes the first line that contains "hardware" in any letter case and splits it at a colon
	 * followed by one whitespace character. For example, "Hardware\t: abc" gives "abc". It returns
	 * "" when no line matches or the file cannot be read. It also returns "" when the matching
	 * line has no such separator, because the resulting index error is caught.
	 */
	@SuppressLint("DefaultLocale")
	public static String getCpuName() {
		String str1 = "/proc/cpuinfo";
		String str2 = "";
		String cpuInfo = "";
		BufferedReader localBufferedReader = null;

		try {
			FileReader fr = new FileReader(str1);
			localBufferedReader = new BufferedReader(fr);
			while ((str2 = localBufferedReader.readLine()) != null) {
				if (str2.toLowerCase().indexOf("hardware") >= 0) {
					String[] arrayOfString = str2.split(":\\s");
					cpuInfo = arrayOfString[1].trim();
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (localBufferedReader != null) {
				try {
					localBufferedReader.close();
				} catch (Exception e) {
				}
			}
		}

		return cpuInfo;
	}
}
