/*
 * Shows a list of teachers, each row built from a map with the keys head, name, phone and class,
 * plus a tick whose state comes from the static isSelected map. The constructor stores the list
 * and resets isSelected so every position starts unticked, and getView then reads the tick for its
 * position. Because isSelected is static, every instance shares it, and building a new adapter
 * wipes the marks left by any earlier one.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择老师（多选）：头像、姓名、电话、班级和勾选标记
 */
public class MyTeacherAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	// 每一行的选中状况，下标与列表一致
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public MyTeacherAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		init();
	}

	// 初始化：全部未选中
	private void init() {
		// The map is static and outlives earlier adapters, so old positions are cleared before the
		// new ones are set to false.
		isSelected.clear();
		for (int i = 0; i < list.size(); i++) {
			isSelected.put(i, false);
		}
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.choose_teacher_item, null);
			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_phone = (TextView) convertView.findViewById(R.id.tv_phone);
			holder.tv_class = (TextView) convertView.findViewById(R.id.tv_class);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			// A recycled row still shows the previous teacher, so every field below is set again.
			holder = (ViewHolder) convertView.getTag();
		}
		HashMap<String, Object> item = list.get(position);
		String head = item.get("head").toString();
		// An empty head key shows the bundled default image; otherwise Picasso loads
		// HttpUtil.HeadUrl plus the key and shows the default until the photo arrives.
		if (TextUtils.isEmpty(head)) {
			holder.head.setImageResource(R.drawable.image_head);
		} else {
			Picasso.with(context).load(HttpUtil.HeadUrl + head).placeholder(R.drawable.image_head).into(holder.head);
		}
		holder.tv_name.setText(item.get("name").toString());
		holder.tv_phone.setText(item.get("phone").toString());
		holder.tv_class.setText(item.get("class").toString());
		// Reads the tick from isSelected, so code that flips an entry there must refresh the list
		// for the change to appear.
		holder.iv.setSelected(isSelected.get(position));
		return convertView;
	}

	static class ViewHolder {
		CircleImageView head;
		TextView tv_name;
		TextView tv_phone;
		TextView tv_class;
		ImageView iv;
	}
}
