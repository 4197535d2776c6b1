package com.sample.audiodevice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.sample.tools.ResultListAdapter;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@SuppressLint("DefaultLocale")
public class Utils {
	/**
	 * The simple class name, e.g. "com.sample.audiodevice.Utils" gives "Utils". This is an
	 * instance field, so static methods cannot use it.
	 */
	String LOG_TAG = this.getClass().getName().substring(this.getClass().getName().lastIndexOf(".") + 1);
	public static Context context = null;
	public static final boolean DEBUG = true;
	public static final String TAG = "zhgr";
	public static final int BLOOD_HEIGH_VALUE = 600;
	public static final int BLOOD_LOW_VALUE = 20;
	public static String currentSN = "";
	/**
	 * Each single call is synchronized, but iterating still needs a manual lock on the list.
	 */
	public static List<String> resultList = Collections.synchronizedList(new ArrayList<String>());
	public static ResultListAdapter adapter = null;
	public static final int MODE_NUMBER = 1; // 数字
	public static final int MODE_CHARACTER = 2; // 字母
	public static final int MODE_NUMANDCHARACTER = 3; // 字母和数字
	public static String deviceSendResult = ""; // 仪器返回结果缓存
	public static CommandQueue commandQueue = new CommandQueue(); // 命令队列
	public static String commandStr = ""; // 当前指令
	public static boolean isRecordToFile = false; // 记录数据到文件
	public static long startTime = 0; // 命令生成的时间
	public static long stopTime = 0; // 测量结果返回的时间
	public static long stopTime2 = 0; // 分析结束的时间
	public static boolean isReturnCommandResult = true; // 是否收到测量结果，初始化时为true
	public static boolean isWaitAnalyze = false; // 是否分析结果
	public static int lastCommandResultLength = 0; // 上次接收数据的大小
	public static boolean isAnalyzed = false; // 判断是否分析完
	public static boolean isFactoryMode = false; // 是否是进入厂测模式

	/**
	 * Joins model, manufacturer, CPU name and SDK with "--". Spaces become underscores in every
	 * part except the CPU name.
	 */
	public static String getMobileInfo() {
		return new StringBuilder().append(getModel()).append("--").append(getManuFacturer()).append("--")
				.append(getCpuName()).append("--").append(getSDKVersion()).toString();
	}

	static String getModel() {
		String model = android.os.Build.MODEL;
		model = model.replace(' ', '_');
		return model;
	}

	static String getManuFacturer() {
		String model = android.os.Build.MANUFACTURER;
		model = model.replace(' ', '_');
		return model;
	}

	static String getSDKVersion() {
		String model = android.os.Build.VERSION.SDK;
		model = model.replace(' ', '_');
		return model;
	}

	@SuppressLint("DefaultLocale")
	static String getCpuName() {
		String cpuInfoPath = "/proc/cpuinfo";
		String cpuName = "";
		BufferedReader reader = null;
		try {
			FileReader fr = new FileReader(cpuInfoPath);
			reader = new BufferedReader(fr);
			String line = reader.readLine();
			while (line != null) {
				if (line.toLowerCase().indexOf("hardware") >= 0) {
					cpuName = line.split(":\\s")[1].trim();
					break;
				}
				line = reader.readLine();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return cpuName;
	}

	/**
	 * 中文转化字节
	 * 
	 * @param s
	 * @return
	 */
	public static byte[] stringToBytes(String s) {
		// A null input gives a null result.
		byte[] buf = null;
		if (s != null) {
			try {
				buf = s.getBytes("UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return buf;
	}

	/**
	 * 除去字节中无用的字符
	 * 
	 * @param origin
	 * @return
	 */
	public static byte[] cleanBytes(byte[] origin) {
		// Cuts at the first 0x00 byte, e.g. {0x41,0x42,0x00,0x43} gives {0x41,0x42}. A leading
		// 0x00 gives an empty array. Null or empty input gives null.
		if (origin != null && origin.length > 0) {
			int i = 0;
			for (i = 0; i < origin.length; i++) {
				if (origin[i] == (byte) 0x00) {
					break;
				}
			}
			byte[] data = new byte[i];
			System.arraycopy(origin, 0, data, 0, i);
			return data;
		}
		return null;
	}

	/**
	 * 字节中文转化
	 * 
	 * @param bytes
	 * @return
	 */
	public static String bytesToString(byte[] bytes) {
		// Returns null, not "", for null or empty input.
		if (bytes != null && bytes.length > 0) {
			try {
				return new String(bytes, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * 转化成二进制字节码
	 * 
	 * @param src0
	 * @param src1
	 * @return
	 */
	public static byte uniteBytes(byte src0, byte src1) {
		// Both bytes must be ASCII hex digits, e.g. '3','A' gives 0x3A. The low nibble of _b0 is
		// zero after the shift, so XOR acts as OR. A non-hex byte throws NumberFormatException.
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src0 })).byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src1 })).byteValue();
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}

	/**
	 * byte
	 * 
	 * @param src
	 * @return
	 */
	public static byte uniteInt(byte[] src) {
		// Same as uniteBytes on src[0] and src[1]. src needs at least two elements.
		byte _b0 = Byte.decode("0x" + new String(new byte[] { src[0] })).byteValue();
		_b0 = (byte) (_b0 << 4);
		byte _b1 = Byte.decode("0x" + new String(new byte[] { src[1] })).byteValue();
		byte ret = (byte) (_b0 ^ _b1);
		return ret;
	}

	/**
	 * 转成原始的字节字符
	 * 
	 * @param src
	 * @return
	 */
	public static byte[] HexString2Bytes(String src) {
		// Always returns 8 bytes built from the first 16 characters, e.g. "0011223344556677" gives
		// {0x00,0x11,...,0x77}. Characters past 16 are ignored, and fewer than 16 throws.
		byte[] ret = new byte[8];
		byte[] tmp = src.getBytes();
		for (int i = 0; i < 8; i++) {
			ret[i] = uniteBytes(tmp[i * 2], tmp[i * 2 + 1]);
		}
		return ret;
	}

	/**
	 * 计算校验位
	 * 
	 * @param data
	 * @param from
	 * @param len
	 * @return
	 */
	public static char calcCheckSum(byte[] data, int from, int len) {
		// Sums the values of the uppercase hex digits in data[from, from+len). Any other byte,
		// including a-f, is skipped. The low 4 bits are returned as an uppercase hex char, e.g.
		// "1F" gives 16, which masks to 0 and returns '0'.
		char result = 0;
		int sum = 0;

		// 累加十六进制字符的数值
		for (int i = from; i < from + len; i++) {
			if (data[i] >= 0x30 && data[i] <= 0x39) {
				sum += (data[i] - 0x30);
			} else if (data[i] >= 0x41 && data[i] <= 0x46) {
				sum += (data[i] - 0x41 + 10);
			}
		}
		sum &= 0xf;

		// After the mask, sum is always in 0..15.
		if (sum >= 0 && sum <= 9) {
			result = (char) (sum + 0x30);
		} else {
			result = (char) (sum + 0x41 - 10);
		}

		return result;
	}

	public static void showlog(String loginfo) {
		if (DEBUG) {
			Log.i(TAG, "------ " + loginfo + " ------");
		}

	}

	/**
	 * 字节转字符串
	 * 
	 * @param ASCIIs
	 * @return
	 */
	public static String ascii2String(byte[] ASCIIs) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ASCIIs.length; i++) {
			sb.append((char) ASCIIs[i]);
		}
		return sb.toString();
	}

	/**
	 * 将字节码转化10进制
	 */
	public static int ascii2Int(byte[] ASCIIs) {
		// Leading '0' characters are dropped. An empty or all-zero input parses as "0", e.g.
		// "0042" gives 42. Any non-digit throws NumberFormatException.
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < ASCIIs.length; i++) {
			char charStr = (char) ASCIIs[i];
			if (sb.length() == 0 && charStr == '0') {

			} else {
				sb.append((char) ASCIIs[i]);
			}
		}
		String value = (sb == null || sb.toString().equals("")) ? "0" : sb.toString();
		return Integer.parseInt(value);
	}

