/*
 * Stand-in for the Baidu location SDK, which can't be had here. One position found by
 * LocationClient: latitude and longitude as Android's LocationManager gives them, and, when the
 * option's address type is "all", the address and city found for them by Android's Geocoder
 * (null when none is found).
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;
	String addrStr;
	String city;

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getCity() {
		return city;
	}
}
