/*
 * Lists notification sounds to pick from. Row 0 is a fixed default entry and each later row is a
 * title from the system's notification ringtones. The constructor reads all titles at once and
 * marks the starting row in map, and getView shows the select or unselect image from map.
 * WarningSoundActivity builds one just to read getRingList, so the index stored for the chosen
 * sound counts rows here.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 提示音列表：第 0 行为默认，其后为系统的通知铃声
 */
public class ChooseMusicAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<String> ringList;
	// 选中的行
	public Map<Integer, Boolean> map = new HashMap<Integer, Boolean>();

	public ChooseMusicAdapter(Context context, int checkedPosition) {
		inflater = LayoutInflater.from(context);
		ringList = new ArrayList<String>();
		ringList.add("默认");
		RingtoneManager rm = new RingtoneManager(context);
		rm.setType(RingtoneManager.TYPE_NOTIFICATION);
		Cursor cursor = rm.getCursor();
		// Because row 0 is the default, the cursor's first ringtone lands at row 1; a null cursor
		// leaves only the default row.
		while (cursor != null && cursor.moveToNext()) {
			ringList.add(cursor.getString(RingtoneManager.TITLE_COLUMN_INDEX));
		}
		// Only the starting row is put in map. Rows with no entry count as unchecked in getView,
		// so moving the tick means updating map and refreshing.
		map.put(checkedPosition, true);
	}

	/** 铃声名，按行：第 0 个为默认 */
	public List<String> getRingList() {
		return ringList;
	}

	@Override
	public int getCount() {
		return ringList.size();
	}

	@Override
	public Object getItem(int position) {
		return ringList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.adapter_choose_music, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.tv.setText(ringList.get(position));
		Boolean checked = map.get(position);
		holder.iv.setImageResource(checked != null && checked ? R.drawable.select : R.drawable.unselect);
		return convertView;
	}

	public static class ViewHolder {
		public TextView tv;
		public ImageView iv;

		public ViewHolder(View view) {
			tv = (TextView) view.findViewById(R.id.ring_name);
			iv = (ImageView) view.findViewById(R.id.ring_check);
		}
	}
}
