/*
 * Stand-in for the Easemob (环信) chat SDK, which can't be had here: the chat service behind it is
 * out of reach, so accounts, contacts, conversations and messages are kept in memory (see
 * EMChatManager). Only the members that the app calls.
 */
package com.easemob.chat;

/**
 * The SDK's entry: here only its debug switch, which makes EMChatManager log what it does.
 */
public class EMChat {

	private static final EMChat instance = new EMChat();

	private boolean debugMode = false;

	public static EMChat getInstance() {
		return instance;
	}

	public void setDebugMode(boolean debugMode) {
		this.debugMode = debugMode;
	}

	boolean isDebugMode() {
		return debugMode;
	}
}
