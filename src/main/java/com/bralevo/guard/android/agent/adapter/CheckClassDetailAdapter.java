/*
 * Lists the students of a class as rows with a round head image, the name, the phone and an
 * in-school state marker. Each row comes from a map holding avatar, name, phone and isinschool.
 * The caller's list is held and read by position in getView. Views are recycled through a
 * ViewHolder kept in the tag.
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

public class CheckClassDetailAdapter extends BaseAdapter {
	Context context;
	private ArrayList<HashMap<String, Object>> studentList;
	private LayoutInflater inflater;

	public CheckClassDetailAdapter(Context context,
			ArrayList<HashMap<String, Object>> studentList) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.studentList = studentList;
	}

	@Override
	public int getCount() {
		return studentList.size();
	}

	@Override
	public Object getItem(int position) {
		return studentList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Only a fresh inflate looks up the children; recycled views reuse the holder stored in
		// their tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(
					R.layout.activity_check_class_detail_item, null);

			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			holder.check_name = (TextView) convertView.findViewById(R.id.check_name);
			holder.check_phone = (TextView) convertView.findViewById(R.id.check_phone);
			holder.student_state = (ImageView) convertView.findViewById(R.id.student_state);
					
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}


		// The avatar path is added to HttpUtil.HeadUrl and loaded into the head view on every
		// bind, which replaces the image from the recycled row.
		ImageLoader.getInstance().displayImage(
				HttpUtil.HeadUrl
						+ studentList.get(position).get("avatar").toString(),
				holder.head);
		
		holder.check_name.setText(studentList.get(position).get("name").toString());
		holder.check_phone.setText(studentList.get(position).get("phone").toString());
		// Only the exact String -1 shows the no drawable. Any other value shows yes, including an
		// Integer -1, because String.equals fails across types. Both branches set a background, so
		// a recycled row never keeps the old state. A missing isinschool throws.
		if (studentList.get(position).get("isinschool").equals("-1")) {
			holder.student_state.setBackgroundResource(R.drawable.no);
		}else{
			holder.student_state.setBackgroundResource(R.drawable.yes);
		}
		return convertView;
	}

	static class ViewHolder {
		public CircleImageView head;
		public TextView check_name;
		public TextView check_phone;
		public ImageView student_state;
	}

}
