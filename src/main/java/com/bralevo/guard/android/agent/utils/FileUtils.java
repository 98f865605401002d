/*
 * Writes a bitmap as a full-quality JPEG into the app's cache directory under the given name,
 * replacing any file of that name. Returns the absolute path, or null when writing throws.
 */
package com.bralevo.guard.android.agent.utils;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtils {

	/**
	 * 把图片存为应用缓存目录下的 JPEG 文件（如上传前的 temphead.jpg），返回其路径；失败返回 null。
	 */
	public static String saveFile(Context context, String fileName, Bitmap bitmap) {
		File file = new File(context.getCacheDir(), fileName);
		try {
			FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				out.flush();
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
