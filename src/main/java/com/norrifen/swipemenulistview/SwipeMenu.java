package com.norrifen.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one row's swipe menu. SwipeMenuListView makes one per row and hands it to the
 * SwipeMenuCreator, which reads getViewType() and adds the items.
 */
public class SwipeMenu {

	private final int mViewType;
	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	SwipeMenu(int viewType) {
		mViewType = viewType;
	}

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}

	/**
	 * The adapter's getItemViewType for the row this menu belongs to.
	 */
	public int getViewType() {
		return mViewType;
	}
}
