package com.norrifen.utils;

import java.security.MessageDigest;

public class MD5Utils {

	/** The 32-character lowercase hex MD5 of the UTF-8 bytes; "" for null. */
	public static String getMD5Str(String str) {
		if (str == null)
			return "";
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder(32);
			for (byte b : digest)
				sb.append(String.format("%02x", b & 0xff));
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
