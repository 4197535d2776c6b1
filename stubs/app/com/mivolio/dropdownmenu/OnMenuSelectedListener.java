// Stand-in for the outside library com.mivolio.dropdownmenu, written from its callers.
package com.mivolio.dropdownmenu;

import android.view.View;

/**
 * Called when an item of a DropDownMenu column is picked: RowIndex is the item's position in
 * that column's list, ColumnIndex the column (0 = leftmost head).
 */
public interface OnMenuSelectedListener {
	void onSelected(View listview, int RowIndex, int ColumnIndex);
}
