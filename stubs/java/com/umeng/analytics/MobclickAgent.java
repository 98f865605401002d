/*
 * Stand-in for Umeng's analytics SDK (MobclickAgent), a usage-statistics service that can't be
 * had here. This stand-in collects nothing, so before the process is killed there is nothing to
 * save or send.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	public static void onKillProcess(Context context) {
	}
}
