/*
 * Serializable holder for one daily dose slot with take time, alert flag, today's alert flag and
 * quantity. Getters and setters are named after the constructor parameters rather than the fields,
 * so takeTime is read and written through getMeiRiYongYaoShiJian and setMeiRiYongYaoShiJian.
 */
package com.norrifen.model;

import java.io.Serializable;

public class ModelMeiRiYongYaoShiJian implements Serializable{

	private static final long serialVersionUID = 1L;
	
	//用药时间
	private String takeTime;
	//是否设置了提醒
	private int alert;
	//今天是否设置了提醒
	private int alertToday;
	//用药数量
	private int quantity;
	
	public ModelMeiRiYongYaoShiJian(){}
	
	/**
	 * Arguments map in order to takeTime, alert, alertToday and quantity; the no-arg constructor
	 * leaves takeTime null and the three ints 0.
	 */
	public ModelMeiRiYongYaoShiJian(String meiRiYongYaoShiJian , int tiXingKaiGuan , int tiXingKaiGuanToday , int quantity){
		this.takeTime = meiRiYongYaoShiJian;
		this.alert = tiXingKaiGuan;
		this.alertToday= tiXingKaiGuanToday;
		this.quantity = quantity;
	}
	

	public String getMeiRiYongYaoShiJian() {
		return takeTime;
	}
	public int getTiXingKaiGuan() {
		return alert;
	}	
	
	public void setTiXingKaiGuan(int tiXingKaiGuan) {
		this.alert = tiXingKaiGuan;
	}
	

	public int getTiXingKaiGuanToday() {
		return alertToday;
	}
	
	public void setTiXingKaiGuanToday(int tiXingKaiGuan) {
		this.alertToday = tiXingKaiGuan;
	}
	public void setMeiRiYongYaoShiJian(String meiRiYongYaoShiJian) {
		this.takeTime = meiRiYongYaoShiJian;
	}

	public int getQuantity() {
		return quantity;
	}

	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
}
