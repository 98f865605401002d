/*
 * Fills the home grid with one tile per class map. Each tile shows the class name, the attended
 * count and the student count on a background that cycles through six drawables by position.
 * getCount treats a null list as empty, so getView and getItem are never reached in that case.
 * Tiles are recycled through a holder kept in the tag.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

import java.util.HashMap;
import java.util.List;

/**
 * @description 首页GridView适配器
 */
public class HomeGridAdapter extends BaseAdapter {

	private List<HashMap<String, Object>> mUI;
	private LayoutInflater mLayoutInflater;

	public HomeGridAdapter(List<HashMap<String, Object>> ui, Context context) {
		mLayoutInflater = LayoutInflater.from(context);
		mUI = ui;
	}

	@Override
	public int getCount() {
		// A null list yields 0 tiles instead of throwing.
		return mUI == null ? 0 : mUI.size();
	}

	@Override
	public Object getItem(int position) {
		return mUI.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyGridViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new MyGridViewHolder();
			// Inflating against the parent with attach set to false applies the grid's layout
			// params without adding the view to the grid here.
			convertView = mLayoutInflater.inflate(
					R.layout.fragment_home_gridview_item, parent, false);
			viewHolder.className_tv = (TextView) convertView
					.findViewById(R.id.className_tv);
			viewHolder.studentNumber_tv = (TextView) convertView
					.findViewById(R.id.studentcount);
			viewHolder.realNumber_tv = (TextView) convertView
					.findViewById(R.id.attentCount);
			viewHolder.gv_item = (RelativeLayout) convertView
					.findViewById(R.id.gv_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MyGridViewHolder) convertView.getTag();
		}
		// Each tile needs name, attentCount and studentcount, because toString on a missing key
		// throws.
		viewHolder.className_tv.setText(mUI.get(position).get("name")
				.toString());
		viewHolder.realNumber_tv.setText(mUI.get(position).get("attentCount")
				.toString());
		viewHolder.studentNumber_tv.setText(mUI.get(position)
				.get("studentcount").toString());
		// position % 6 picks the background: positions 0, 6 and 12 use attendance_gridview, while
		// position 7 gives 1 and uses attendance_gridview1. Every case sets a background, so
		// recycled tiles never keep an old one.
		switch (position % 6) {
		case 1:
			viewHolder.gv_item.setBackgroundResource(R.drawable.attendance_gridview1);
			break;
		case 2:
			viewHolder.gv_item.setBackgroundResource(R.drawable.attendance_gridview2);
			break;
		case 3:
			viewHolder.gv_item.setBackgroundResource(R.drawable.attendance_gridview3);
			break;
		case 4:
			viewHolder.gv_item.setBackgroundResource(R.drawable.attendance_gridview4);
			break;
		case 5:
			viewHolder.gv_item.setBackgroundResource(R.drawable.attendance_gridview5);
			break;
		default:
			viewHolder.gv_item.setBackgroundResource(R.drawable.attendance_gridview);
			break;
		}

		return convertView;
	}

	/**
	 * Private and static, so holders keep no reference to the adapter.
	 */
	private static class MyGridViewHolder {
		public TextView className_tv;
		public TextView studentNumber_tv, realNumber_tv;
		public RelativeLayout gv_item;
	}

}
