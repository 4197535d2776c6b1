package com.norrifen.utils;

/**
 * String checks used by the input screens. All methods accept null.
 */
public class StringTools {

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** Trimmed text; "" for null. */
	public static String toTrim(String str) {
		return str == null ? "" : str.trim();
	}

	/** A mobile number: exactly 11 digits. */
	public static boolean isValidNumber(String str) {
		return str != null && str.matches("[0-9]{11}");
	}

	/** Digits only (at least one). */
	public static boolean isNumber(String str) {
		return str != null && str.matches("[0-9]+");
	}

	/** Digits and Latin letters only (at least one), as in a device serial number. */
	public static boolean isNumberAndCharacter(String str) {
		return str != null && str.matches("[0-9A-Za-z]+");
	}

	/** Digits, Latin letters and Chinese characters only; "" passes, as memo fields are optional. */
	public static boolean isNumberAndCharacterAndHanZi(String str) {
		return str != null && str.matches("[0-9A-Za-z\u4e00-\u9fa5]*");
	}

	/** Java strings are already Unicode; the text is returned as it is for UTF-8 encoding. */
	public static String default2utf_8(String str) {
		return str;
	}
}
