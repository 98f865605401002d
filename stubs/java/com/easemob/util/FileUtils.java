/*
 * Stand-in for the Easemob (环信) chat SDK, which can't be had here (see
 * com.easemob.chat.EMChatManager). Only the members that the app calls.
 */
package com.easemob.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import java.io.File;
import java.util.Locale;

public class FileUtils {

	/**
	 * Opens a downloaded file with an app of the device that views its type (from its extension).
	 */
	public static void openFile(File file, Activity activity) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		String type = null;
		if (dot >= 0) {
			type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ROOT));
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(file), type != null ? type : "*/*");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(activity, "没有可以打开此文件的应用", Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			// A file:// Uri is refused on newer systems (FileUriExposedException).
			Toast.makeText(activity, "无法打开文件", Toast.LENGTH_SHORT).show();
		}
	}
}
