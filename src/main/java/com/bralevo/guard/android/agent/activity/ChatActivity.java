/*
 * Text chat screen for one peer, a group or a chat room. onCreate reads the target from extras,
 * refuses a missing target or the logged-in user's own id, then opens the SDK conversation of the
 * matching type and marks it read. refreshMessages copies the conversation's messages into
 * messageList, which MessageAdapter renders. sendText sends a text message, and only after the SDK
 * reports success does it clear the input and refresh the list.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 聊天页面：单聊传 userId（和 TeacherName），群聊传 groupId 和 chatType（2 群组，3 聊天室）
 */
public class ChatActivity extends UIFragmentActivity implements View.OnClickListener {

	/**
	 * Values of the chatType extra; any value other than 1 reads groupId, and in that branch any
	 * value other than 2 opens a chat room conversation.
	 */
	public static final int CHATTYPE_SINGLE = 1;
	public static final int CHATTYPE_GROUP = 2;
	public static final int CHATTYPE_CHATROOM = 3;

	private int chatType;
	// 对方的环信 id 或群 id
	private String toChatUsername;
	/**
	 * Display name of the other side; it falls back to toChatUsername when no TeacherName is given
	 * or the chat is not single.
	 */
	private String toChatName;
	private EMConversation conversation;
	private List<EMMessage> messageList = new ArrayList<EMMessage>();
	private ListView listView;
	private EditText et_sendmessage;
	private MessageAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		chatType = getIntent().getIntExtra("chatType", CHATTYPE_SINGLE);
		if (chatType == CHATTYPE_SINGLE) {
			toChatUsername = getIntent().getStringExtra("userId");
			toChatName = getIntent().getStringExtra("TeacherName");
		} else {
			toChatUsername = getIntent().getStringExtra("groupId");
		}
		if (toChatName == null) {
			toChatName = toChatUsername;
		}
		// This check runs before setContentView, so the screen closes without inflating the layout
		// or opening a conversation.
		if (toChatUsername == null || toChatUsername.equals(MyApplication.getInstance().getUserName())) {
			ToastUtil.MyToast(this, R.string.Cant_chat_with_yourself);
			finish();
			return;
		}
		setContentView(R.layout.activity_chat);
		AppManager.getAppManager().addActivity(this);

		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText(toChatName);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.chat_list);
		et_sendmessage = (EditText) findViewById(R.id.et_sendmessage);
		Button btn_send = (Button) findViewById(R.id.btn_send);
		btn_send.setOnClickListener(this);

		if (chatType == CHATTYPE_SINGLE) {
			conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		} else {
			conversation = EMChatManager.getInstance().getConversationByType(toChatUsername,
					chatType == CHATTYPE_GROUP ? EMConversation.EMConversationType.GroupChat
							: EMConversation.EMConversationType.ChatRoom);
		}
		// 进入聊天即为已读
		conversation.resetUnreadMsgCount();
		adapter = new MessageAdapter();
		listView.setAdapter(adapter);
		refreshMessages();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.btn_send:
			String content = et_sendmessage.getText().toString();
			// The blank check uses the trimmed text, but the untrimmed content is sent, so leading
			// and trailing spaces reach the other side.
			if (content.trim().length() == 0) {
				ToastUtil.MyToast(this, "消息不能为空");
			} else {
				sendText(content);
			}
			break;
		default:
			break;
		}
	}

	private void sendText(String content) {
		EMMessage message = EMMessage.createTxtSendMessage(content, toChatUsername);
		// Single chats keep the message's default chat type; only group and chat room set it
		// explicitly.
		if (chatType == CHATTYPE_GROUP) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		} else if (chatType == CHATTYPE_CHATROOM) {
			message.setChatType(EMMessage.ChatType.ChatRoom);
		}
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {

			@Override
			public void onSuccess() {
				// View changes are posted with runOnUiThread so they run on the UI thread whatever
				// thread the SDK calls back on.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						et_sendmessage.setText("");
						refreshMessages();
					}
				});
			}

			@Override
			public void onError(int code, final String msg) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// On failure the typed text stays in the box so the user can send it
						// again.
						ToastUtil.MyToast(ChatActivity.this, msg);
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}

	/**
	 * Rebuilds the whole list from the conversation each time instead of appending. When messages
	 * exist it scrolls to the last index; for example, five messages select position 4.
	 */
	private void refreshMessages() {
		messageList.clear();
		messageList.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		if (messageList.size() > 0) {
			listView.setSelection(messageList.size() - 1);
		}
	}

	private class MessageAdapter extends BaseAdapter {

		/**
		 * Stamps to the minute as year-month-day hour:minute; this instance belongs to the adapter
		 * and is used only from getView.
		 */
		private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

		@Override
		public int getCount() {
			return messageList.size();
		}

		@Override
		public Object getItem(int position) {
			return messageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(ChatActivity.this).inflate(R.layout.row_chat_message, parent, false);
			}
			EMMessage message = messageList.get(position);
			TextView tv_from = (TextView) convertView.findViewById(R.id.tv_chat_from);
			TextView tv_content = (TextView) convertView.findViewById(R.id.tv_chat_content);
			TextView tv_time = (TextView) convertView.findViewById(R.id.tv_chat_time);
			// Own messages are labelled "我", a single chat shows the display name of the other
			// side, and group or room messages show the raw sender id.
			String from = message.getFrom();
			if (from != null && from.equals(MyApplication.getInstance().getUserName())) {
				tv_from.setText("我");
			} else if (chatType == CHATTYPE_SINGLE) {
				tv_from.setText(toChatName);
			} else {
				tv_from.setText(from);
			}
			// Only text messages are cast to TextMessageBody; every other type shows a fixed
			// placeholder, so the cast never runs on them.
			if (message.getType() == EMMessage.Type.TXT) {
				tv_content.setText(((TextMessageBody) message.getBody()).getMessage());
			} else {
				tv_content.setText("[文件]");
			}
			tv_time.setText(format.format(new Date(message.getMsgTime())));
			return convertView;
		}
	}
}
