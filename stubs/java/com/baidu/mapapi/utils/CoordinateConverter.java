/*
 * Stand-in for the Baidu map SDK, which can't be had here. The SDK shifts points from other
 * coordinate systems to Baidu's own (BD-09). This stand-in has one coordinate system throughout:
 * positions come from Android's LocationManager, addresses from Android's Geocoder, and the map
 * only shows numbers, all in the device's own coordinates. So convert gives the point back as it
 * is; a shift here would put points off from the addresses the Geocoder finds for them.
 */
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {

	public enum CoordType {
		COMMON
	}

	private LatLng mPoint;

	public CoordinateConverter coord(LatLng point) {
		mPoint = point;
		return this;
	}

	public CoordinateConverter from(CoordType type) {
		return this;
	}

	public LatLng convert() {
		return mPoint;
	}
}
