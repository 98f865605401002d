/*
 * Lists family contacts from a list held by reference, one row each with an avatar, the
 * relationship, the phone and an admin badge. Avatars load through Picasso with a placeholder
 * image. clear empties that same list, so its owner sees it empty too.
 */
package com.bralevo.guard.android.agent.adapter;

import com.bralevo.guard.android.agent.utils.HttpUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

public class FamilyPhoneAdapter extends BaseAdapter {

	Context context;
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;

	public FamilyPhoneAdapter(Context context,
			List<HashMap<String, Object>> list) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = list;
	}

	static class ViewHolder {
		public TextView relationship;
		public TextView phone;
		public TextView is_admin;
		CircleImageView head;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Children are looked up once per inflated view and carried in the tag for recycled calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.activity_family_phone_item,
					null);
			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			holder.relationship = (TextView) convertView
					.findViewById(R.id.relationship);
			holder.phone = (TextView) convertView.findViewById(R.id.phone);
			holder.is_admin = (TextView) convertView.findViewById(R.id.admin);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The head path is appended to HttpUtil.HeadUrl; a missing head key throws on toString.
		String headURL = HttpUtil.HeadUrl + list.get(position).get("head").toString();
		if (TextUtils.isEmpty(headURL)) {
			holder.head.setImageResource(R.drawable.image_head);
		} else {
			// Picasso shows image_head while the image loads and points the recycled head view at
			// this row's URL.
			Picasso.with(context).load(headURL)
					.placeholder(R.drawable.image_head).into(holder.head);
		}
		holder.relationship.setText(list.get(position).get("relationship")
				.toString());
		holder.phone.setText(list.get(position).get("phone").toString());
		// Only the String 1 shows the admin badge and anything else hides it. Setting both states
		// keeps recycled rows correct.
		if (list.get(position).get("is_admin").equals("1")) {
			holder.is_admin.setVisibility(View.VISIBLE);
		} else {
			holder.is_admin.setVisibility(View.GONE);
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties the caller's list in place, so getCount returns 0 afterwards. The list view redraws
	 * only after the adapter is notified.
	 */
	public void clear() {
		list.clear();
	}

}
