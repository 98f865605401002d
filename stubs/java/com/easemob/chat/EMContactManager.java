/*
 * Stand-in for the Easemob (环信) chat SDK, which can't be had here: the chat service behind it is
 * out of reach, so contacts are kept in memory by EMChatManager (two accounts become contacts when
 * one sends the other a text). Only the members that the app calls.
 */
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	public static EMContactManager getInstance() {
		return instance;
	}

	/** The user names of the logged-in account's contacts. */
	public List<String> getContactUserNames() throws EaseMobException {
		List<String> names = EMChatManager.getInstance().contactsOfCurrentUser();
		if (names == null) {
			throw new EaseMobException("未登录聊天服务器");
		}
		return names;
	}
}
