/*
 * Binds agent rows to a recycled list item that shows the name, the class count and a round
 * avatar. Each row is one map from the inherited myList, and the layout is inflated with the
 * inherited context. Every key is read with toString, so a row without agentName, classCount or
 * avatarUrl throws a NullPointerException.
 */
package com.bralevo.guard.android.agent.adapter;

import com.bralevo.guard.android.agent.utils.HttpUtil;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;

/**
 * @description 供应商Adapter
 */
public class AgentAdapter extends ListItemAdapter<HashMap<String, Object>> {

	public AgentAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View contentView, ViewGroup arg2) {
		ViewHolder holder = null;
		// The layout is inflated and its children looked up only when no recycled view is passed
		// in. The ViewHolder stored in the tag lets later calls skip findViewById, so the tag must
		// always hold this ViewHolder type.
		if (contentView == null) {
			holder = new ViewHolder();
			contentView = View.inflate(context,
					R.layout.activity_agent_manage_item, null);
			holder.avatar = (CircleImageView) contentView.findViewById(R.id.avatar);
			holder.agent = (TextView) contentView.findViewById(R.id.agent);
			holder.class_number = (TextView) contentView
					.findViewById(R.id.class_number);
			contentView.setTag(holder);
		} else {
			holder = (ViewHolder) contentView.getTag();
		}
		holder.agent.setText(myList.get(position).get("agentName").toString());
		holder.class_number.setText(myList.get(position).get("classCount").toString());

		// The full avatar URL is HttpUtil.HeadUrl followed by the row's relative path. The loader
		// fills the recycled avatar view asynchronously and replaces the image left by the
		// previous row.
		ImageLoader.getInstance().displayImage(
				HttpUtil.HeadUrl + myList.get(position).get("avatarUrl").toString(),
				holder.avatar);
		return contentView;
	}

	static class ViewHolder {
		public CircleImageView avatar;
		public TextView agent;
		public TextView class_number;
	}

}
