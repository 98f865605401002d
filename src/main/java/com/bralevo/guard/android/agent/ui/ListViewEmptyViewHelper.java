/*
 * Gives a ListView an inflated empty_view placeholder. The placeholder is appended to the list's
 * parent and registered through setEmptyView, so the list and the placeholder swap visibility
 * depending on whether the adapter is empty. An optional non-empty message replaces the
 * placeholder's tv_msg text.
 */
package com.bralevo.guard.android.agent.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

public class ListViewEmptyViewHelper  {

	private ListView listView;
	private View emptyView;
	public TextView tvMsg;
	private Context mContext;
	private String emptyMessage;

	public ListViewEmptyViewHelper(ListView listView) {
		this.listView = listView;
		mContext = listView.getContext();
		initEmptyView();
	}
	
	public ListViewEmptyViewHelper(ListView listView, String emptyMessage) {
		this.listView = listView;
		mContext = listView.getContext();
		this.emptyMessage = emptyMessage;
		initEmptyView();
	}
	
	private void initEmptyView() {
		emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// The list must already sit in a parent ViewGroup, or getParent returns null and addView
		// throws; each helper built for the same list adds one more placeholder.
		ViewGroup parentView = (ViewGroup) listView.getParent();

		parentView.addView(emptyView);
		listView.setEmptyView(emptyView);
		tvMsg =  (TextView) emptyView.findViewById(R.id.tv_msg) ;
		if(!TextUtils.isEmpty(emptyMessage)) {
			tvMsg.setText(emptyMessage);
		}
	}

}
