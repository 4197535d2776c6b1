/*
 * Turns a meter reading string into a result and check flags, maps error codes to labels, and
 * rates a glucose value against shared thresholds. dealData sets level to 1 and getBloodsugarLevel
 * overwrites it, so call order decides which value level holds.
 */
package com.norrifen.entities;

import android.content.Context;

public class Testentity {
	public static final int TEST_ABNORMAL_CASES = 0;
	public static final int TEST_ILLEGAL_SN = 1;// SN非法
	public static final int TEST_SN_BINDED_TO_OTHER = 2;// SN被别的用户绑定了

	/**
	 * Equal to TEST_UART_ABNORMAL, as TEST_ABNORMAL_PAPER_CASES equals TEST_CHESUM_ERROR, so 10
	 * and 20 map to those two labels.
	 */
	public static final int TEST_DEVICE_ABNORMAL_CASES = 10;// 设备异常
	public static final int TEST_UART_ABNORMAL = 10;// 异常
	public static final int TEST_POWER_EXHAUSTED = 11;// 电压低
	public static final int TEST_OVER_TEMP = 12;// 温控异常
	public static final int TEST_LDO_POWER_ERR = 13;// 功率管异常
	public static final int TEST_INSERT_WITH_PAPER = 14;// 插入异常

	public static final int TEST_ABNORMAL_PAPER_CASES = 20;// test paper异常
	public static final int TEST_HIGH_ERROR = 21;// 试纸太高
	public static final int TEST_LOW_ERROR = 22;// 试纸太低
	public static final int TEST_CHESUM_ERROR = 20;// 试纸校验错误
	public static final int INIT_COMMU_ERROR = 31;//仪器初始化时通信错误
	public static final int TEST_COMMU_ERROR = 32;//测量过程中通信错误

	/**
	 * Not final: these thresholds are static and shared by every instance.
	 */
	public static int LOW_BLOOD = 70;// 血糖低限
	public static int HI_BLOOD = 130;// 血糖高限
	public static int HI_BLOOD_MEAL = 180;

	public String result;// 返回结果
	public String errorMes = "";
	public boolean isHistroty;
	public boolean isCheckError;
	public boolean isnomal;
	public int errType;
	public int level = 1;

	public Testentity(Context context) {
	}
	
	/**
	 * 获取异常的描述
	 * @param index
	 * @return
	 */
	public static String getAbnormalDescByIndex(int index) {
		// Codes with no case, such as 0, 31 and 32, return the empty string.
		String descString = "";
		switch (index) {
		case TEST_ILLEGAL_SN:// SN非法
			descString = "ILLEGAL_SN";
			break;
		case TEST_SN_BINDED_TO_OTHER:// SN被别的用户绑定了
			descString = "SN_BINDED_TO_OTHER";
			break;
		case TEST_UART_ABNORMAL:// 异常
			descString = "UART_ABNORMAL";
			break;
		case TEST_POWER_EXHAUSTED:// 电压低
			descString = "POWER_EXHAUSTED";
			break;
		case TEST_OVER_TEMP:// 温控异常
			descString = "OVER_TEMP";
			break;
		case TEST_LDO_POWER_ERR:// 功率管异常
			descString = "LDO_POWER_ERR";
			break;
		case TEST_INSERT_WITH_PAPER:// 插入异常
			descString = "INSERT_WITH_PAPER";
			break;
		case TEST_HIGH_ERROR:// 试纸太高
			descString = "TEST_HIGH_ERROR";
			break;
		case TEST_LOW_ERROR:// 试纸太低
			descString = "TEST_LOW_ERROR";
			break;
		case TEST_CHESUM_ERROR:// 试纸校验错误
			descString = "TEST_CHESUM_ERROR";
			break;
		default:
			break;
		}
		return descString;
	}

	public void dealData(String value, int testtime) {
		// Null, blank or under nine characters leaves every field unchanged, though only the first
		// five characters are read.
		if ((value == null) || (value.length() < 9) || value.trim().equals("")) {
			return;
		}
		// Characters 0 to 3 are summed as decimal digits; a space trims to empty and is skipped,
		// and any other non-digit makes parseInt throw NumberFormatException.
		String E = value.substring(0, 1).trim();
		String V1 = value.substring(1, 2).trim();
		String V2 = value.substring(2, 3).trim();
		String V3 = value.substring(3, 4).trim();
		String C = value.substring(4, 5).trim();
		int sum = 0;

		if (!E.equals(""))
			sum += Integer.parseInt(E);
		if (!"".equals(V1))
			sum += Integer.parseInt(V1);
		if (!"".equals(V2))
			sum += Integer.parseInt(V2);
		if (!"".equals(V3))
			sum += Integer.parseInt(V3);
		// Character 4 is a hex check digit: "1234A" gives 1+2+3+4=10, equal to A, so the check
		// passes; a sum of 26 also passes via 10+16.
		int iVal = Integer.parseInt(C, 16);
		this.isCheckError = true;
		this.isHistroty = false;
		this.isnomal = false;
		if ((sum == iVal) || (sum == iVal + 16)) {
			this.isCheckError = false;
			this.isnomal = true;
		}
		// Characters 1 to 3, for example "234" from "1234A....", kept even when the check fails.
		this.result = (String) value.subSequence(1, 4);
		this.level = 1;
	}

	public int getBloodsugarLevel(double dgree, int mTestTimeIndex) {
		// With the default thresholds, below 70 gives 2 and above 130 gives 0, or above 180 when
		// the index is 3; anything else gives 1. So 150 gives 1 at index 3 but 0 at any other
		// index.
		if (dgree < LOW_BLOOD)
			this.level = 2;
		else if (((dgree > HI_BLOOD) && (mTestTimeIndex != 3))
				|| ((dgree > HI_BLOOD_MEAL) && (mTestTimeIndex == 3)))
			this.level = 0;
		else {
			this.level = 1;
		}
		return this.level;
	}

}
