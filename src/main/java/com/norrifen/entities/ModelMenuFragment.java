package com.norrifen.entities;

/**
 * One row of the side menu list: an icon (drawable resource id) and a name.
 */
public class ModelMenuFragment {
	private int icon;
	private String name;

	public ModelMenuFragment(int icon, String name) {
		this.icon = icon;
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public String getName() {
		return name;
	}
}
