/*
 * Stand-in for the Baidu search SDK, which can't be had here (no key, no Baidu search service).
 * searchInCity hands on to Android's Geocoder (getFromLocationName with the keyword, the city put
 * in front unless the keyword names it) on a worker thread, and gives the page asked for (pages
 * of PAGE_CAPACITY places, from 0) to the listener on the main thread. Needs
 * SDKInitializer.initialize to have run (the app's start does it).
 */
package com.baidu.mapapi.search.poi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class PoiSearch {

	static final int PAGE_CAPACITY = 10;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchInCity(final PoiCitySearchOption option) {
		if (option.keyword == null || option.keyword.length() == 0) {
			return false;
		}
		final String name = option.city == null || option.keyword.contains(option.city)
				? option.keyword : option.city + option.keyword;
		new Thread(new Runnable() {
			@Override
			public void run() {
				final PoiResult result = new PoiResult();
				try {
					int first = option.pageNum * PAGE_CAPACITY;
					List<Address> found = new Geocoder(SDKInitializer.getContext())
							.getFromLocationName(name, first + PAGE_CAPACITY);
					for (int i = first; found != null && i < found.size(); i++) {
						Address address = found.get(i);
						if (!address.hasLatitude() || !address.hasLongitude()) {
							continue;
						}
						PoiInfo poi = new PoiInfo();
						poi.address = address.getMaxAddressLineIndex() >= 0
								? address.getAddressLine(0) : address.getFeatureName();
						poi.location = new LatLng(address.getLatitude(), address.getLongitude());
						result.allPoi.add(poi);
					}
					if (!result.allPoi.isEmpty()) {
						result.error = SearchResult.ERRORNO.NO_ERROR;
					}
				} catch (IOException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetPoiResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}
}
