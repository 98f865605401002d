/*
 * Stand-in for the Baidu search SDK, which can't be had here. The details of one place; the app
 * never asks for them, so PoiSearch never makes one, but its listener names the type.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
