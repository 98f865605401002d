/*
 * Renders one attendance row per map from the list passed in: the person's name and avatar, plus
 * the way icon, the address and two place/detail icons when the row has a type. getView reuses
 * recycled views through a ViewHolder kept in the tag. Each branch therefore sets visibility
 * again, so a row does not keep what the previous row left. The list is held by reference, so
 * getCount and getView always read its current contents.
 */
package com.bralevo.guard.android.agent.adapter;

import com.bralevo.guard.android.agent.utils.HttpUtil;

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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class AttendanceAdapter extends BaseAdapter {
	Context context;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private LayoutInflater inflater;

	public AttendanceAdapter(Context context,
			ArrayList<HashMap<String, Object>> lstImageItem) {
		this.context = context;
		// The inflater is obtained once from the context here and reused by each getView call.
		this.inflater = LayoutInflater.from(context);
		this.lstImageItem = lstImageItem;
	}

	@Override
	public int getCount() {
		// The count follows the held list; a null list passed to the constructor throws here.
		return lstImageItem.size();
	}

	@Override
	public Object getItem(int position) {
		return lstImageItem.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift when rows are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Children are looked up only on a fresh inflate; the ViewHolder in the tag carries them
		// to later recycled calls.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_attendance_item,
					null);
			holder = new ViewHolder();
			holder.civUser = (CircleImageView) convertView
					.findViewById(R.id.civ_people);
			holder.attendance_address = (TextView) convertView
					.findViewById(R.id.tv_address);
			holder.attendance_people = (TextView) convertView
					.findViewById(R.id.tv_name);
			holder.attendance_way = (ImageView) convertView
					.findViewById(R.id.iv_way);
			holder.iv_place = (ImageView) convertView
					.findViewById(R.id.iv_place);
			holder.iv_detail = (ImageView) convertView
					.findViewById(R.id.iv_detail);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// type controls the whole lower half of the row. Because it is read with toString, every
		// row map needs a non-null type; an empty type means no attendance detail.
		String way = lstImageItem.get(position).get("type").toString();

		holder.attendance_people.setText(lstImageItem.get(position)
				.get("name").toString());
		// Only a non-empty avatar path is loaded, relative to the fixed server base. An empty one
		// shows the loader's empty-URI image, so a recycled row drops the photo it showed before.
		if (!TextUtils.isEmpty(lstImageItem.get(position)
				.get("avatar").toString())) {
			ImageLoader.getInstance().displayImage(
					HttpUtil.HeadUrl
							+ lstImageItem.get(position).get("avatar")
									.toString(), holder.civUser);
		} else {
			ImageLoader.getInstance().displayImage(null, holder.civUser);
		}
		// A non-empty type first makes all four detail views visible again, because a recycled row
		// may have had them hidden by the else branch.
		if (!TextUtils.isEmpty(way)) {
			holder.iv_place.setVisibility(View.VISIBLE);
			holder.iv_detail.setVisibility(View.VISIBLE);
			holder.attendance_way.setVisibility(View.VISIBLE);
			holder.attendance_address.setVisibility(View.VISIBLE);
			// Each known code picks one icon. Any other non-empty code leaves the icon from the
			// recycled view: for example, a type 7 row that follows a type 3 row still shows
			// way_phone.
			if (way.equals("3")) {
				holder.attendance_way.setImageResource(R.drawable.way_phone);
			} else if (way.equals("1")) {
				holder.attendance_way.setImageResource(R.drawable.way_zhiwen);
			} else if (way.equals("2")) {
				holder.attendance_way.setImageResource(R.drawable.way_check);
			} else if (way.equals("4")) {
				holder.attendance_way.setImageResource(R.drawable.help_clock);
			} else if (way.equals("5")) {
				holder.attendance_way.setImageResource(R.drawable.weituo);
			}
			holder.attendance_address.setText(lstImageItem.get(position)
					.get("attentAddress").toString());

		} else {
			// With an empty type the address text is not updated; it is only hidden along with the
			// three icons.
			holder.iv_place.setVisibility(View.GONE);
			holder.iv_detail.setVisibility(View.GONE);
			holder.attendance_address.setVisibility(View.GONE);
			holder.attendance_way.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Holds the six child views found when the row is inflated.
	 */
	static class ViewHolder {
		CircleImageView civUser;
		TextView attendance_address;
		TextView attendance_people;
		ImageView attendance_way;
		ImageView iv_place;
		ImageView iv_detail;

	}
}
