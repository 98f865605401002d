/*
 * Shows one class per map from the inherited myList as a row with the class name and the student
 * count, recycling rows through a ViewHolder kept in the tag.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

import java.util.HashMap;

public class ClassAdapter extends ListItemAdapter<HashMap<String, Object>> {

	public ClassAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Children are looked up only when inflating. The holder field named agent holds the view
		// that shows the class name.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = View.inflate(context,
					R.layout.activity_class_manage_item, null);
			holder.agent = (TextView) contentView.findViewById(R.id.agent);
			holder.class_number = (TextView) contentView
					.findViewById(R.id.class_number);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		// Both className and studentcount must be present, because toString on a missing key
		// throws.
		holder.agent.setText(myList.get(position).get("className").toString());
		holder.class_number.setText(myList.get(position).get("studentcount").toString());
		return contentView;
	}

	static class ViewHolder {
		public TextView agent;
		public TextView class_number;
	}

}
