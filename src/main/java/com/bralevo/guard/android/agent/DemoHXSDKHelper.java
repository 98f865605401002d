/*
 * Extends the chat SDK helper with a contact map keyed by chat id. A map passed to setContactList
 * is returned as is; otherwise each call builds a new map from the current account's contact
 * names. logout drops the stored map before the parent logs out.
 */
package com.bralevo.guard.android.agent;

import com.bralevo.guard.android.agent.controller.HXSDKHelper;
import com.bralevo.guard.android.agent.domain.User;
import com.easemob.EMCallBack;
import com.easemob.chat.EMContactManager;
import com.easemob.exceptions.EaseMobException;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 本应用的环信帮助类：加上联系人列表
 */
public class DemoHXSDKHelper extends HXSDKHelper {

	// 设置过的联系人列表；没有时从环信取当前账号的联系人
	private Map<String, User> contactList;

	/**
	 * 联系人，以环信 id 为键
	 */
	public Map<String, User> getContactList() {
		if (contactList != null) {
			return contactList;
		}
		// LinkedHashMap keeps the order in which the SDK returned the names; each User is built
		// from the name alone.
		Map<String, User> contacts = new LinkedHashMap<String, User>();
		try {
			for (String username : EMContactManager.getInstance().getContactUserNames()) {
				contacts.put(username, new User(username));
			}
		} catch (EaseMobException e) {
			// 未登录：没有联系人
		}
		return contacts;
	}

	public void setContactList(Map<String, User> contactList) {
		this.contactList = contactList;
	}

	@Override
	public void logout(EMCallBack callback) {
		// Clearing first means the next getContactList reads the SDK again instead of returning
		// the previous account's map.
		setContactList(null);
		super.logout(callback);
	}
}
