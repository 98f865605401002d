/*
 * Lists a student's past classes from HistoryClassEntity objects. Each row shows the class name,
 * the span from enter time to end time, and a status label derived from the numeric state. getItem
 * is typed to the entity so getView can read it without a cast. Rows are recycled through a
 * ViewHolder kept in the tag.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.model.HistoryClassEntity;

import java.util.List;

/**
 * @description 班级历史记录adapter
 */
public class HistoryClassAdapter extends BaseAdapter {
	/** 上下文对象 **/
	private Context mContext;
	/** 各ITEM信息数据 **/
	private List<HistoryClassEntity> mHistoryClassList;

	/**
	 * Keeps the caller's list by reference, so later changes to it show up on the next redraw.
	 */
	public HistoryClassAdapter(Context context,
			List<HistoryClassEntity> historyClassList) {
		mContext = context;
		mHistoryClassList = historyClassList;
	}

	@Override
	public int getCount() {
		return mHistoryClassList.size();
	}

	@Override
	public HistoryClassEntity getItem(int position) {
		return mHistoryClassList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflating with a null parent means the layout params of the item's root are not
			// applied.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.history_class_item, null);
			viewHolder = new ViewHolder();
			viewHolder.tvClass = (TextView) convertView
					.findViewById(R.id.tv_class);
			viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			viewHolder.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		HistoryClassEntity historyClassEntity = getItem(position);
		viewHolder.tvClass.setText(historyClassEntity.getName());
		// Enter time A and end time B show as A至B; a null time prints as the word null through
		// string concatenation.
		viewHolder.tvTime.setText(historyClassEntity.getEnterTime() + "至" + historyClassEntity.getEndTime());
		int state = historyClassEntity.getState();
		// State 0 gives 正常 and 1 gives 退学. Every other value, including negatives, gives 结业.
		if (state == 0) {
			viewHolder.tvState.setText("正常");
		} else if (state == 1) {
			viewHolder.tvState.setText("退学");
		} else {
			viewHolder.tvState.setText("结业");
		}
		return convertView;
	}

	/**
	 * Caches the three text views found at inflate time.
	 */
	static class ViewHolder {
		ImageView ivNews;
		TextView tvClass;
		TextView tvTime;
		TextView tvState;
	}
}
