/*
 * Stand-in for the Baidu location SDK, which can't be had here. The SDK calls it when the device
 * comes near a set point; the app subclasses it but never registers one, so nothing calls it.
 */
package com.baidu.location;

public class BDNotifyListener {

	public void onNotify(BDLocation location, float distance) {
	}
}
