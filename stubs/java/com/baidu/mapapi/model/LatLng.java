/*
 * Stand-in for the Baidu map SDK, which can't be had here. A point: latitude and longitude in
 * degrees.
 */
package com.baidu.mapapi.model;

public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return String.format(java.util.Locale.US, "%.6f, %.6f", latitude, longitude);
	}
}
