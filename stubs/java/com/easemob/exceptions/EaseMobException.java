/*
 * Stand-in for the Easemob (环信) chat SDK, which can't be had here: the chat service behind it is
 * out of reach, so everything is kept in memory (see com.easemob.chat.EMChatManager).
 */
package com.easemob.exceptions;

/**
 * Thrown by the chat calls that answer with an exception (createAccountOnServer).
 */
public class EaseMobException extends Exception {

	public EaseMobException(String message) {
		super(message);
	}
}
