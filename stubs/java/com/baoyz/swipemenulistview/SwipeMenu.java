/*
 * Stand-in for the SwipeMenuListView library (com.baoyz), which no repository serves. The menu
 * of one row: the items a SwipeMenuCreator adds, in order (their index is the one
 * OnMenuItemClickListener gets).
 */
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

	private final List<SwipeMenuItem> mItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		mItems.add(item);
	}

	public List<SwipeMenuItem> getMenuItems() {
		return mItems;
	}
}
