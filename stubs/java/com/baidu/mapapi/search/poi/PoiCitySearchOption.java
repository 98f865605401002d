/*
 * Stand-in for the Baidu search SDK, which can't be had here. A search for a keyword in a city;
 * pageNum is the page wanted, counted from 0 (pages of PoiSearch.PAGE_CAPACITY places).
 */
package com.baidu.mapapi.search.poi;

public class PoiCitySearchOption {

	String city;
	String keyword;
	int pageNum;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	public PoiCitySearchOption pageNum(int pageNum) {
		this.pageNum = pageNum;
		return this;
	}
}
