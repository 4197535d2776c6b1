package com.sample.audiodevice.filehelper;

import android.annotation.SuppressLint;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class CacheUtil {

	public static String rec_file = "audioRecord.txt";
	/**
	 * 判断是否存在sd卡
	 * 
	 * @return
	 */
	public static boolean hasSDCard() {
		// A read-only mount counts as no card.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * 根据URL 拼接保存路径
	 * 
	 * @param url
	 * @return
	 */
	public static String getSavePath(String url) {
		// url is appended directly after the root, which already ends with "/".
		String filePath = getRootFilePath() + url;
		return filePath;
	}

	/**
	 * 根目录
	 * 
	 * @return
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return getSavePath() + "/";// filePath:/sdcard/
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data/com.sample.audiodevice/"; // filePath: /data/data/
		}
	}

	/**
	 * 外部存储根目录
	 * 
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public static String getSavePath() {
		String ext = Environment.getExternalStorageDirectory().getAbsolutePath();  
		return ext;
	}

	/**
	 * Lists the parent of the external storage directory, e.g. "/storage/emulated/0" lists
	 * "/storage/emulated". A path with two or fewer "/"-separated parts, such as "/sdcard", gives
	 * an empty list.
	 */
	public static List<String> getStorageList() {
		List<String> data = new ArrayList<String>();
		String ext = "";

		ext = Environment.getExternalStorageDirectory().getAbsolutePath();
		String[] splits = ext.split("/");

		if (splits.length > 2) {
			ext = ext.substring(0, ext.lastIndexOf("/"));
			File dir = new File(ext);
			File[] files = dir.listFiles();
			if (files != null && files.length > 0) {
				// 列出外部存储上级目录下的所有存储
				for (File file : files) {
					data.add(file.getAbsolutePath());
				}
			}
		} else {
			return data;
		}
		return data;
	}
}
