package com.norrifen.model;

import java.io.Serializable;

/**
 * An unused service code (授权码) and the months of service it gives.
 */
public class ModelShouQuanMa implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private int dateValue;

	public ModelShouQuanMa(String code, int dateValue) {
		this.code = code;
		this.dateValue = dateValue;
	}

	public String getCode() {
		return code;
	}

	public int getDateValue() {
		return dateValue;
	}
}
