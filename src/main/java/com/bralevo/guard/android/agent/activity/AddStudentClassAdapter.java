package com.bralevo.guard.android.agent.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择班级：班级名称和人数
 */
public class AddStudentClassAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;

	public AddStudentClassAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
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
			convertView = View.inflate(context, R.layout.class_item, null);
			holder.tv_className = (TextView) convertView.findViewById(R.id.tv_className);
			holder.tv_studentcount = (TextView) convertView.findViewById(R.id.tv_studentcount);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv_className.setText(list.get(position).get("className").toString());
		holder.tv_studentcount.setText(list.get(position).get("studentcount").toString() + "人");
		return convertView;
	}

	static class ViewHolder {
		TextView tv_className;
		TextView tv_studentcount;
	}
}
