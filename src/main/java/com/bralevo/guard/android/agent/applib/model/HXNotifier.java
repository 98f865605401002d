package com.bralevo.guard.android.agent.applib.model;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

/**
 * 新消息提醒：提示音
 */
public class HXNotifier {

	// 提示音，由 ChooseMusicActivity 选定；null 为系统默认
	public Uri myUrl;

	protected Context appContext;

	/**
	 * Takes back the ring chosen before: preferences "ring", key "ring" hold the row that
	 * ChooseMusicActivity checked (0 = 默认, row n = notification ringtone n-1).
	 */
	public void init(Context context) {
		appContext = context;
		int ring = context.getSharedPreferences("ring", Context.MODE_PRIVATE).getInt("ring", 0);
		if (ring > 0) {
			try {
				RingtoneManager rm = new RingtoneManager(context);
				rm.setType(RingtoneManager.TYPE_NOTIFICATION);
				rm.getCursor();
				myUrl = rm.getRingtoneUri(ring - 1);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
