/*
 * Serializable record of one medication intake: item and medicine ids, medicine name, take date
 * and time, quantity, memo, a status, two long timestamps, and a type that only the setter
 * assigns. The two constructors differ only in whether status is passed; the shorter one leaves
 * yongYaoStatus at its initializer -1. Fields are plain values with getters and setters, and none
 * of them is checked.
 */
package com.norrifen.model;

import java.io.Serializable;

public class ModelYongYaoJiLu  implements Serializable{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Neither constructor assigns type, so it is 0 until setType runs.
	 */
	private int type;
	private String yongYaoItemId;
	private String yongYaoMedicineId;
	private String yongYaoMedicineName;
	private String yongYaoTakeDate;
	private String yongYaoTakeTime;
	private int yongYaoQuantity;
	private String yongYaoTakeMemo;
	/**
	 * -1 is what remains when the constructor without a status parameter is used.
	 */
	private int yongYaoStatus = -1;
	/**
	 * Any long is stored as given, 0 and negative values included.
	 */
	private long yongYaoLastUpdateTime;
	private long yongYaoSynrecordUpdateTime;
	
	
	/**
	 * Arguments follow field order apart from type; the two longs come last, lastUpdate before
	 * synrecordUpdate, so swapping them compiles without error.
	 */
	public ModelYongYaoJiLu(String yongYaoItemId, String yongYaoMedicineId,
			String yongYaoMedicineName, String yongYaoTakeDate,
			String yongYaoTakeTime, int yongYaoQuantity,
			String yongYaoTakeMemo ,
			int yongYaoStatus,long yongYaoLastUpdateTime ,long yongYaoSynrecordUpdateTime) {
		super();
		this.yongYaoItemId = yongYaoItemId;
		this.yongYaoMedicineId = yongYaoMedicineId;
		this.yongYaoMedicineName = yongYaoMedicineName;
		this.yongYaoTakeDate = yongYaoTakeDate;
		this.yongYaoTakeTime = yongYaoTakeTime;
		this.yongYaoQuantity = yongYaoQuantity;
		this.yongYaoTakeMemo = yongYaoTakeMemo;
		this.yongYaoStatus = yongYaoStatus;
		this.yongYaoLastUpdateTime = yongYaoLastUpdateTime;
		this.yongYaoSynrecordUpdateTime = yongYaoSynrecordUpdateTime;
	}
	
	/**
	 * Leaves yongYaoStatus at -1 and type at 0; a caller needing another status must call
	 * setYongYaoStatus after construction.
	 */
	public ModelYongYaoJiLu(String yongYaoItemId, String yongYaoMedicineId,
			String yongYaoMedicineName, String yongYaoTakeDate,
			String yongYaoTakeTime, int yongYaoQuantity,
			String yongYaoTakeMemo ,
			long yongYaoLastUpdateTime ,long yongYaoSynrecordUpdateTime) {
		super();
		this.yongYaoItemId = yongYaoItemId;
		this.yongYaoMedicineId = yongYaoMedicineId;
		this.yongYaoMedicineName = yongYaoMedicineName;
		this.yongYaoTakeDate = yongYaoTakeDate;
		this.yongYaoTakeTime = yongYaoTakeTime;
		this.yongYaoQuantity = yongYaoQuantity;
		this.yongYaoTakeMemo = yongYaoTakeMemo;

		this.yongYaoLastUpdateTime = yongYaoLastUpdateTime;
		this.yongYaoSynrecordUpdateTime = yongYaoSynrecordUpdateTime;
	}
	

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getYongYaoItemId() {
		return yongYaoItemId;
	}



	public void setYongYaoItemId(String yongYaoItemId) {
		this.yongYaoItemId = yongYaoItemId;
	}



	public String getYongYaoMedicineId() {
		return yongYaoMedicineId;
	}



	public void setYongYaoMedicineId(String yongYaoMedicineId) {
		this.yongYaoMedicineId = yongYaoMedicineId;
	}



	public String getYongYaoMedicineName() {
		return yongYaoMedicineName;
	}



	public void setYongYaoMedicineName(String yongYaoMedicineName) {
		this.yongYaoMedicineName = yongYaoMedicineName;
	}



	public String getYongYaoTakeDate() {
		return yongYaoTakeDate;
	}



	public void setYongYaoTakeDate(String yongYaoTakeDate) {
		this.yongYaoTakeDate = yongYaoTakeDate;
	}



	public String getYongYaoTakeTime() {
		return yongYaoTakeTime;
	}



	public void setYongYaoTakeTime(String yongYaoTakeTime) {
		this.yongYaoTakeTime = yongYaoTakeTime;
	}



	public int getYongYaoQuantity() {
		return yongYaoQuantity;
	}



	public void setYongYaoQuantity(int yongYaoQuantity) {
		this.yongYaoQuantity = yongYaoQuantity;
	}



	public String getYongYaoTakeMemo() {
		return yongYaoTakeMemo;
	}



	public void setYongYaoTakeMemo(String yongYaoTakeMemo) {
		this.yongYaoTakeMemo = yongYaoTakeMemo;
	}



	/**
	 * Returns -1 for a record built without a status and never updated through setYongYaoStatus.
	 */
	public int getYongYaoStatus() {
		return yongYaoStatus;
	}



	public void setYongYaoStatus(int yongYaoStatus) {
		this.yongYaoStatus = yongYaoStatus;
	}



	public long getYongYaoLastUpdateTime() {
		return yongYaoLastUpdateTime;
	}



	public void setYongYaoLastUpdateTime(long yongYaoLastUpdateTime) {
		this.yongYaoLastUpdateTime = yongYaoLastUpdateTime;
	}



	public long getYongYaoSynrecordUpdateTime() {
		return yongYaoSynrecordUpdateTime;
	}



	public void setYongYaoSynrecordUpdateTime(long yongYaoSynrecordUpdateTime) {
		this.yongYaoSynrecordUpdateTime = yongYaoSynrecordUpdateTime;
	}


}
