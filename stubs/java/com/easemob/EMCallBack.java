/*
 * Stand-in for the Easemob (环信) chat SDK, which can't be had here: the chat service behind it is
 * out of reach, so accounts, contacts, conversations and messages are kept in memory (see
 * com.easemob.chat.EMChatManager). Only the members that the app calls.
 */
package com.easemob;

/**
 * The result of a chat call: onSuccess or onError, with onProgress on the way (file downloads).
 */
public interface EMCallBack {

	void onSuccess();

	void onError(int code, String message);

	void onProgress(int progress, String status);
}
