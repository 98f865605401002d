/*
 * Stand-in for SoundCloud's android-crop library (the app's fork makes CropUtil public with
 * generateUri, which the served library's package-private CropUtil lacks). generateUri gives a
 * new file Uri for a photo or a crop, in java.io.tmpdir (Android points it at the app's cache
 * directory).
 */
package com.soundcloud.android.crop;

import android.net.Uri;

import java.io.File;

public class CropUtil {

	private static int sCount;

	public static synchronized Uri generateUri() {
		File dir = new File(System.getProperty("java.io.tmpdir"));
		dir.mkdirs();
		String name = "crop_" + System.currentTimeMillis() + "_" + (sCount++) + ".jpg";
		return Uri.fromFile(new File(dir, name));
	}
}
