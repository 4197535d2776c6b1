/*
 * Serializable triple of take time, alert flag and quantity, like ModelMeiRiYongYaoShiJian without
 * its today alert field; its accessors are also named after the constructor parameters, not the
 * fields.
 */
package com.norrifen.model;

import java.io.Serializable;

public class ModelMeiRiYongYaoShiJian2 implements Serializable{

	private static final long serialVersionUID = 1L;
	private String takeTime;
	private int alert;
	private int quantity;
	
	/**
	 * Leaves takeTime null and alert and quantity 0 until the setters run.
	 */
	public ModelMeiRiYongYaoShiJian2(){}
	
	public ModelMeiRiYongYaoShiJian2(String meiRiYongYaoShiJian , int tiXingKaiGuan , int quantity){
		this.takeTime = meiRiYongYaoShiJian;
		this.alert = tiXingKaiGuan;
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
