/*
 * Binds student records, each a map with head, name, phone and class entries, to checkable rows
 * with a round avatar. Selection is kept in the static, position-keyed map isSelected, which init
 * empties and refills with false for each record when an adapter is built, and getView copies that
 * map into each row's checkbox. Avatars load through Picasso, with a bundled default image when no
 * head path is given.
 */
package com.bralevo.guard.android.agent.activity;

import com.bralevo.guard.android.agent.utils.HttpUtil;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

class MyStudentAdapter extends BaseAdapter {
    public Context context;
    public List<HashMap<String, Object>> dataLists;
    public LayoutInflater inflater;

    class ViewHolder {
        public CircleImageView head;
        public TextView check_name;
        public TextView check_phone;
        public TextView student_class;
        public TextView tv = null;
        public CheckBox cb = null;
    }

    // 用来控制CheckBox的选中状况
    public static HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();

    // 初始化
    public MyStudentAdapter(Context context, List<HashMap<String, Object>> list) {
        super();
        this.context = context;
        dataLists = list;
        inflater = LayoutInflater.from(this.context);
        init();
    }

    public void init() {
        // 初始化数据（新的列表从空的选中状态开始）
        isSelected.clear();
        for (int i = 0; i < dataLists.size(); i++) {
            isSelected.put(i, false);
        }
    }

    @Override
    public int getCount() {
        return dataLists.size();
    }

    @Override
    public Object getItem(int position) {
        return dataLists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Inflation and findViewById happen only for a new row; recycled rows get their views back
        // from the holder stored as the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.activity_student_manage_del_item,
                    null);
            holder.head = (CircleImageView) convertView.findViewById(R.id.head);
            holder.check_name = (TextView) convertView.findViewById(R.id.check_name);
            holder.check_phone = (TextView) convertView.findViewById(R.id.check_phone);
            holder.student_class = (TextView) convertView.findViewById(R.id.student_class);
            holder.cb = (CheckBox) convertView.findViewById(R.id.item_cb);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        if (dataLists.get(position) != null) {
            String head = (String) dataLists.get(position).get("head");
            String path = HttpUtil.HeadUrl + head;
            // A null or empty head skips the network and shows image_head directly; otherwise
            // Picasso shows image_head as a placeholder while HeadUrl plus head loads.
            if (TextUtils.isEmpty(head)) {
                holder.head.setImageResource(R.drawable.image_head);
            } else {
                Picasso.with(context)
                        .load(path)
                        .placeholder(R.drawable.image_head)
                        .into(holder.head);
            }

            holder.check_name.setText(dataLists.get(position).get("name")
                    .toString());
            holder.check_phone.setText(dataLists.get(position).get("phone")
                    .toString());
            holder.student_class.setText(dataLists.get(position).get("class")
                    .toString());
        }
        // Set on every binding so a recycled row takes the check state of its new position.
        holder.cb.setChecked(isSelected.get(position));
        return convertView;
    }

}
