/*
 * Stand-in for the Baidu map SDK, which can't be had here. Something added to a BaiduMap;
 * remove() takes it off again.
 */
package com.baidu.mapapi.map;

public class Overlay {

	final BaiduMap map;

	Overlay(BaiduMap map) {
		this.map = map;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
