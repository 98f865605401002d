/*
 * Stand-in for the Baidu search SDK, which can't be had here. The result of an address-to-point
 * search; the app never asks one, so GeoCoder never makes one, but its listener names the type.
 */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
