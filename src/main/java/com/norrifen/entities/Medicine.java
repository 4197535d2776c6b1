/*
 * Serializable record of a medicine with id, names, unit, an integer dose and a selection flag,
 * all public fields that callers read and write directly.
 */
package com.norrifen.entities;

import java.io.Serializable;

public class Medicine implements Serializable {

	private static final long serialVersionUID = 370719747177456965L;
	
	public String id;
	public String name;
	public String shortName;
	public String unit;
	public int dose;
	public boolean isChecked = false;

	public Medicine() {
	}

	/**
	 * Leaves dose at 0 and isChecked false; use the five-argument form when a dose is known.
	 */
	public Medicine(String id, String name, String shortName, String unit) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
		this.unit = unit;
	}

	public Medicine(String id, String name, String shortName, String unit, int dose) {
		this.id = id;
		this.name = name;
		this.shortName = shortName;
		this.unit = unit;
		this.dose = dose;
	}

	@Override
	public String toString() {
		return "Medicine [id=" + id + ", name=" + name + ", shortName=" + shortName + ", unit=" + unit + ", dose=" + dose + ", isChecked=" + isChecked + "]";
	}

}
