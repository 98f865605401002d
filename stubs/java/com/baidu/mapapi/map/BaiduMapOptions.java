/*
 * Stand-in for the Baidu map SDK, which can't be had here. The options of a new MapView; the app
 * sets none, and the stand-in map has none to set.
 */
package com.baidu.mapapi.map;

public class BaiduMapOptions {
}
