/*
 * Binds student maps to rows of activity_student_manage_item, using the context and myList
 * inherited from ListItemAdapter. Each row fills its class, phone and name text and either loads a
 * head image or falls back to a default drawable. The row's "more" area starts the Intent given to
 * the constructor, carrying the row's student id. Rows are recycled through a ViewHolder in the
 * view's tag, so every field and listener is reset on each bind.
 */
package com.bralevo.guard.android.agent.adapter;

import com.bralevo.guard.android.agent.utils.HttpUtil;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * 学生管理列表
 */
public class SwipeMenuListViewAdapter extends ListItemAdapter<HashMap<String, Object>>{
	/**
	 * One Intent shared by every row. Each click overwrites its "id" extra before starting it, and
	 * if the intent is null, clicks do nothing.
	 */
	private Intent mIntent;
	public SwipeMenuListViewAdapter(Context context, Intent intent) {
		super(context);
		mIntent = intent;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.activity_student_manage_item, null);
			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			holder.check_name = (TextView) convertView.findViewById(R.id.check_name);
			holder.check_phone = (TextView) convertView.findViewById(R.id.check_phone);
			holder.student_class = (TextView) convertView.findViewById(R.id.student_class);
			holder.llMore = (LinearLayout) convertView.findViewById(R.id.ll_more);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each field is optional; a missing value empties its text, so a recycled row drops the
		// previous entry's.
		if(myList.get(position).get("class")!=null)
			holder.student_class.setText(myList.get(position).get("class").toString());
		else
			holder.student_class.setText("");
		if (myList.get(position).get("phone") != null)
			holder.check_phone.setText(myList.get(position).get("phone").toString());
		else
			holder.check_phone.setText("");
		if(myList.get(position).get("name")!=null)
			holder.check_name.setText(myList.get(position).get("name").toString());
		else
			holder.check_name.setText("");
		
		// The default image is set when "head" is missing. Otherwise a recycled row would keep the
		// last student's picture.
		if(myList.get(position).get("head")!=null){
			// The URL is HttpUtil.HeadUrl followed directly by the "head" value; the image arrives
			// asynchronously.
			ImageLoader.getInstance()
					.displayImage(
							HttpUtil.HeadUrl + myList.get(position).get("head"),
							holder.head);
			System.out.println("HeadUrl" + HttpUtil.HeadUrl + myList.get(position).get("head"));
		}
		else
			holder.head.setImageResource(R.drawable.image_head);
		

		// A new listener is set on each bind so that a recycled row reports its current position,
		// not the one it was first built for.
		holder.llMore.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(mIntent!=null){
					// The entry at that position must hold a non-null "id", or toString throws
					// when the row is tapped.
					mIntent.putExtra("id", myList.get(position).get("id").toString());
					context.startActivity(mIntent);
				}
				
			}
		});
		return convertView;
	}

	/**
	 * An inner, non-static class, so each holder refers back to its adapter.
	 */
	class ViewHolder {
		public CircleImageView head;
		/** 姓名  */
		public TextView check_name;
		/** 电话 */
		public TextView check_phone;
		/** 班级 */
		public TextView student_class;
		LinearLayout llMore;
	}
}
