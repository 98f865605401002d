/*
 * Shows education history rows from the inherited myList. Each row shows the school in two text
 * views, a level label chosen from a code, and the major. Rows are recycled through a ViewHolder
 * kept in the tag, and getView fills four of its text fields.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;

import java.util.HashMap;

/**
 * @description 学历背景adapter
 */
public class EducationBgAdapter extends ListItemAdapter<HashMap<String, Object>> {

	public EducationBgAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View contentView, ViewGroup arg2) {
		ViewHolder holder = null;
		// Only a fresh inflate looks up the four text views; recycled views get them from the tag.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = View.inflate(context,
					R.layout.activity_education_background_item, null);
			holder.tv_school = (TextView) contentView.findViewById(R.id.tv_school);
			holder.tv_education = (TextView) contentView.findViewById(R.id.tv_education);
			holder.tv_major =(TextView) contentView.findViewById(R.id.tv_major);
			holder.tv_school1 = (TextView) contentView.findViewById(R.id.tv_school1);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.tv_school.setText(myList.get(position).get("school").toString());
		// education is compared with String.equals, so only the Strings 0 to 7 match; for example,
		// "3" gives 本科. An Integer 3 or an unknown code matches no branch, and the recycled view
		// keeps its earlier label.
		if (myList.get(position).get("education").equals("1")) {
			holder.tv_education.setText("高中/中专");
		}else if (myList.get(position).get("education").equals("2")) {
			holder.tv_education.setText("大专");
		}else if (myList.get(position).get("education").equals("3")) {
			holder.tv_education.setText("本科");
		}else if (myList.get(position).get("education").equals("4")) {
			holder.tv_education.setText("硕士");
		}else if (myList.get(position).get("education").equals("5")) {
			holder.tv_education.setText("博士");
		}else if (myList.get(position).get("education").equals("6")) {
			holder.tv_education.setText("博士后");
		}else if (myList.get(position).get("education").equals("7")) {
			holder.tv_education.setText("MBA");
		}else if (myList.get(position).get("education").equals("0")) {
			holder.tv_education.setText("其他");
		}
		holder.tv_major.setText(myList.get(position).get("major").toString());
		// The same school value is written to both tv_school and tv_school1.
		holder.tv_school1.setText(myList.get(position).get("school").toString());
		return contentView;
	}

	/**
	 * A non-static inner class, so each holder keeps an implicit reference to the adapter that
	 * created it.
	 */
	class ViewHolder {
		public TextView tv_school;
		public TextView tv_education;
		public TextView tv_major;
		public TextView tv_school1;
		public CircleImageView head;
		public TextView student_class;
		public TextView check_name;
		public TextView check_phone;
	}

}
