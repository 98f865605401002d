/*
 * Stand-in for ShareSDK (a sharing service with an app key and per-platform set-up), which can't
 * be had here. Sharing goes through Android's share chooser (see OnekeyShare), which needs no
 * set-up, so initSDK has nothing to do.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
