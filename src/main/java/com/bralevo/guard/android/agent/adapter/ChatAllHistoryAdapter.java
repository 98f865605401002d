/*
 * Lists chat conversations with a display name, a digest of the last message, its time and an
 * unread badge, and narrows them by search text. Two lists are kept: conversationList holds every
 * conversation and shownList holds the ones that match filterText. notifyDataSetChanged rebuilds
 * shownList before telling the view, so any change to the full list or to filterText must end in
 * that call. Search goes through ConversationFilter, whose publishResults stores the trimmed text
 * and refreshes.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 会话列表：名字、最后一条消息、时间、未读数；搜索按名字过滤
 */
public class ChatAllHistoryAdapter extends ArrayAdapter<EMConversation> {

	private LayoutInflater inflater;
	// 全部会话（FragmentMessageMes 的列表，刷新时就地更新）
	private List<EMConversation> conversationList;
	// 显示的会话：过滤后的
	private List<EMConversation> shownList = new ArrayList<EMConversation>();
	// 环信 id -> 显示的名字
	private Map<String, String> nameMap;
	private String filterText = "";
	private ConversationFilter conversationFilter;

	public ChatAllHistoryAdapter(Context context, int textViewResourceId,
			List<EMConversation> objects, Map<String, String> nameMap) {
		// The list is handed to ArrayAdapter as well, but what is shown comes from shownList,
		// because getCount and getItem are overridden.
		super(context, textViewResourceId, objects);
		this.conversationList = objects;
		this.nameMap = nameMap;
		inflater = LayoutInflater.from(context);
		// shownList starts empty, so it is filled once here; without this step the list would show
		// nothing until the first refresh.
		applyFilter();
	}

	@Override
	public int getCount() {
		return shownList.size();
	}

	@Override
	public EMConversation getItem(int position) {
		return shownList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public void remove(EMConversation object) {
		// Removes from the full list rather than through ArrayAdapter, then refreshes so that
		// shownList drops the row too.
		conversationList.remove(object);
		notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {
		// Rebuilding shownList first makes getCount and getItem match the data before the view
		// redraws.
		applyFilter();
		super.notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.row_chat_history, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.message = (TextView) convertView.findViewById(R.id.tv_message);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.unreadLabel = (TextView) convertView.findViewById(R.id.tv_unread);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		EMConversation conversation = getItem(position);
		holder.name.setText(getName(conversation));
		int unread = conversation.getUnreadMsgCount();
		if (unread > 0) {
			holder.unreadLabel.setText(String.valueOf(unread));
			holder.unreadLabel.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the row layout.
			holder.unreadLabel.setVisibility(View.INVISIBLE);
		}
		EMMessage lastMessage = conversation.getLastMessage();
		if (lastMessage != null) {
			holder.message.setText(getMessageDigest(lastMessage));
			holder.time.setText(getTimeText(lastMessage.getMsgTime()));
		} else {
			holder.message.setText("");
			holder.time.setText("");
		}
		return convertView;
	}

	@Override
	public Filter getFilter() {
		if (conversationFilter == null) {
			conversationFilter = new ConversationFilter();
		}
		return conversationFilter;
	}

	private String getName(EMConversation conversation) {
		String name = nameMap == null ? null : nameMap.get(conversation.getUserName());
		// Falls back to the chat user name when the map is null or has no entry for it.
		return name != null ? name : conversation.getUserName();
	}

	private String getMessageDigest(EMMessage message) {
		if (message.getType() == EMMessage.Type.TXT) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		// Every non-text message type shows the same fixed label.
		return "[文件]";
	}

	private String getTimeText(long time) {
		Date date = new Date(time);
		String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
		// Days are compared as formatted text. Today's messages show only hour and minute; older
		// ones add month and day, and no year is shown.
		if (day.equals(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date()))) {
			return new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/** 按搜索的文字从全部会话中挑出显示的 */
	private void applyFilter() {
		shownList.clear();
		for (EMConversation conversation : conversationList) {
			// An empty filter keeps everything. Otherwise a conversation stays if its display name
			// or its raw user name contains the text, with case counting.
			if (filterText.length() == 0 || getName(conversation).contains(filterText)
					|| conversation.getUserName().contains(filterText)) {
				shownList.add(conversation);
			}
		}
	}

	private class ConversationFilter extends Filter {

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			// The matching itself is done on the main thread in publishResults, where the list
			// is changed.
			FilterResults results = new FilterResults();
			// Only the trimmed text is passed on; a null prefix becomes an empty string, which
			// clears the filter.
			results.values = prefix == null ? "" : prefix.toString().trim();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			filterText = (String) results.values;
			notifyDataSetChanged();
		}
	}

	private static class ViewHolder {
		TextView name;
		TextView message;
		TextView time;
		TextView unreadLabel;
	}
}
