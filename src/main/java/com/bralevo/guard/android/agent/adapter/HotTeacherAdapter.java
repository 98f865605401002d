/*
 * Feeds an AdapterView from a list of strings, with one adapter_hot_teacher row per entry.
 * getCount and getItem read the list directly. getView reuses a recycled row when one is offered,
 * and otherwise inflates a new one and caches its seven text views in a ViewHolder kept as the
 * tag. addShops and clear edit the shared list without notifying the view, so the caller must
 * trigger notifyDataSetChanged for the change to show.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

import java.util.List;

public class HotTeacherAdapter extends BaseAdapter {
	/**
	 * The same list object the constructor received; both sides see each other's edits.
	 */
	private List<String> hotteacherList;
	private LayoutInflater inflater;

	Context context;

	public HotTeacherAdapter(Context context, List<String> hotteacherLists) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.hotteacherList = hotteacherLists;
	}

	/**
	 * Adds all given strings at the end in order; duplicates are kept and the view is not
	 * refreshed here.
	 */
	public void addShops(List<String> newhotteacherList) {
		this.hotteacherList.addAll(newhotteacherList);
	}
	
	/**
	 * Empties the caller's list as well, since it is the same object.
	 */
	public void clear() {
		hotteacherList.clear();
	}

	@Override
	public int getCount() {
		return hotteacherList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotteacherList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable across insertions or removals.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// Only on first use of a row slot: inflate with no parent, then resolve each text view
		// once.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_hot_teacher, null);
			holder.hotTeacher_title = (TextView) convertView
					.findViewById(R.id.hotTeacher_title);
			holder.hotTeacher_time = (TextView) convertView
					.findViewById(R.id.hotTeacher_time);
			holder.hotTeacher_info = (TextView) convertView
					.findViewById(R.id.hotTeacher_info);
			holder.hotTeacher_num = (TextView) convertView
					.findViewById(R.id.hotTeacher_num);
			holder.hotTeacher_teacher_num = (TextView) convertView
					.findViewById(R.id.hotTeacher_teacher_num);
			holder.hotTeacher_assess_num = (TextView) convertView
					.findViewById(R.id.hotTeacher_assess_num);
			holder.hotTeacher_distance = (TextView) convertView
					.findViewById(R.id.hotTeacher_distance);
			// Later calls find the holder here instead of searching the view tree again.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.hotTeacher_title.setText("张三丰");
		holder.hotTeacher_time.setText("8年教龄");
		holder.hotTeacher_info.setText("数学、物理");
		holder.hotTeacher_num.setText("2项认证");
		holder.hotTeacher_teacher_num.setText("30位教师");
		holder.hotTeacher_assess_num.setText("1000条评价");
		holder.hotTeacher_distance.setText("1.0km");
		
		return convertView;
	}

	/**
	 * Static nested class, so it holds no reference to the adapter.
	 */
	static class ViewHolder {
		TextView hotTeacher_title;
		TextView hotTeacher_time;
		TextView hotTeacher_info;
		TextView hotTeacher_num;
		TextView hotTeacher_teacher_num;
		TextView hotTeacher_assess_num;
		TextView hotTeacher_distance;
	}


}
