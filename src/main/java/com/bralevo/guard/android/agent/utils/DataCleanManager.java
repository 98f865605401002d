/*
 * Measures and empties the app's cache directories: the internal one always, the external one only
 * while external storage is mounted. Sizes are summed recursively over files and shown with a
 * unit, and deletion empties each directory but keeps it.
 */
package com.bralevo.guard.android.agent.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

/**
 * 缓存：应用的内部缓存目录和（存储卡可用时）外部缓存目录，图片加载库的磁盘缓存也在其中。
 */
public class DataCleanManager {

	/** 缓存总大小，如 "0KB"、"12.50KB"、"3.20MB" */
	public static String getTotalCacheSize(Context context) throws Exception {
		long size = getFolderSize(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			size += getFolderSize(context.getExternalCacheDir());
		}
		return getFormatSize(size);
	}

	/** 删除缓存目录里的全部文件（目录本身保留） */
	public static void clearAllCache(Context context) {
		deleteContents(context.getCacheDir());
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			deleteContents(context.getExternalCacheDir());
		}
	}

	private static void deleteContents(File dir) {
		// A null directory or one that gives no file list is skipped.
		File[] children = dir != null ? dir.listFiles() : null;
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				// Contents go first because File.delete cannot remove a directory that still holds
				// files.
				deleteContents(child);
			}
			child.delete();
		}
	}

	private static long getFolderSize(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	private static String getFormatSize(double size) {
		double kb = size / 1024;
		// Under 1024 bytes reads as "0KB"; 1536 bytes gives "1.50KB", and 5242880 bytes gives
		// 5120KB, divided once into "5.00MB".
		if (kb < 1) {
			return "0KB";
		}
		String[] units = { "KB", "MB", "GB", "TB" };
		int i = 0;
		// Division stops at TB, so larger sizes stay counted in TB.
		while (kb >= 1024 && i < units.length - 1) {
			kb /= 1024;
			i++;
		}
		return new BigDecimal(kb).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString() + units[i];
	}
}
