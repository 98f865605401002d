/*
 * Saves a bitmap at full quality to any path, creating missing parent folders and choosing PNG or
 * JPEG from the name.
 */
package com.bralevo.guard.android.agent.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/**
	 * 把图片写到给定路径（.png 结尾存 PNG，否则存 JPEG），必要时建好上级目录；失败时只打印异常。
	 */
	public static void saveBitmapToFile(Bitmap bitmap, String path) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		// The check ignores case: "a.PNG" is stored as PNG, while "a.webp" or a name with no
		// extension gets JPEG bytes.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png")
				? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG;
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(format, 100, out);
				out.flush();
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
