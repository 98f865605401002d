/*
 * Stand-in for the Baidu map SDK, which can't be had here. The image of a marker: a drawable
 * resource id.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
