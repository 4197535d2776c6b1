package com.norrifen.model;

/**
 * A district of the region plist.
 */
public class DistrictModel {

	private String ID;
	private String name;
	private String zipcode;

	public DistrictModel() {
	}

	public DistrictModel(String name, String zipcode) {
		this.name = name;
		this.zipcode = zipcode;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getZipcode() {
		return zipcode;
	}
}
