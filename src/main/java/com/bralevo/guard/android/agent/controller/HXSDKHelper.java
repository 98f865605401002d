/*
 * Holds the signed-in chat account's id and password, the new-message notifier and the app
 * context, and signs the account out. getInstance returns the most recently built instance, or
 * null until one is built. logout asks EMChatManager to sign out and clears the stored id and
 * password only when that succeeds. It passes every result on to the caller's callback.
 */
package com.bralevo.guard.android.agent.controller;

import android.content.Context;

import com.bralevo.guard.android.agent.applib.model.HXNotifier;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * 环信帮助类：聊天账号（环信 id、密码）、新消息提醒、退出
 */
public class HXSDKHelper {

	private static HXSDKHelper me = null;

	protected Context appContext = null;

	protected HXNotifier notifier = new HXNotifier();

	// 当前环信账号
	private String hxId = null;

	private String password = null;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		appContext = context;
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	public String getHXId() {
		return hxId;
	}

	public void setHXId(String hxId) {
		this.hxId = hxId;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * 退出聊天账号，成功后清除账号再回调
	 */
	public void logout(final EMCallBack callback) {
		EMChatManager.getInstance().logout(new EMCallBack() {

			@Override
			public void onSuccess() {
				// The account is cleared before the caller's onSuccess runs, so the callback
				// already sees no account.
				setHXId(null);
				setPassword(null);
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String status) {
				if (callback != null) {
					callback.onProgress(progress, status);
				}
			}
		});
	}
}
