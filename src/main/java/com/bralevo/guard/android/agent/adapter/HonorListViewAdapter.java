/*
 * Shows award rows from the list held by ListItemAdapter, which setList or addList fills, and each
 * map gives the award's name and time. Only getView is written here, with rows recycled through a
 * ViewHolder.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

import java.util.HashMap;

/**
 * 获奖记录列表：奖项名称和获奖时间
 */
public class HonorListViewAdapter extends ListItemAdapter<HashMap<String, Object>> {

	public HonorListViewAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_education_honor_item, null);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Reads myList directly, so the rows reflect whatever ListItemAdapter last stored and
		// refreshed.
		holder.tv_name.setText(myList.get(position).get("name").toString());
		holder.tv_time.setText(myList.get(position).get("time").toString());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_name;
		TextView tv_time;
	}
}
