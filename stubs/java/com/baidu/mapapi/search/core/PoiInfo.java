/*
 * Stand-in for the Baidu search SDK, which can't be had here. One place a PoiSearch found: its
 * address and position, as Android's Geocoder gives them.
 */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {

	public String address;
	public LatLng location;
}
