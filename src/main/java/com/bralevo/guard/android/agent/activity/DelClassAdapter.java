/*
 * Binds each student map to a row showing avatar, name, phone, class and a checkbox. Each checkbox
 * state comes from a static position-to-boolean map that the activities also read and write.
 * Building an adapter replaces that map with one holding false for every current row.
 */
package com.bralevo.guard.android.agent.activity;

import com.bralevo.guard.android.agent.utils.HttpUtil;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;

class DelClassAdapter extends BaseAdapter {
	/**
	 * Static, so it is shared by every adapter instance and read directly by the activities; its
	 * keys are data indexes, not list view positions.
	 */
	public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>(); 
	public Context context;
	public List<HashMap<String, Object>> lists;
	public  LayoutInflater inflater;
	public DelClassAdapter(Context context,List<HashMap<String, Object>> lists){
		this.context=context;
		this.lists=lists;
		this.inflater=LayoutInflater.from(context);
		init();
	}
	/**
	 * Called from the constructor; a list of 10 rows gives keys 0 to 9, all set to false.
	 */
	public void init(){
		isSelected = new HashMap<Integer, Boolean>(); 
		for (int i = 0; i < lists.size(); i++) {
			isSelected.put(i, false); 
			System.out.println(isSelected);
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
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = View.inflate(context, R.layout.activity_student_manage_del_item, null);
			holder.head = (CircleImageView)convertView.findViewById(R.id.head);
			holder.check_name = (TextView)convertView.findViewById(R.id.check_name);
			holder.check_phone = (TextView)convertView.findViewById(R.id.check_phone);
			holder.student_class = (TextView)convertView.findViewById(R.id.student_class);
			holder.cb = (CheckBox)convertView.findViewById(R.id.item_cb);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		if(lists.get(position)!=null){
			// The avatar URL is HttpUtil.HeadUrl followed by the stored head path.
			ImageLoader.getInstance().displayImage(HttpUtil.HeadUrl+lists.get(position).get("head"), holder.head);
			holder.check_name.setText(lists.get(position).get("name").toString());
			holder.check_phone.setText(lists.get(position).get("phone").toString());
			holder.student_class.setText(lists.get(position).get("class").toString());
		}
		
			// Unboxes the stored flag, so every shown position needs an entry in isSelected.
			holder.cb.setChecked(isSelected.get(position));
			return convertView;
	}
	class ViewHolder{
		public CircleImageView head;
		public TextView check_name;
		public TextView check_phone;
		public TextView student_class;
		public CheckBox cb = null;
		public TextView tv=null;
	}

}
