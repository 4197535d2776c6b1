/*
 * Serializable snapshot of a person's latest test and medication state: last test time, status and
 * result, two low/high limit pairs, a weekly test count, the last medication time, a list of
 * category strings and two counts. Values come in only through the single all-argument constructor
 * and are read or replaced through plain getters and setters. Nothing here computes or validates
 * them.
 */
package com.norrifen.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ModelZuiJinCeShiYongYaoQingKuang implements Serializable {
	/*
	 * 个人当前测试用药情况需要的实体bean
	 */
	private long lastTestTime;// 上一次测试时间
	private int lastTestStatus;// 上一次测试状态
	private double lastTestResult;// 上次测试结果
	/**
	 * Neither limit pair is checked against the other, so a low value above its high value is
	 * stored as given.
	 */
	private double lowLimitNormal;// 正常范围最低值
	private double highLimitNormal;// 正常范围区间最高值
	private double lowLimitMy;// 我的范围最低
	private double highLimitMy;// 我的范围最高
	private int testTimesOfWeek;// 一周测量次数
	private long lastMedicineTime;// 上一次用药时间
	private ArrayList<String> lists;// 监测类别
	private int numOfMedicineAlert;// 用药提醒数量
	private int numOfMedicinePlan;// 计划服药数量

	/**
	 * This is the only constructor, so every caller must supply all twelve values; primitives have
	 * no unset state, so an unknown time or count can only be given as some number such as 0.
	 */
	public ModelZuiJinCeShiYongYaoQingKuang(long lastTestTime, int lastTestStatus, double lastTestResult, double lowLimitNormal,
			double highLimitNormal, double lowLimitMy, double highLimitMy, int testTimesOfWeek, long lastMedicineTime,
			ArrayList<String> lists, int numOfMedicineAlert, int numOfMedicinePlan) {
		this.lastTestTime = lastTestTime;
		this.lastTestStatus = lastTestStatus;
		this.lastTestResult = lastTestResult;
		this.lowLimitNormal = lowLimitNormal;
		this.highLimitNormal = highLimitNormal;
		this.lowLimitMy = lowLimitMy;
		this.highLimitMy = highLimitMy;
		this.testTimesOfWeek = testTimesOfWeek;
		this.lastMedicineTime = lastMedicineTime;
		// The list reference is stored as passed, not copied, so later changes the caller makes to
		// that list show through getLists and travel with the object when it is serialized.
		this.lists = lists;
		this.numOfMedicineAlert = numOfMedicineAlert;
		this.numOfMedicinePlan = numOfMedicinePlan;
	}

	public long getLastTestTime() {
		return lastTestTime;
	}

	public void setLastTestTime(long lastTestTime) {
		this.lastTestTime = lastTestTime;
	}

	public int getLastTestStatus() {
		return lastTestStatus;
	}

	public void setLastTestStatus(int lastTestStatus) {
		this.lastTestStatus = lastTestStatus;
	}

	public double getLastTestResult() {
		return lastTestResult;
	}

	public void setLastTestResult(double lastTestResult) {
		this.lastTestResult = lastTestResult;
	}

	public double getLowLimitNormal() {
		return lowLimitNormal;
	}

	public void setLowLimitNormal(double lowLimitNormal) {
		this.lowLimitNormal = lowLimitNormal;
	}

	public double getHighLimitNormal() {
		return highLimitNormal;
	}

	public void setHighLimitNormal(double highLimitNormal) {
		this.highLimitNormal = highLimitNormal;
	}

	public double getLowLimitMy() {
		return lowLimitMy;
	}

	public void setLowLimitMy(double lowLimitMy) {
		this.lowLimitMy = lowLimitMy;
	}

	public double getHighLimitMy() {
		return highLimitMy;
	}

	public void setHighLimitMy(double highLimitMy) {
		this.highLimitMy = highLimitMy;
	}

	public int getTestTimesOfWeek() {
		return testTimesOfWeek;
	}

	public void setTestTimesOfWeek(int testTimesOfWeek) {
		this.testTimesOfWeek = testTimesOfWeek;
	}

	public long getLastMedicineTime() {
		return lastMedicineTime;
	}

	public void setLastMedicineTime(long lastMedicineTime) {
		this.lastMedicineTime = lastMedicineTime;
	}

	/**
	 * Returns the same list object held in the field, so changes made through it alter this
	 * instance; a null passed to the constructor or setter comes back as null.
	 */
	public ArrayList<String> getLists() {
		return lists;
	}

	public void setLists(ArrayList<String> lists) {
		this.lists = lists;
	}

	public int getNumOfMedicineAlert() {
		return numOfMedicineAlert;
	}

	public void setNumOfMedicineAlert(int numOfMedicineAlert) {
		this.numOfMedicineAlert = numOfMedicineAlert;
	}

	public int getNumOfMedicinePlan() {
		return numOfMedicinePlan;
	}

	public void setNumOfMedicinePlan(int numOfMedicinePlan) {
		this.numOfMedicinePlan = numOfMedicinePlan;
	}

}
