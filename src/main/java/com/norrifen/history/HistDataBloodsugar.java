/*
 * Holds one glucose measurement record and the static rules for labelling it. Test periods are
 * coded 1 to 5 and result states 1 to 7. statusForChinaStardard turns a period and a reading into
 * a state code, while nameForState, nameForSegment and getTestSegmentText turn codes into display
 * text. Records are filled by the field constructor or by direct field writes, or copied from
 * another record with asign.
 */
package com.norrifen.history;

import android.content.Context;

import com.norrifen.R;

/**
 * 血糖数据
 *
 */
public class HistDataBloodsugar {
	// 测试时间段
	public static final int TEST_SEGMENT_MORNING = 1;	// 早晨
	public static final int TEST_SEGMENT_BEFORE_EAT = 2; // 餐前
	public static final int TEST_SEGMENT_AFTER_EAT = 3;	// 餐后
	public static final int TEST_SEGMENT_BEDTIME = 4;	// 睡前
	public static final int TEST_SEGMENT_ANYTIME = 5;	// 任意时间

	// 测试结果状况
	public static final int CXT_VALUE_HIGH_1 = 4;	// 超标
	public static final int CXT_VALUE_HIGH_2 = 3;	// 高血糖
	public static final int CXT_VALUE_HIGH_3 = 2;	// 超高血糖
	public static final int CXT_VALUE_HIGH_4 = 1;	// 严重高血糖
	public static final int CXT_VALUE_NORMAL = 5;   // 达标
	public static final int CXT_VALUE_LOW_1  = 6;   // 低血糖临界
	public static final int CXT_VALUE_LOW_2  = 7;   // 低血糖

	// 数据库字段：主键
	public String itemId;
	// 用户id
	public String userId;
	// 测试结果,单位mmol/l
	public float testResult;
	// 测试结果2
	public int testResult2;
	// 时间段(见TEST_SEGMENT_*)
	public int testSegment;
	// 测试完成时间(long型)
	public long testTime;
	// 是否是历史数据，1=是历史数据，0=非历史数据
	public int isHistory = 0;
	// 测试完成时的 GPS坐标
	public String gps = "";
	// 设备唯一标识
	public String sn = "";
	// 是否已上传
	public int isUpload = 0;

	/**
	 * Neither constructor sets this; asign copies it and toString prints it.
	 */
	public int level;
	// 是否已获取远程数据，在外界创建时，设置为0，说明未获取。
	public int hasGot = 0;
	// 是否已确认是本人的数据
	public int hasConfirmed = 0;

	public HistDataBloodsugar() {

	}

	/**
	 * testResult2 and level are not parameters here, so they keep their default of 0.
	 */
	public HistDataBloodsugar(String iItemId, String iUserId, float iTestResult, int iTestSegment, long iTestTime,
			int iIsHistory, String iGps, int iIsUpLoad, String iSn, int ihasGot, int ihasConfirmed) {
		this.itemId = iItemId;
		this.userId = iUserId;
		this.testResult = iTestResult;
		this.testSegment = iTestSegment;
		this.testTime = iTestTime;
		this.isHistory = iIsHistory;
		this.gps = iGps;
		this.isUpload = iIsUpLoad;
		this.sn = iSn;
		this.hasGot = ihasGot;
		this.hasConfirmed = ihasConfirmed;
	}

	/**
	 * Periods 1 to 4 take their label from string resources and period 5 uses a fixed string. Any
	 * other code falls back to the after-eat label, and a null txt is returned as an empty string.
	 */
	public static String getTestSegmentText(Context cxt, int testSegment) {
		String txt = "";
		if (HistDataBloodsugar.TEST_SEGMENT_MORNING == testSegment) {
			txt = cxt.getString(R.string.morning);
		} else if (HistDataBloodsugar.TEST_SEGMENT_BEFORE_EAT == testSegment) {
			txt = cxt.getString(R.string.before_eat);
		} else if (HistDataBloodsugar.TEST_SEGMENT_AFTER_EAT == testSegment) {
			txt = cxt.getString(R.string.after_eat);
		} else if (HistDataBloodsugar.TEST_SEGMENT_BEDTIME == testSegment) {
			txt = cxt.getString(R.string.before_sleep);
		} else if (HistDataBloodsugar.TEST_SEGMENT_ANYTIME == testSegment) {
			txt = "随机";
		} else {
			// 默认显示餐后
			txt = cxt.getString(R.string.after_eat);
		}
		return null != txt ? txt : "";
	}

