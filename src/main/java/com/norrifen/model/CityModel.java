package com.norrifen.model;

import java.util.List;

/**
 * A city of the region plist, with its districts.
 */
public class CityModel {

	private String ID;
	private String name;
	private List<DistrictModel> districtList;

	public CityModel() {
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

	public List<DistrictModel> getDistrictList() {
		return districtList;
	}

	public void setDistrictList(List<DistrictModel> districtList) {
		this.districtList = districtList;
	}
}
