/*
 * Stand-in for the Baidu search SDK, which can't be had here. The base of every search result:
 * error is NO_ERROR when something was found.
 */
package com.baidu.mapapi.search.core;

public class SearchResult {

	public enum ERRORNO {
		NO_ERROR, RESULT_NOT_FOUND, NETWORK_ERROR
	}

	public ERRORNO error = ERRORNO.RESULT_NOT_FOUND;
}
