/*
 * Produces a Bitmap on demand from an Android Context supplied by the caller.
 */
package com.bralevo.guard.android.agent.ui;

import android.content.Context;
import android.graphics.Bitmap;

public interface SmartImage {
	public Bitmap getBitmap(Context context);
}
