/*
 * Holds one static map from string keys to Long values, never assigned in this class.
 */
package com.bralevo.guard.android.agent.utils;

import android.app.Application;

import java.util.Map;

public class TimeUtils extends Application {
	public static Map<String, Long> map;
}
