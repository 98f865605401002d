/*
 * Stand-in for the Baidu search SDK, which can't be had here. Gets PoiSearch's results, on the
 * main thread.
 */
package com.baidu.mapapi.search.poi;

public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
