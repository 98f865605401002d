/*
 * Stand-in for the Baidu location SDK, which can't be had here (no key, no native library).
 * Receives the positions a LocationClient finds.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
