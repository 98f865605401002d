/*
 * Lists the contacts held by MyApplication and opens a chat with the one tapped. contactList is
 * shared by the adapter, which draws one name per row, and by the click listener, which reads the
 * same index, so both see the same order. The view, adapter and listener are built in
 * onCreateView, and each onResume reloads the list through refresh. A tap starts ChatActivity with
 * the contact's username in the "userId" extra.
 */
package com.bralevo.guard.android.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.ChatActivity;
import com.bralevo.guard.android.agent.domain.User;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：聊天的联系人，点一个进入聊天
 */
public class FragmentMessageKefu extends Fragment {

	private ListView listView;
	private TextView tv_empty;
	private List<User> contactList = new ArrayList<User>();
	private ContactAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_message_kefu, container, false);
		listView = (ListView) view.findViewById(R.id.kefu_list);
		tv_empty = (TextView) view.findViewById(R.id.tv_kefu_empty);
		// The adapter exists only from here on, so refresh must not run before the view is
		// created; onResume comes after this in the lifecycle.
		adapter = new ContactAdapter();
		listView.setAdapter(adapter);
		// The empty-view text replaces the list whenever the adapter counts zero rows.
		listView.setEmptyView(tv_empty);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				User user = contactList.get(position);
				Intent intent = new Intent(getActivity(), ChatActivity.class);
				intent.putExtra("userId", user.getUsername());
				startActivity(intent);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/**
	 * 重新取联系人
	 */
	public void refresh() {
		// Clearing first keeps repeated resumes from stacking duplicate copies; the row order
		// follows whatever order the map's values() yields.
		contactList.clear();
		contactList.addAll(MyApplication.getInstance().getContactList().values());
		adapter.notifyDataSetChanged();
	}

	private class ContactAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return contactList.size();
		}

		@Override
		public Object getItem(int position) {
			return contactList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.row_contact, parent, false);
			}
			User user = contactList.get(position);
			TextView tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			tv_name.setText(user.getUsername());
			return convertView;
		}
	}
}