	public String getItemId() {
		return itemId;
	}

	public String getUserId() {
		return userId;
	}

	public float getTestResult() {
		return testResult;
	}

	public int getTestSegment() {
		return testSegment;
	}

	public long getTestTime() {
		return testTime;
	}

	public int isHistory() {
		return isHistory;
	}

	public String getGps() {
		return gps;
	}

	public int isUpload() {
		return isUpload;
	}

	public String getSn() {
		return sn;
	}

	// Setter
	public void setSn(String iSn) {
		this.sn = iSn;
	}

	public void setGps(String iGps) {
		this.gps = iGps;
	}

	public int getIsHistory() {
		return isHistory;
	}

	public void setIsHistory(int isHistory) {
		this.isHistory = isHistory;
	}

	public void setHasConfirmed(int _HasConfirmed) {
		hasConfirmed = _HasConfirmed;
	}

	public int getHasConfirmed() {
		return hasConfirmed;
	}

	public void setHasGot(int _HasGot) {
		hasGot = _HasGot;
	}

	public int getHasGot() {
		return hasGot;
	}

	@Override
	public String toString() {
		// The text includes neither testResult2 nor hasGot.
		return "HistDataBloodsugar [itemId=" + itemId + ", userId=" + userId + ", testResult=" + testResult + ", testSegment=" + testSegment + ", testTime=" + testTime + ", isHistory=" + isHistory + ", gps=" + gps + ", sn=" + sn + ", isUpload=" + isUpload + ", level=" + level + ", hasConfirmed" + hasConfirmed + "]";
	}