	/**
	 * 验证结果字符是否有效
	 */
	public boolean isValidResultAscii(int ascii) {
		// Accepts digits, uppercase A-Z and carriage return (0x0D).
		boolean result = false;

		if ((ascii >= 0x30 && ascii <= 0x39) || (ascii >= 0x41 && ascii <= 0x5A)
				|| (ascii == 0xd)) {
			result = true;
		}

		return result;
	}

	/**
	 * 验证字符串
	 */
	public static boolean validateStrAscii(String str, int mode) {
		boolean result = false;

		// An unknown mode returns false.
		switch (mode) {
		case MODE_NUMBER:
			result = validateStrOfNumber(str);
			break;
		case MODE_CHARACTER:
			result = validateStrOfCharacter(str);
			break;
		case MODE_NUMANDCHARACTER:
			result = validateStrAsciiOfAll(str);
			break;
		}
		return result;
	}

	public static boolean validateStrOfNumber(String str) {
		// An empty string passes.
		boolean result = true;

		for (int i = 0; i < str.length(); i++) {
			int charInt = (int) str.charAt(i);
			if (!(charInt >= 0x30 && charInt <= 0x39)) {
				result = false;
				break;
			}
		}

		return result;
	}

	public static boolean validateStrOfCharacter(String str) {
		// An empty string passes.
		boolean result = true;

		for (int i = 0; i < str.length(); i++) {
			int charInt = (int) str.charAt(i);
			if (!(charInt >= 0x41 && charInt <= 0x5a)) {
				result = false;
				break;
			}
		}

		return result;
	}

	public static boolean validateStrAsciiOfAll(String str) {
		// Unlike the two checks above, an empty string fails here.
		boolean result = false;

		for (int i = 0; i < str.length(); i++) {
			int charInt = (int) str.charAt(i);
			if ((charInt >= 0x30 && charInt <= 0x39) || (charInt >= 0x41 && charInt <= 0x5a)) {
				result = true;
			} else {
				result = false;
				break;
			}
		}

		return result;
	}

	/**
	 * 返回指令结果的最小长度
	 */
	public static int getResultMinLen(String cmd) {
		// Minimum reply length for a command. "\r"-terminated commands must match exactly, so "22"
		// without CR falls through to 1. The "77" prefix test matches any command starting with
		// "77".
		int resultMinLen = 0;

		if (cmd.equals("00\r") || cmd.startsWith("11")) {
			resultMinLen = 3;
		} else if (cmd.equals("22\r")) {
			resultMinLen = 13;
		} else if (cmd.equals("checkmeterid")) {
			resultMinLen = 13;
		} else if (cmd.equals("33\r")) {
			resultMinLen = 10;
		} else if (cmd.equals("44\r")) {
			resultMinLen = 5;
		} else if (cmd.equals("55\r")) {
			resultMinLen = 10;
		} else if (cmd.equals("66\r")) {
			resultMinLen = 6;
		} else if (cmd.startsWith("JJ") || cmd.startsWith("AA") || cmd.startsWith("GG")) {
			resultMinLen = 3;
		} else if (cmd.equals("88\r")) {
			resultMinLen = 4;
		} else if (cmd.startsWith("77$\r".substring(0, 2))) {
			resultMinLen = 3;
		} else {
			resultMinLen = 1;
		}
		return resultMinLen;
	}
}
