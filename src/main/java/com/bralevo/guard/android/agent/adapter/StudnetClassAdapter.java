/*
 * Lists classes, given as maps, with one activity_student_class_item row per entry showing the
 * class name. The row's detail icon opens ClassInfoActivity for that class. The constructor's list
 * is kept by reference. getCount, getItem and the click handler all read it, so clearing it
 * affects every row. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.ClassInfoActivity;

import java.util.HashMap;
import java.util.List;

public class StudnetClassAdapter extends BaseAdapter {
	/**
	 * Shared with the caller, not copied.
	 */
	private List<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	Context context;

	public StudnetClassAdapter(Context context,
			List<HashMap<String, Object>> lists) {

		this.context = context;
		inflater = LayoutInflater.from(context);
		this.list = lists;
	}
	/**
	 * Clears the shared list but does not notify the view; call notifyDataSetChanged afterwards.
	 */
	public void clear() {
		list.clear();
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

		// The row id is the position, so it shifts when entries before it change.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its two views cached only when no recycled view is given.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_student_class_item, null);
			holder.enter_student_detail = (ImageView) convertView
					.findViewById(R.id.enter_student_detail);
			holder.student_class = (TextView) convertView
					.findViewById(R.id.student_class);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind so recycled rows open the class at their current position
		holder.enter_student_detail
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Runs at click time, so it reads whatever entry sits at the captured
						// position then; that map needs a non-null "id".
						String classID = list.get(position).get("id").toString();
						Intent intent = new Intent(context,
								ClassInfoActivity.class);
						// The class id travels as a string extra under the key "classID".
						intent.putExtra("classID",  classID);
						context.startActivity(intent);

					}
				});
		// Every map must have a non-null "name", or toString throws.
		holder.student_class.setText(list.get(position).get("name").toString());
		return convertView;
	}

	/**
	 * Static, so a holder does not keep the adapter alive.
	 */
	static class ViewHolder {
		public TextView student_class;
		public ImageView enter_student_detail;
	}
}
