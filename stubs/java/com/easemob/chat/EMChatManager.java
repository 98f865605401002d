/*
 * Stand-in for the Easemob (环信) chat SDK, which can't be had here: the chat service behind it is
 * out of reach. This class plays both the service and the client, in memory, for the life of the
 * process: accounts with their passwords, each account's conversations with their messages and
 * unread counts, and each account's contacts. Nothing is kept on disk and nothing is pushed from
 * outside: a message reaches another account only when it is sent in this process. Only the
 * members that the app calls. Callbacks are called on the caller's thread, except those of
 * downloadFile, which runs on a thread of its own.
 *
 * Rules of the stand-in:
 * - an account is made by createAccountOnServer; an account that this process has never seen is
 *   taken as one made elsewhere (by the backend or another device) and is kept, with the password
 *   given, at its first login; later logins need that password;
 * - a text to a user is stored in the sender's conversation with that user (read) and in the
 *   receiver's conversation with the sender (unread), and makes the two accounts contacts; a text
 *   to a group or chat room is stored in the sender's conversation only (members are not kept);
 * - deleteConversation without deleting its messages keeps them for the next getConversation.
 */
package com.easemob.chat;

import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EMChatManager {

	private static final String TAG = "EMChatManager";

	private static final EMChatManager instance = new EMChatManager();

	// The service's side: account -> password, account -> its conversations (keyed by the other
	// side's name), account -> messages of deleted conversations kept, account -> contacts.
	private final Map<String, String> accounts = new HashMap<String, String>();
	private final Map<String, Hashtable<String, EMConversation>> conversations = new HashMap<String, Hashtable<String, EMConversation>>();
	private final Map<String, Map<String, List<EMMessage>>> keptMessages = new HashMap<String, Map<String, List<EMMessage>>>();
	private final Map<String, Set<String>> contacts = new HashMap<String, Set<String>>();

	// The client's side: who is logged in here.
	private String currentUser;

	public static EMChatManager getInstance() {
		return instance;
	}

	public synchronized void createAccountOnServer(String username, String password) throws EaseMobException {
		if (isEmpty(username) || isEmpty(password)) {
			throw new EaseMobException("用户名或密码不能为空");
		}
		if (accounts.containsKey(username)) {
			throw new EaseMobException("用户已存在");
		}
		accounts.put(username, password);
		log("account created: " + username);
	}

	public void login(String username, String password, EMCallBack callback) {
		synchronized (this) {
			if (isEmpty(username) || isEmpty(password)) {
				callback.onError(101, "用户名或密码不能为空");
				return;
			}
			String known = accounts.get(username);
			if (known == null) {
				accounts.put(username, password);
			} else if (!known.equals(password)) {
				callback.onError(202, "用户名或密码错误");
				return;
			}
			currentUser = username;
			log("login: " + username);
		}
		callback.onSuccess();
	}

	public void logout(EMCallBack callback) {
		synchronized (this) {
			log("logout: " + currentUser);
			currentUser = null;
		}
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/**
	 * All conversations of the logged-in account (empty when nobody is logged in), keyed by the
	 * other side's name. The table itself is returned: lock it while iterating.
	 */
	public synchronized Hashtable<String, EMConversation> getAllConversations() {
		if (currentUser == null) {
			return new Hashtable<String, EMConversation>();
		}
		return conversationsOf(currentUser);
	}

	/** The conversation with that user (or group), made empty when there is none yet. */
	public synchronized EMConversation getConversation(String username) {
		if (currentUser != null) {
			EMConversation conversation = conversationsOf(currentUser).get(username);
			if (conversation != null) {
				return conversation;
			}
		}
		return getConversationByType(username, EMConversation.EMConversationType.Chat);
	}

	public synchronized EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		if (currentUser == null) {
			// Nobody logged in: a conversation that is kept nowhere.
			return new EMConversation(username, type, new ArrayList<EMMessage>());
		}
		return conversationOf(currentUser, username, type);
	}

	/**
	 * Removes the conversation from the logged-in account's list; its messages go with it, or are
	 * kept for the next getConversation when deleteMessages is false.
	 */
	public synchronized boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
		if (currentUser == null) {
			return false;
		}
		EMConversation removed = conversationsOf(currentUser).remove(username);
		if (removed == null) {
			return false;
		}
		Map<String, List<EMMessage>> kept = keptOf(currentUser);
		if (deleteMessages) {
			kept.remove(username);
		} else {
			kept.put(username, removed.messageStore());
		}
		log("conversation deleted: " + currentUser + " / " + username + (deleteMessages ? " with its messages" : ""));
		return true;
	}

	/** Unread messages of all conversations of the logged-in account. */
	public synchronized int getUnreadMsgsCount() {
		int count = 0;
		if (currentUser != null) {
			for (EMConversation conversation : conversationsOf(currentUser).values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		return count;
	}

	/** Sends a message from the logged-in account (see the rules at the top). */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		synchronized (this) {
			if (currentUser == null) {
				callback.onError(201, "未登录聊天服务器");
				return;
			}
			if (isEmpty(message.getTo())) {
				callback.onError(500, "没有接收方");
				return;
			}
			String from = currentUser;
			String to = message.getTo();
			message.setFrom(from);
			message.setMsgTime(System.currentTimeMillis());
			if (message.getChatType() == EMMessage.ChatType.Chat) {
				conversationOf(from, to, EMConversation.EMConversationType.Chat).addMessage(message, false);
				if (!to.equals(from)) {
					conversationOf(to, from, EMConversation.EMConversationType.Chat).addMessage(message, true);
					contactsOf(from).add(to);
					contactsOf(to).add(from);
				}
			} else {
				EMConversation.EMConversationType type = message.getChatType() == EMMessage.ChatType.ChatRoom
						? EMConversation.EMConversationType.ChatRoom : EMConversation.EMConversationType.GroupChat;
				conversationOf(from, to, type).addMessage(message, false);
			}
			log("message: " + from + " -> " + to);
		}
		callback.onSuccess();
	}

	/**
	 * Fetches remoteUrl (an http address of the file server) into localUrl on a thread of its
	 * own, with the headers given, reporting progress in percent.
	 */
	public void downloadFile(final String remoteUrl, final String localUrl, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection connection = null;
				try {
					connection = (HttpURLConnection) new URL(remoteUrl).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					if (headers != null) {
						for (Map.Entry<String, String> header : headers.entrySet()) {
							connection.setRequestProperty(header.getKey(), header.getValue());
						}
					}
					int status = connection.getResponseCode();
					if (status != HttpURLConnection.HTTP_OK) {
						callback.onError(status, "HTTP " + status);
						return;
					}
					long total = connection.getContentLength();
					File file = new File(localUrl);
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = connection.getInputStream();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buffer = new byte[8192];
						long done = 0;
						int lastProgress = -1;
						int n;
						while ((n = in.read(buffer)) != -1) {
							out.write(buffer, 0, n);
							done += n;
							if (total > 0) {
								int progress = (int) (done * 100 / total);
								if (progress != lastProgress) {
									lastProgress = progress;
									callback.onProgress(progress, null);
								}
							}
						}
					} finally {
						out.close();
						in.close();
					}
					callback.onSuccess();
				} catch (Exception e) {
					callback.onError(-1, String.valueOf(e.getMessage()));
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
			}
		}).start();
	}

	/** Contacts of the logged-in account, or null when nobody is logged in (EMContactManager). */
	synchronized List<String> contactsOfCurrentUser() {
		if (currentUser == null) {
			return null;
		}
		return new ArrayList<String>(contactsOf(currentUser));
	}

	private Hashtable<String, EMConversation> conversationsOf(String account) {
		Hashtable<String, EMConversation> table = conversations.get(account);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(account, table);
		}
		return table;
	}

	private EMConversation conversationOf(String account, String other, EMConversation.EMConversationType type) {
		Hashtable<String, EMConversation> table = conversationsOf(account);
		EMConversation conversation = table.get(other);
		if (conversation == null) {
			List<EMMessage> messages = keptOf(account).remove(other);
			conversation = new EMConversation(other, type, messages != null ? messages : new ArrayList<EMMessage>());
			table.put(other, conversation);
		}
		return conversation;
	}

	private Map<String, List<EMMessage>> keptOf(String account) {
		Map<String, List<EMMessage>> kept = keptMessages.get(account);
		if (kept == null) {
			kept = new HashMap<String, List<EMMessage>>();
			keptMessages.put(account, kept);
		}
		return kept;
	}

	private Set<String> contactsOf(String account) {
		Set<String> set = contacts.get(account);
		if (set == null) {
			set = new LinkedHashSet<String>();
			contacts.put(account, set);
		}
		return set;
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().length() == 0;
	}

	private static void log(String what) {
		if (EMChat.getInstance().isDebugMode()) {
			Log.d(TAG, what);
		}
	}
}
