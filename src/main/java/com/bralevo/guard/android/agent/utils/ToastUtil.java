/*
 * Shows a short toast, either from a literal string or from a string resource id.
 */
package com.bralevo.guard.android.agent.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void MyToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static void MyToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
