package com.norrifen.model;

import java.io.Serializable;

/**
 * A weight record as kept in the preferences (gson): date "yyyy.MM.dd", weight without "kg".
 */
public class ModelTiZhongSaved implements Serializable {

	private static final long serialVersionUID = 1L;

	private String itemId;
	private String data;
	private String weight;

	public ModelTiZhongSaved(String itemId, String data, String weight) {
		this.itemId = itemId;
		this.data = data;
		this.weight = weight;
	}

	public String getItemId() {
		return itemId;
	}

	public String getData() {
		return data;
	}

	public String getWeight() {
		return weight;
	}
}
