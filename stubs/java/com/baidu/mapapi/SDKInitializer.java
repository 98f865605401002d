/*
 * Stand-in for the Baidu map SDK, which can't be had here (no key, no renderer, no native
 * library). initialize keeps the application context, which the search stand-ins (GeoCoder,
 * PoiSearch) need for Android's Geocoder.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {

	private static Context sContext;

	public static void initialize(Context context) {
		sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	/** The context given to initialize (null before it). */
	public static Context getContext() {
		return sContext;
	}
}
