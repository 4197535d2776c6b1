/*
 * Serializable holder for one submitted record of five values: an id, a date string, a time
 * string, an int quantity and a memo. The values are set either all at once through the
 * constructor or one by one through the setters.
 */
package com.norrifen.model;

import java.io.Serializable;

public class ModelYongYaoTiJiao implements Serializable {
	/*
	 * 提交用药数据
	 */
	private String medicineId;// 药品ID
	private String takeDate;// 用药日期
	private String takeTime;// 用药时间
	/**
	 * No setter or constructor checks this value, so zero or negative quantities are stored
	 * unchanged.
	 */
	private int quantity;// 数量
	private String takeMemo;// 备注

	/**
	 * Leaves every string null and quantity 0 until the setters fill them.
	 */
	public ModelYongYaoTiJiao() {
	}

	public ModelYongYaoTiJiao(String medicineId, String takeDate, String takeTime, int quantity, String takeMemo) {
		super();
		this.medicineId = medicineId;
		this.takeDate = takeDate;
		this.takeTime = takeTime;
		this.quantity = quantity;
		this.takeMemo = takeMemo;
	}

	public String getMedicineId() {
		return medicineId;
	}

	public void setMedicineId(String medicineId) {
		this.medicineId = medicineId;
	}

	public String getTakeDate() {
		return takeDate;
	}

	public void setTakeDate(String takeDate) {
		this.takeDate = takeDate;
	}

	public String getTakeTime() {
		return takeTime;
	}

	public void setTakeTime(String takeTime) {
		this.takeTime = takeTime;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}

	public String getTakeMemo() {
		return takeMemo;
	}

	public void setTakeMemo(String takeMemo) {
		this.takeMemo = takeMemo;
	}

}
