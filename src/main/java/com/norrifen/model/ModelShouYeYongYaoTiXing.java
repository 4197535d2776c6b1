/*
 * Mutable holder for one home-screen reminder row: plan and medicine ids, dose, repeat cycle
 * strings, start time, extra info, medicine date and name, three int flags chxOne, chxTwo and
 * showImageView, and a submit marker. Unlike the sibling models it is not Serializable. Apart from
 * the accessors, only toString reads the fields, and it prints just three of them.
 */
package com.norrifen.model;

import java.util.List;

public class ModelShouYeYongYaoTiXing {

	/**首页用药提醒Model */
	
	
	/**首页用药提醒Id */
	private String tiXingMedicinePlanId;
	/**药品ID  */
	private String yaoPinId;
	/**剂量  */
	private int jiLiang;
	/**重复周期  */
	private List<String> chongFuZhouQi;
	/**开始记录时间  */
	private String kaishiJiLuShiJian;
	/**附加信息  */
	private String fuJiaXinXi;
	
	/**处方用药时间  */
	private String medicineDate;
	
	private int chxOne;
	private int showImageView;
	
	private String medicineName;
	
	/**mark是否是提交状态  */
	private int isTiJiao = 0;
	
	private int chxTwo;
	
	public ModelShouYeYongYaoTiXing() {	
	}
	
	/**
	 * Parameter medicineData is stored into medicineDate; isTiJiao is not a parameter, so it stays
	 * at its initializer 0 until setTiJiao runs.
	 */
	public ModelShouYeYongYaoTiXing(String tiXingMedicinePlanId , String yaoPinId, int jiLiang, List<String> chongFuZhouQi,
			String kaishiJiLuShiJian, String fuJiaXinXi, String medicineData , int chxOne,int showImageView,
			String medicineName , int chxTwo) {
		super();
		this.tiXingMedicinePlanId = tiXingMedicinePlanId;
		this.yaoPinId = yaoPinId;
		this.jiLiang = jiLiang;
		// The list is kept by reference, so later changes the caller makes to it show through
		// getChongFuZhouQi.
		this.chongFuZhouQi = chongFuZhouQi;
		this.kaishiJiLuShiJian = kaishiJiLuShiJian;
		this.fuJiaXinXi = fuJiaXinXi;
		this.medicineDate = medicineData;
		this.chxOne = chxOne;
		this.showImageView = showImageView;
		this.medicineName = medicineName;
		this.chxTwo = chxTwo;
	}
	
	public String getTiXingMedicinePlanId() {
		return tiXingMedicinePlanId;
	}

	public void setTiXingMedicinePlanId(String tiXingMedicinePlanId) {
		this.tiXingMedicinePlanId = tiXingMedicinePlanId;
	}

	public int getChxOne() {
		return chxOne;
	}

	public void setChxOne(int chxOne) {
		this.chxOne = chxOne;
	}

	public int getShowImageView() {
		return showImageView;
	}

	public void setShowImageView(int showImageView) {
		this.showImageView = showImageView;
	}

	public int getChxTwo() {
		return chxTwo;
	}

	public void setChxTwo(int chxTwo) {
		this.chxTwo = chxTwo;
	}

	/**
	 * getTiJiao and setTiJiao drop the "is" prefix of the field isTiJiao.
	 */
	public int getTiJiao() {
		return isTiJiao;
	}

	public void setTiJiao(int isTiJiao) {
		this.isTiJiao = isTiJiao;
	}

	public String getYaoPinId() {
		return yaoPinId;
	}

	public void setYaoPinId(String yaoPinId) {
		this.yaoPinId = yaoPinId;
	}

	public int getJiLiang() {
		return jiLiang;
	}

	public void setJiLiang(int jiLiang) {
		this.jiLiang = jiLiang;
	}

	public List<String> getChongFuZhouQi() {
		return chongFuZhouQi;
	}

	public void setChongFuZhouQi(List<String> chongFuZhouQi) {
		this.chongFuZhouQi = chongFuZhouQi;
	}

	public String getKaishiJiLuShiJian() {
		return kaishiJiLuShiJian;
	}

	public void setKaishiJiLuShiJian(String kaishiJiLuShiJian) {
		this.kaishiJiLuShiJian = kaishiJiLuShiJian;
	}

	public String getFuJiaXinXi() {
		return fuJiaXinXi;
	}

	public void setFuJiaXinXi(String fuJiaXinXi) {
		this.fuJiaXinXi = fuJiaXinXi;
	}

	public String getMedicineDate() {
		return medicineDate;
	}

	public void setMedicineDate(String medicineDate) {
		this.medicineDate = medicineDate;
	}

	public String getMedicineName() {
		return medicineName;
	}

	public void setMedicineName(String medicineName) {
		this.medicineName = medicineName;
	}

	/**
	 * Debug text labels medicineDate as medicineData and leaves out the ids, dose, repeat cycle
	 * and the chx flags.
	 */
	@Override
	public String toString() {
		return "medicineData: "+medicineDate+" showImageView: "+showImageView+" medicineName: "+medicineName;
	}
}
