/*
 * Shows student entries, given as maps, in rows of activity_student_manage_item. It uses the
 * context and myList fields inherited from ListItemAdapter. Each row displays class, phone and
 * name text, and loads a head image through Universal Image Loader. Rows are recycled through a
 * ViewHolder kept in the view's tag.
 */
package com.bralevo.guard.android.agent.adapter;

import com.bralevo.guard.android.agent.utils.HttpUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

public class SearchStudentAdapter extends ListItemAdapter<HashMap<String, Object>>{

	public SearchStudentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.activity_student_manage_item, null);
			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			holder.check_name = (TextView) convertView.findViewById(R.id.check_name);
			holder.check_phone = (TextView) convertView.findViewById(R.id.check_phone);
			holder.student_class = (TextView) convertView.findViewById(R.id.student_class);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each map must hold non-null "class", "phone" and "name" values, because calling toString
		// on a missing key throws NullPointerException.
		holder.student_class.setText(myList.get(position).get("class").toString());
		holder.check_phone.setText(myList.get(position).get("phone").toString());
		holder.check_name.setText(myList.get(position).get("name").toString());
		// The image URL is HttpUtil.HeadUrl joined directly to the map's "head" value with no
		// separator. The loader fills the reused CircleImageView asynchronously.
		ImageLoader.getInstance().displayImage(
				HttpUtil.HeadUrl +  myList.get(position).get("head"), holder.head);

		return convertView;
	}

	/**
	 * Not static, so each holder keeps a reference to its enclosing adapter.
	 */
	class ViewHolder {
		public CircleImageView head;
		public TextView check_name;
		public TextView check_phone;
		public TextView student_class;
	}
}
