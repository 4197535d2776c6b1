/*
 * Serializable row of one day's test readings: a time string plus five value strings, one per slot
 * (kongfu, canqian, canhou, shuiqian, suiji). Every reading is kept as text, so an absent one may
 * be null or any string the caller chose; nothing here parses or checks it.
 */
package com.norrifen.model;

import java.io.Serializable;

public class ModelTestRecordPerDay implements Serializable{
	private static final long serialVersionUID = 1L;
	private String time;
	private String valueKongfu;
	private String valueCanqian;
	private String valueCanhou;
	private String valueShuiqian;
	private String valueSuiji;
	
	/**
	 * This is the only constructor, so all six strings must be given; they are stored in
	 * declaration order without checks.
	 */
	public ModelTestRecordPerDay(String time, String valueKongfu,
			String valueCanqian, String valueCanhou, String valueShuiqian,
			String valueSuiji) {
		this.time = time;
		this.valueKongfu = valueKongfu;
		this.valueCanqian = valueCanqian;
		this.valueCanhou = valueCanhou;
		this.valueShuiqian = valueShuiqian;
		this.valueSuiji = valueSuiji;
	}
	
	public String getTime() {
		return time;
	}
	
	public void setTime(String time) {
		this.time = time;
	}
	public String getValueKongfu() {
		return valueKongfu;
	}
	public void setValueKongfu(String valueKongfu) {
		this.valueKongfu = valueKongfu;
	}
	public String getValueCanqian() {
		return valueCanqian;
	}
	public void setValueCanqian(String valueCanqian) {
		this.valueCanqian = valueCanqian;
	}
	public String getValueCanhou() {
		return valueCanhou;
	}
	public void setValueCanhou(String valueCanhou) {
		this.valueCanhou = valueCanhou;
	}
	public String getValueShuiqian() {
		return valueShuiqian;
	}
	public void setValueShuiqian(String valueShuiqian) {
		this.valueShuiqian = valueShuiqian;
	}
	public String getValueSuiji() {
		return valueSuiji;
	}
	public void setValueSuiji(String valueSuiji) {
		this.valueSuiji = valueSuiji;
	}
	
	
}
