/*
 * Stand-in for the Baidu location SDK, which can't be had here. The options of a LocationClient.
 * The stand-in uses openGps (whether the GPS provider is asked) and addrType ("all" adds the
 * address); the coordinate type and the scan span are kept but not acted on: positions are the
 * device's own coordinates, and each start() gives one position.
 */
package com.baidu.location;

public class LocationClientOption {

	boolean openGps;
	String coorType;
	int scanSpan;
	String addrType;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setAddrType(String addrType) {
		this.addrType = addrType;
	}
}
