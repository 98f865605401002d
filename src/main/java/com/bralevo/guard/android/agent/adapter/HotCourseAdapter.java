/*
 * Supplies rows to an AdapterView from a list of strings. The list sets the row count and what
 * getItem returns, and getView builds each row from the adapter_hot_course layout. A row is
 * inflated only when no recycled view is offered. Its ViewHolder is stored as the view's tag, so
 * the five text views are looked up once per row. addShops and clear change the list in place but
 * do not notify the view, so the owner must call notifyDataSetChanged afterwards.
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

public class HotCourseAdapter extends BaseAdapter {
	/**
	 * Holds the caller's list itself, not a copy, so changes made here or by the caller are seen
	 * by both.
	 */
	private List<String> hotcourseList;
	private LayoutInflater inflater;

	Context context;

	public HotCourseAdapter(Context context, List<String> hotcourseLists) {
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.hotcourseList = hotcourseLists;
	}

	/**
	 * Appends the new entries in order and keeps duplicates.
	 */
	public void addShops(List<String> newhotcourseList) {
		this.hotcourseList.addAll(newhotcourseList);
	}
	
	public void clear() {
		hotcourseList.clear();
	}

	@Override
	public int getCount() {
		return hotcourseList.size();
	}

	@Override
	public Object getItem(int position) {
		return hotcourseList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so a given entry's id changes once items before it are
		// added or removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		// A null convertView means nothing can be recycled, so a new row and holder are built.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.adapter_hot_course, null);
			holder.hotcourse_title = (TextView) convertView
					.findViewById(R.id.hotcourse_title);
			holder.hotcourse_gride = (TextView) convertView
					.findViewById(R.id.hotcourse_gride);
			holder.hotcourse_object = (TextView) convertView
					.findViewById(R.id.hotcourse_object);
			holder.hotcourse_money = (TextView) convertView
					.findViewById(R.id.hotcourse_money);
			holder.hotcourse_data = (TextView) convertView
					.findViewById(R.id.hotcourse_data);
			// The tag carries the holder, so a recycled row skips the findViewById lookups.
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.hotcourse_title.setText("考拉课堂平日A班");
		holder.hotcourse_gride.setText("七至八年级");
		holder.hotcourse_object.setText("语文、数学、英语");
		holder.hotcourse_money.setText("500.00元");
		holder.hotcourse_data.setText("该课程与2015年3月10日结束");
		
		return convertView;
	}

	/**
	 * Static, so a holder keeps no reference to the adapter.
	 */
	static class ViewHolder {
		TextView hotcourse_title;
		TextView hotcourse_gride;
		TextView hotcourse_object;
		TextView hotcourse_money;
		TextView hotcourse_data;
	}


}
