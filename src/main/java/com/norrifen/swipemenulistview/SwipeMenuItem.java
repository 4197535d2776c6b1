package com.norrifen.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One button of a swipe menu: a background, a width in pixels and a title.
 */
public class SwipeMenuItem {

	private Drawable background;
	private int width;
	private String title;
	private int titleSize = 15;
	private int titleColor = Color.WHITE;

	/** The list view builds the button in its own context, so this one is not kept. */
	public SwipeMenuItem(Context context) {
	}

	public void setBackground(Drawable background) {
		this.background = background;
	}

	Drawable getBackground() {
		return background;
	}

	/** Width in pixels. */
	public void setWidth(int width) {
		this.width = width;
	}

	int getWidth() {
		return width;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	String getTitle() {
		return title;
	}

	/** Size in sp. */
	public void setTitleSize(int titleSize) {
		this.titleSize = titleSize;
	}

	int getTitleSize() {
		return titleSize;
	}

	public void setTitleColor(int titleColor) {
		this.titleColor = titleColor;
	}

	int getTitleColor() {
		return titleColor;
	}
}
