/*
 * Stand-in for the Baidu map SDK, which can't be had here. A named place shown on the map; the
 * stand-in map shows no places, so none is ever made, but the click listener names the type.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapPoi {

	private final LatLng position;

	MapPoi(LatLng position) {
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
