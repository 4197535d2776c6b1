package com.norrifen.model;

/**
 * A row of the weight list: type 0 shows the date, type 1 the weight.
 */
public class ModelTiZhongXianShi {

	private int type;
	private String itemId;
	private String data;
	private String weight;

	public ModelTiZhongXianShi(int type, String itemId, String data, String weight) {
		this.type = type;
		this.itemId = itemId;
		this.data = data;
		this.weight = weight;
	}

	public int getType() {
		return type;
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
