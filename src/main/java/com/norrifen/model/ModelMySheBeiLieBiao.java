package com.norrifen.model;

import java.io.Serializable;

/**
 * One of the user's meters. Kept as the default meter in the preferences through gson, so the
 * fields are plain. type and deviceSN are read directly by the upload service.
 */
public class ModelMySheBeiLieBiao implements Serializable {

	private static final long serialVersionUID = 1L;

	public int type;
	private String name;
	private String deviceId;
	public String deviceSN;
	private String imageUrl;
	private boolean selected;
	private long bindTime;
	private int validityTerm;	// 服务期限(月), -1 不显示
	private int remainSrvDays;	// 剩余天数, -1 不显示

	public ModelMySheBeiLieBiao(int type, String name, String deviceId,
			String deviceSN, String imageUrl, boolean selected, long bindTime,
			int validityTerm, int remainSrvDays) {
		this.type = type;
		this.name = name;
		this.deviceId = deviceId;
		this.deviceSN = deviceSN;
		this.imageUrl = imageUrl;
		this.selected = selected;
		this.bindTime = bindTime;
		this.validityTerm = validityTerm;
		this.remainSrvDays = remainSrvDays;
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getDeviceSN() {
		return deviceSN;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public boolean isSelected() {
		return selected;
	}

	public int getValidityTerm() {
		return validityTerm;
	}

	public int getRemainSrvDays() {
		return remainSrvDays;
	}
}
