/*
 * Stand-in for the Baidu map SDK, which can't be had here. How the map would draw the device's
 * own position; the stand-in map draws no position layer, so it keeps nothing of it.
 */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		NORMAL
	}

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection,
			BitmapDescriptor customMarker) {
	}
}
