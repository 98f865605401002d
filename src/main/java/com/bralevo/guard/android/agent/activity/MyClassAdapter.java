/*
 * Multi-select list adapter over class rows, each a map holding className and studentcount.
 * Selection lives in the static isSelected map, keyed by row position, which the constructor
 * resets to all false. getView reads that map for each row, so a change to an entry shows once the
 * list is redrawn.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 选择班级（多选）：班级名称、人数和勾选标记
 */
public class MyClassAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<HashMap<String, Object>> list;
	private LayoutInflater inflater;
	// 每一行的选中状况，下标与列表一致
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	public MyClassAdapter(Context context, ArrayList<HashMap<String, Object>> list) {
		this.context = context;
		this.list = list;
		inflater = LayoutInflater.from(context);
		init();
	}

	// 初始化：全部未选中
	private void init() {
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
			convertView = inflater.inflate(R.layout.choose_class_item, null);
			holder.tv_className = (TextView) convertView.findViewById(R.id.tv_className);
			holder.tv_studentcount = (TextView) convertView.findViewById(R.id.tv_studentcount);
			holder.iv = (ImageView) convertView.findViewById(R.id.iv);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both values go through toString, so each row map must hold a non-null className and
		// studentcount; a count of 30 shows as "30人".
		holder.tv_className.setText(list.get(position).get("className").toString());
		holder.tv_studentcount.setText(list.get(position).get("studentcount").toString() + "人");
		holder.iv.setSelected(isSelected.get(position));
		return convertView;
	}

	/**
	 * Keeps a row's views in its tag, so recycled rows skip findViewById.
	 */
	static class ViewHolder {
		TextView tv_className;
		TextView tv_studentcount;
		ImageView iv;
	}
}
