package com.norrifen.entities;

import java.io.Serializable;

/**
 * One image of a message, as the server's "images" entries give it.
 */
public class ImageContent implements Serializable {

	private static final long serialVersionUID = 1L;

	private int imageId;
	private String imageName;
	private String imagePath;
	private String imageDesc;
	private String imageEnglishDesc;

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getImageDesc() {
		return imageDesc;
	}

	public void setImageDesc(String imageDesc) {
		this.imageDesc = imageDesc;
	}

	public void setImageEnglishDesc(String imageEnglishDesc) {
		this.imageEnglishDesc = imageEnglishDesc;
	}
}
