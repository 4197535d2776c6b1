/*
 * Mutable static counter and connection flag, shared through public fields.
 */
package com.weltero.device.wrapper.util;

/**
 * 类功能：存储设备常量
 */
public class Constants {
	public static int mCount = 1;
	/**
	 * 设备是否已连接
	 */
	public static boolean isSheBeiActive = false;
}
