/*
 * Stand-in for the Baidu map SDK, which can't be had here. What BaiduMap.addOverlay adds; each
 * kind makes its own Overlay.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Overlay createOverlay(BaiduMap map);
}
