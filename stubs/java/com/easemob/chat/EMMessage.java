/*
 * Stand-in for the Easemob (环信) chat SDK, which can't be had here: the chat service behind it is
 * out of reach, so messages are kept in memory (see EMChatManager). Only the members that the app
 * calls.
 */
package com.easemob.chat;

/**
 * One chat message: who sent it to whom, when, and its body.
 */
public class EMMessage {

	public enum Type {
		TXT, FILE
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private long msgTime;
	private MessageBody body;

	EMMessage(Type type) {
		this.type = type;
	}

	/**
	 * A text message to a user (or, after setChatType, to a group or chat room); EMChatManager's
	 * sendMessage fills in the sender and the time.
	 */
	public static EMMessage createTxtSendMessage(String content, String to) {
		EMMessage message = new EMMessage(Type.TXT);
		message.body = new TextMessageBody(content);
		message.to = to;
		message.msgTime = System.currentTimeMillis();
		return message;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public String getFrom() {
		return from;
	}

	void setFrom(String from) {
		this.from = from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public MessageBody getBody() {
		return body;
	}
}
