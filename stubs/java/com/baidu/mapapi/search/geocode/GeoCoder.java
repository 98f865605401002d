/*
 * Stand-in for the Baidu search SDK, which can't be had here (no key, no Baidu search service).
 * reverseGeoCode hands on to Android's Geocoder (getFromLocation) on a worker thread and gives
 * the address (or RESULT_NOT_FOUND / NETWORK_ERROR) to the listener on the main thread. Needs
 * SDKInitializer.initialize to have run (the app's start does it).
 */
package com.baidu.mapapi.search.geocode;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.search.core.SearchResult;

import java.io.IOException;
import java.util.List;

public class GeoCoder {

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	private GeoCoder() {
	}

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public boolean reverseGeoCode(final ReverseGeoCodeOption option) {
		if (option.location == null) {
			return false;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
				try {
					List<Address> found = new Geocoder(SDKInitializer.getContext()).getFromLocation(
							option.location.latitude, option.location.longitude, 1);
					if (found != null && !found.isEmpty()) {
						Address address = found.get(0);
						result.address = address.getMaxAddressLineIndex() >= 0
								? address.getAddressLine(0) : address.getFeatureName();
						result.error = SearchResult.ERRORNO.NO_ERROR;
					}
				} catch (IOException e) {
					result.error = SearchResult.ERRORNO.NETWORK_ERROR;
				} catch (IllegalArgumentException e) {
					result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.onGetReverseGeoCodeResult(result);
						}
					}
				});
			}
		}).start();
		return true;
	}
}
