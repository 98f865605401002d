/*
 * Holds one contact's username, set in the constructor and never changed afterwards.
 */
package com.bralevo.guard.android.agent.domain;

/**
 * 联系人：环信 id
 */
public class User {

	private String username;

	public User(String username) {
		this.username = username;
	}

	public String getUsername() {
		return username;
	}
}
