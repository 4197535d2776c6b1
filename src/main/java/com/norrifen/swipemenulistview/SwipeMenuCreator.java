package com.norrifen.swipemenulistview;

/**
 * Used to build the menu for each item in {@link SwipeMenuListView}.
 */
public interface SwipeMenuCreator {

	/**
	 * Callback event for menu building.
	 * @param menu instance for delete menu item in list view.
	 */
	public void create(SwipeMenu menu);
}
