/*
 * Stand-in for the Easemob (环信) chat SDK, which can't be had here: the chat service behind it is
 * out of reach, so conversations are kept in memory (see EMChatManager). Only the members that
 * the app calls.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The messages exchanged with one user, group or chat room, oldest first, and how many of them
 * are unread.
 */
public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String userName;
	private final EMConversationType type;
	private final List<EMMessage> messages;
	private int unreadMsgCount = 0;

	EMConversation(String userName, EMConversationType type, List<EMMessage> messages) {
		this.userName = userName;
		this.type = type;
		this.messages = messages;
	}

	/** The other side: a user name, or the id of a group or chat room. */
	public String getUserName() {
		return userName;
	}

	public EMConversationType getType() {
		return type;
	}

	public boolean isGroup() {
		return type != EMConversationType.Chat;
	}

	public List<EMMessage> getAllMessages() {
		synchronized (messages) {
			return Collections.unmodifiableList(new ArrayList<EMMessage>(messages));
		}
	}

	/** The newest message, or null when there is none. */
	public EMMessage getLastMessage() {
		synchronized (messages) {
			return messages.isEmpty() ? null : messages.get(messages.size() - 1);
		}
	}

	public int getUnreadMsgCount() {
		return unreadMsgCount;
	}

	public void resetUnreadMsgCount() {
		unreadMsgCount = 0;
	}

	void addMessage(EMMessage message, boolean unread) {
		synchronized (messages) {
			messages.add(message);
		}
		if (unread) {
			unreadMsgCount++;
		}
	}

	List<EMMessage> messageStore() {
		return messages;
	}
}
