package com.norrifen.model;

import java.io.Serializable;

/**
 * A chosen region: province, city and district ids and names ("" for a level not chosen).
 */
public class ModelShengShiXian implements Serializable {

	private static final long serialVersionUID = 1L;

	private String shengId;
	private String shiId;
	private String quId;
	private String shengName;
	private String shiName;
	private String quName;

	public ModelShengShiXian(String shengId, String shiId, String quId,
			String shengName, String shiName, String quName) {
		this.shengId = shengId;
		this.shiId = shiId;
		this.quId = quId;
		this.shengName = shengName;
		this.shiName = shiName;
		this.quName = quName;
	}

	public String getShengId() {
		return shengId;
	}

	public String getShiId() {
		return shiId;
	}

	public String getQuId() {
		return quId;
	}

	public String getShengName() {
		return shengName;
	}

	public String getShiName() {
		return shiName;
	}

	public String getQuName() {
		return quName;
	}
}
