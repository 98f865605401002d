/*
 * Turns each work-experience map into a row, using the keys school, startTime, endTime, position
 * and clazz. getView inflates a row and caches its four text views in a ViewHolder on first use.
 * On every call it refills all four from the map at that position, so recycled rows never keep old
 * text.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 工作经验列表：学校、起止时间、职务、任教班级
 */
public class EducationExpAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public EducationExpAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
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
			convertView = View.inflate(context, R.layout.activity_education_experience_item, null);
			holder.tv_school = (TextView) convertView.findViewById(R.id.tv_school);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.tv_position = (TextView) convertView.findViewById(R.id.tv_position);
			holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> item = list.get(position);
		holder.tv_school.setText(item.get("school").toString());
		// Joins the two times with 至, so a start A and an end B read A至B; the values are shown as
		// stored, with no date formatting.
		holder.tv_time.setText(item.get("startTime").toString() + "至" + item.get("endTime").toString());
		holder.tv_position.setText(item.get("position").toString());
		holder.tv_class.setText(item.get("clazz").toString());
		return convertView;
	}

	static class ViewHolder {
		TextView tv_school;
		TextView tv_time;
		TextView tv_position;
		TextView tv_class;
	}
}