	// 取出状态
	public static int statusForChinaStardard(int segment, float sugar) {
		// Rounds to one decimal first: 7.04 becomes 7.0 and is normal in the morning, while 7.06
		// becomes 7.1 and is HIGH_1. After rounding, a boundary reading such as 4.3 equals the
		// float literal 4.3f exactly, so the inclusive <= tests hold at the edges.
		sugar = (float) Math.round(sugar * 10) / 10;
		// A period code outside 1 to 5 hits the default branch and stays normal whatever the
		// reading.
		int result = HistDataBloodsugar.CXT_VALUE_NORMAL;
		// Every period shares the bounds 3.9 (LOW_2), 16.6 (HIGH_2) and 22.1 (HIGH_3). Periods
		// differ only in the upper bounds of LOW_1, NORMAL and HIGH_1, and morning and before-eat
		// are identical.
		switch (segment) {
		case HistDataBloodsugar.TEST_SEGMENT_MORNING:
			if (sugar <= 3.9f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_2;
			else if (sugar <= 4.3f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_1;
			else if (sugar <= 7.0f)
				result = HistDataBloodsugar.CXT_VALUE_NORMAL;
			else if (sugar <= 9.9f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			else if (sugar <= 16.6f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			else if (sugar <= 22.1f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			else
				result = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			break;
		case HistDataBloodsugar.TEST_SEGMENT_BEFORE_EAT:
			if (sugar <= 3.9f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_2;
			else if (sugar <= 4.3f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_1;
			else if (sugar <= 7.0f)
				result = HistDataBloodsugar.CXT_VALUE_NORMAL;
			else if (sugar <= 9.9f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			else if (sugar <= 16.6f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			else if (sugar <= 22.1f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			else
				result = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			break;
		// After eating, normal extends to 9.9, so 9.0 is normal here but HIGH_1 in the morning.
		case HistDataBloodsugar.TEST_SEGMENT_AFTER_EAT:
			if (sugar <= 3.9f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_2;
			else if (sugar <= 4.3f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_1;
			else if (sugar <= 9.9f)
				result = HistDataBloodsugar.CXT_VALUE_NORMAL;
			else if (sugar <= 13.2f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			else if (sugar <= 16.6f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			else if (sugar <= 22.1f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			else
				result = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			break;
		// Bedtime is the only period with a wider low-critical band, up to 4.9, so 4.5 is LOW_1
		// here while it is normal at other periods.
		case HistDataBloodsugar.TEST_SEGMENT_BEDTIME:
			if (sugar <= 3.9f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_2;
			else if (sugar <= 4.9f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_1;
			else if (sugar <= 8.3f)
				result = HistDataBloodsugar.CXT_VALUE_NORMAL;
			else if (sugar <= 13.2f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			else if (sugar <= 16.6f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			else if (sugar <= 22.1f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			else
				result = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			break;
		// Anytime allows normal up to 10.1, the widest normal band of all periods.
		case HistDataBloodsugar.TEST_SEGMENT_ANYTIME:
			if (sugar <= 3.9f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_2;
			else if (sugar <= 4.3f)
				result = HistDataBloodsugar.CXT_VALUE_LOW_1;
			else if (sugar <= 10.1f)
				result = HistDataBloodsugar.CXT_VALUE_NORMAL;
			else if (sugar <= 13.2f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_1;
			else if (sugar <= 16.6f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_2;
			else if (sugar <= 22.1f)
				result = HistDataBloodsugar.CXT_VALUE_HIGH_3;
			else
				result = HistDataBloodsugar.CXT_VALUE_HIGH_4;
			break;
		default:
			break;
		}
		return result;
	}

	// 取出状态的名字
	public static String nameForState(int state) {
		// Codes outside 1 to 7 return this default text.
		String result = "正常范围";
		switch (state) {
		case HistDataBloodsugar.CXT_VALUE_NORMAL:
			result = "达标";
			break;
		case HistDataBloodsugar.CXT_VALUE_HIGH_1:
			result = "超标";
			break;
		case HistDataBloodsugar.CXT_VALUE_HIGH_2:
			result = "高血糖";
			break;
		case HistDataBloodsugar.CXT_VALUE_HIGH_3:
			result = "超高血糖";
			break;
		case HistDataBloodsugar.CXT_VALUE_HIGH_4:
			result = "严重高血糖";
			break;
		case HistDataBloodsugar.CXT_VALUE_LOW_1:
			result = "低血糖临界";
			break;
		case HistDataBloodsugar.CXT_VALUE_LOW_2:
			result = "低血糖";
			break;
		default:
			break;
		}
		return result;
	}

	// 取出测试时间段的名字
	public static String nameForSegment(int value) {
		// Codes outside 1 to 5 return the same default text as nameForState. Period 1 gets a fixed
		// string here rather than the resource used by getTestSegmentText.
		String result = "正常范围";
		switch (value) {
		case HistDataBloodsugar.TEST_SEGMENT_MORNING:
			result = "空腹";
			break;
		case HistDataBloodsugar.TEST_SEGMENT_BEFORE_EAT:
			result = "餐前";
			break;
		case HistDataBloodsugar.TEST_SEGMENT_AFTER_EAT:
			result = "餐后";
			break;
		case HistDataBloodsugar.TEST_SEGMENT_BEDTIME:
			result = "睡前";
			break;
		case HistDataBloodsugar.TEST_SEGMENT_ANYTIME:
			result = "随机";
			break;
		default:
			break;
		}
		return result;
	}

	// 拷贝内容
	public void asign(HistDataBloodsugar o) {
		// A null source leaves this record unchanged. Unlike the field constructor, this also
		// copies testResult2 and level, and the string fields end up sharing the source's
		// references.
		if (null != o) {
			this.itemId = o.itemId;
			this.userId = o.userId;
			this.testResult = o.testResult;
			this.testResult2 = o.testResult2;
			this.testSegment = o.testSegment;
			this.testTime = o.testTime;
			this.isHistory = o.isHistory;
			this.gps = o.gps;
			this.sn = o.sn;
			this.isUpload = o.isUpload;
			this.level = o.level;
			this.hasGot = o.hasGot;
			this.hasConfirmed = o.hasConfirmed;
		}
	}
}
