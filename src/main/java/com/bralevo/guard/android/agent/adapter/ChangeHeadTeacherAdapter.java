/*
 * Turns each teacher map into a grid cell with a round photo and the name. Cells are recycled
 * through a ViewHolder kept in the view's tag, so getView looks up the views only when it inflates
 * a new cell, and it rebinds both fields on every call.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 更换班主任、助教、通勤老师时的老师网格：头像和姓名
 */
public class ChangeHeadTeacherAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public ChangeHeadTeacherAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.change_teacher_grid_item, null);
			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> item = list.get(position);
		// A missing head key is treated like an empty one, so the cell shows the bundled default
		// image instead of loading from HttpUtil.HeadUrl.
		String head = item.get("head") == null ? "" : item.get("head").toString();
		if (TextUtils.isEmpty(head)) {
			holder.head.setImageResource(R.drawable.image_head);
		} else {
			// The placeholder fills the photo while it loads, so a recycled cell does not go on
			// showing the previous teacher's photo.
			Picasso.with(context).load(HttpUtil.HeadUrl + head).placeholder(R.drawable.image_head).into(holder.head);
		}
		holder.name.setText(item.get("name").toString());
		return convertView;
	}

	static class ViewHolder {
		CircleImageView head;
		TextView name;
	}
}
