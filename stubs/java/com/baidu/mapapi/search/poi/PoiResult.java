/*
 * Stand-in for the Baidu search SDK, which can't be had here. One page of places found by a
 * PoiSearch (empty when none).
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.List;

public class PoiResult extends SearchResult {

	final List<PoiInfo> allPoi = new ArrayList<PoiInfo>();

	public List<PoiInfo> getAllPoi() {
		return allPoi;
	}
}
