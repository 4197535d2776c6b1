/*
 * Pairs an image resource id with a medicine name and a chuFangData string for display, with no
 * validation of any value.
 */
package com.norrifen.model;

public class ModelShouYeYongYaoFangAn {

	/**首页用药Model */
	
	private String medicineName;
	private String chuFangData;
	private int imageResId;
	
	/**
	 * Leaves both strings null and imageResId 0 until the setters run.
	 */
	public ModelShouYeYongYaoFangAn() {	
	}
	
	/**
	 * The call to super() reaches Object's constructor and has no effect.
	 */
	public ModelShouYeYongYaoFangAn(int imageResId, String medicineName, String chuFangData) {
		super();
		this.imageResId = imageResId;
		this.medicineName = medicineName;
		this.chuFangData = chuFangData;
	}
	
	public int getImageResId() {
		return imageResId;
	}

	public void setImageResId(int imageResId) {
		this.imageResId = imageResId;
	}

	public String getMedicineName() {
		return medicineName;
	}
	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}
	public String getChuFangData() {
		return chuFangData;
	}
	public void setChuFangData(String chuFangData) {
		this.chuFangData = chuFangData;
	}

}
