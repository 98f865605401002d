package com.bralevo.guard.android.agent.applib.model;

import android.net.Uri;

/**
 * 新消息提醒：提示音
 */
public class HXNotifier {

	// 提示音，由 ChooseMusicActivity 选定；null 为系统默认
	public Uri myUrl;
}
