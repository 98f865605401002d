/*
 * Supplies list rows for a list of record maps, each row showing a head image, name, phone, class
 * and a check box. The constructor seeds a static position-to-boolean map with false for every
 * record. getView reuses row views through a ViewHolder kept as the view's tag, fills the texts
 * and image, then sets the check box from that map. Because the map is static, all instances and
 * outside code share one selection state keyed by position.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

/**
 * 功 能：ListView的适配器
 */
class DelTeacherAdapter extends BaseAdapter {
	/**
	 * An empty head URI and a failed load both show the default head drawable, and loaded images
	 * are cached in memory and on disc.
	 */
	private DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
			.showImageForEmptyUri(R.drawable.image_head)
			.showImageOnFail(R.drawable.image_head).cacheInMemory(true)
			.cacheOnDisc(true).build();
	public Context context;
	public List<HashMap<String, Object>> lists;
	public LayoutInflater inflater;
	// 用来控制CheckBox的选中状况
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

	// 初始化
	public DelTeacherAdapter(Context context, List<HashMap<String, Object>> list) {
		this.context = context;
		this.lists = list;
		inflater = LayoutInflater.from(context);
		init();
	}

	// 初始化isSelected的数据
	public void init() {
		// Only keys 0 to size-1 are set to false, so keys left over from an earlier, longer list
		// stay in the map.
		for (int i = 0; i < lists.size(); i++) {
			isSelected.put(i, false);
		}
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when rows are reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle, so a new one is inflated and its
		// child views are looked up once and stored in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.activity_student_manage_del_item, null);
			holder.head = (CircleImageView) convertView.findViewById(R.id.head);
			holder.check_name = (TextView) convertView
					.findViewById(R.id.check_name);
			holder.check_phone = (TextView) convertView
					.findViewById(R.id.check_phone);
			holder.student_class = (TextView) convertView
					.findViewById(R.id.student_class);
			holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (lists.get(position) != null) {
			ImageLoader.getInstance().displayImage(
					"http://cdn.example/" + lists.get(position).get("head"),
					holder.head, defaultOptions);
			holder.check_name.setText(lists.get(position).get("name")
					.toString());
			holder.check_phone.setText(lists.get(position).get("phone")
					.toString());
			holder.student_class.setText(lists.get(position).get("class")
					.toString());
		}
		// The Boolean is unboxed, so every shown position must already have an entry in
		// isSelected.
		holder.cb.setChecked(isSelected.get(position));
		return convertView;
	}

	static class ViewHolder {
		CircleImageView head;
		TextView tv;
		CheckBox cb;
		TextView check_name;
		TextView check_phone;
		TextView student_class;
	}
}
