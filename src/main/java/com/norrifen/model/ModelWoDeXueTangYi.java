package com.norrifen.model;

import java.io.Serializable;

/**
 * A meter kind that can be added: its type, name and picture address.
 */
public class ModelWoDeXueTangYi implements Serializable {

	private static final long serialVersionUID = 1L;

	private int type;
	private String name;
	private String imgUrl;

	public ModelWoDeXueTangYi(int type, String name, String imgUrl) {
		this.type = type;
		this.name = name;
		this.imgUrl = imgUrl;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getImgUrl() {
		return imgUrl;
	}
}
