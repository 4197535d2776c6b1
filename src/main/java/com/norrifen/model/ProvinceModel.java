package com.norrifen.model;

import java.util.List;

/**
 * A province of the region plist, with its cities.
 */
public class ProvinceModel {

	private String ID;
	private String name;
	private List<CityModel> cityList;

	public ProvinceModel() {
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

	public List<CityModel> getCityList() {
		return cityList;
	}

	public void setCityList(List<CityModel> cityList) {
		this.cityList = cityList;
	}
}
