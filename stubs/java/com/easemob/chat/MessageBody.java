/*
 * Stand-in for the Easemob (环信) chat SDK, which can't be had here: the chat service behind it is
 * out of reach, so messages are kept in memory (see EMChatManager).
 */
package com.easemob.chat;

/**
 * The content of a message: TextMessageBody or FileMessageBody.
 */
public abstract class MessageBody {
}
