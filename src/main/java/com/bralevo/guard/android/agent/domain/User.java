package com.bralevo.guard.android.agent.domain;

/**
 * 联系人：环信 id 和昵称
 */
public class User {

	private String username;
	private String nick;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
