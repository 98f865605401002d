/*
 * Stand-in for the Baidu location SDK, which can't be had here (no key, no native library, no
 * Baidu positioning service). start() takes the newest last known location of Android's
 * LocationManager (any provider; GPS only when the option opens it), looks up its address with
 * Android's Geocoder when the option's address type is "all" (on a worker thread), and hands the
 * position to every registered listener on the main looper, unless stop() came first. With no
 * last known location (or no location permission) nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private final Context mContext;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	public LocationClient(Context context) {
		mContext = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		if (!mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
	}

	public void start() {
		mStarted = true;
		final Location last = lastKnownLocation();
		if (last == null) {
			return;
		}
		final boolean withAddress = "all".equals(mOption.addrType);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final BDLocation location = new BDLocation();
				location.setLatitude(last.getLatitude());
				location.setLongitude(last.getLongitude());
				if (withAddress) {
					findAddress(location);
				}
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!mStarted) {
							return;
						}
						// a copy: a listener may stop the client or register another one
						for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
							listener.onReceiveLocation(location);
						}
					}
				});
			}
		}).start();
	}

	public void stop() {
		mStarted = false;
	}

	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		if (manager == null) {
			return null;
		}
		Location newest = null;
		for (String provider : manager.getAllProviders()) {
			if (LocationManager.GPS_PROVIDER.equals(provider) && !mOption.openGps) {
				continue;
			}
			try {
				Location location = manager.getLastKnownLocation(provider);
				if (location != null && (newest == null || location.getTime() > newest.getTime())) {
					newest = location;
				}
			} catch (SecurityException e) {
				// no location permission: this provider gives nothing
			}
		}
		return newest;
	}

	private void findAddress(BDLocation location) {
		try {
			List<Address> found = new Geocoder(mContext).getFromLocation(
					location.getLatitude(), location.getLongitude(), 1);
			if (found != null && !found.isEmpty()) {
				Address address = found.get(0);
				location.addrStr = address.getMaxAddressLineIndex() >= 0
						? address.getAddressLine(0) : address.getFeatureName();
				location.city = address.getLocality();
			}
		} catch (IOException | IllegalArgumentException e) {
			// no geocoder service: the position comes without an address
		}
	}
}
