/*
 * Builds list rows showing a class name and teacher name, one row per map in the inherited myList,
 * reusing inflated row views through a holder stored as the view tag.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;

import java.util.HashMap;

public class SearchClassAdapter extends ListItemAdapter<HashMap<String, Object>>{
	public SearchClassAdapter(Context context) {
		super(context);


	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// With no recycled row, the layout is inflated and its child views are cached once in a
		// new holder; otherwise the existing holder is read back from the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_search_student_item, null);
			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			holder.teacherName = (TextView) convertView.findViewById(R.id.teacherName);
			holder.className =(TextView) convertView.findViewById(R.id.className);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map needs non-null className and teacherName values, or toString throws
		// NullPointerException.
		holder.className.setText(myList.get(position).get("className").toString());
		Log.d("SearchClassAdapter", "------------获得的班级名称是:"+myList.get(position).get("className"));
		Log.d("SearchClassAdapter", "------------要显示的班级名称是:"+holder.className.getText());
		holder.teacherName.setText(myList.get(position).get("teacherName").toString());
		return convertView;
		
	}
	
	
	/**
	 * Holds the row's child views so recycled rows skip findViewById.
	 */
	class ViewHolder {
		public CircleImageView head;
		public TextView teacherName;
		public TextView className;
	}

}
