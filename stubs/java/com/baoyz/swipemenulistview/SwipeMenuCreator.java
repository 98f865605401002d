/*
 * Stand-in for the SwipeMenuListView library (com.baoyz), which no repository serves; the app
 * uses a fork of it built on XListView. Called for a row when its menu opens, to fill the menu.
 */
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

	void create(SwipeMenu menu);
}
