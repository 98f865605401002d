/*
 * Shows past attendance records as rows with a head image, the teacher, the time, the person, the
 * address and a way icon. Each row is a map read by position from a list held by reference.
 * getView skips a null row map and otherwise fills each widget from its own key. Views are
 * recycled through a ViewHolder kept in the tag.
 */
package com.bralevo.guard.android.agent.adapter;

import com.bralevo.guard.android.agent.utils.HttpUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class HistoryAttendanceAdapter extends BaseAdapter {
	Context context;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private LayoutInflater inflater;

	public HistoryAttendanceAdapter(Context context,
			ArrayList<HashMap<String, Object>> lstImageItem) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.lstImageItem = lstImageItem;
	}

	@Override
	public int getCount() {
		return lstImageItem.size();
	}

	@Override
	public Object getItem(int position) {
		return lstImageItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Only a fresh inflate looks up the six children; recycled views bring their holder in the
		// tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_class_attendance_item,
					null);
			holder = new ViewHolder();
			holder.attendance_time = (TextView) convertView
					.findViewById(R.id.time);
			holder.attendance_address = (TextView) convertView
					.findViewById(R.id.address);
			holder.attendance_people = (TextView) convertView
					.findViewById(R.id.people);
			holder.tv_teacher = (TextView) convertView
					.findViewById(R.id.tv_teacher);
			holder.attendance_way = (ImageView) convertView.findViewById(R.id.way);
			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> infosMaps = lstImageItem.get(position);
		// A null map leaves the recycled view as it was, still showing the row it held before.
		if (infosMaps != null) {
			// A null avatar shows the bundled image_head. Any other value is joined to
			// HttpUtil.HeadUrl by string concatenation, so no explicit toString is needed.
			if (lstImageItem.get(position).get("avatar") != null) {
				ImageLoader.getInstance().displayImage(HttpUtil.HeadUrl + lstImageItem.get(position).get("avatar"), holder.head);
			} else {
				holder.head.setImageResource(R.drawable.image_head);
			}

			// Each text is set only when its key is non-null, so a row without teacherName keeps
			// the teacher text from the recycled row.
			if (infosMaps.get("teacherName") != null) {
				holder.tv_teacher.setText(infosMaps.get("teacherName")
						.toString());
			}

			// attentTime is set only when present, but the visibility check below reads it
			// unconditionally, so every row map needs the key.
			if (infosMaps.get("attentTime") != null) {
				holder.attendance_time.setText(infosMaps.get("attentTime")
						.toString());
			}
			if (infosMaps.get("name") != null) {
				holder.attendance_people.setText(infosMaps.get("name")
						.toString());
			}

			if (infosMaps.get("attentAddress") != null) {
				holder.attendance_address.setText(infosMaps
						.get("attentAddress").toString());
			}
			// An empty attentTime hides the address but keeps its space in the layout, because
			// INVISIBLE is used rather than GONE; any other shows it, as a recycled row may be hidden.
			if (lstImageItem.get(position).get("attentTime").equals("")) {
                holder.attendance_address.setVisibility(View.INVISIBLE);
			} else {
				holder.attendance_address.setVisibility(View.VISIBLE);
			}
			// type must be present. Codes 1 to 5 each pick one icon, and any other code leaves the
			// previous row's icon in place.
			String type = lstImageItem.get(position).get("type").toString();
			if (type.equals("3")) {
				holder.attendance_way.setImageResource(R.drawable.way_phone);
			} else if (type.equals("1")) {
				holder.attendance_way.setImageResource(R.drawable.way_zhiwen);
			} else if (type.equals("2")) {
				holder.attendance_way.setImageResource(R.drawable.way_check);
			} else if (type.equals("4")) {
				holder.attendance_way.setImageResource(R.drawable.help_clock);
			} else if(type.equals("5")){
				holder.attendance_way.setImageResource(R.drawable.weituo);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		public TextView tv_teacher;
		CircleImageView head;
		TextView attendance_time;
		TextView attendance_address;
		TextView attendance_people;
		ImageView attendance_way;
	}
}
