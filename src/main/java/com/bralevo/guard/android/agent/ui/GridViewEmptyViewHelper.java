/*
 * Gives a GridView an inflated empty_view placeholder. The placeholder is appended to the grid's
 * parent and registered through setEmptyView, so the grid and the placeholder swap visibility
 * depending on whether the adapter is empty. An optional non-empty message replaces the
 * placeholder's tv_msg text.
 */
package com.bralevo.guard.android.agent.ui;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

public class GridViewEmptyViewHelper  {

	private GridView gridView;
	private View emptyView;
	public TextView tvMsg;
	private Context mContext;
	private String emptyMessage;

	public GridViewEmptyViewHelper(GridView gridView) {
		this.gridView = gridView;
		mContext = gridView.getContext();
		initEmptyView();
	}
	
	public GridViewEmptyViewHelper(GridView gridView, String emptyMessage) {
		this.gridView = gridView;
		mContext = gridView.getContext();
		this.emptyMessage = emptyMessage;
		initEmptyView();
	}
	
	private void initEmptyView() {
		emptyView = LayoutInflater.from(mContext).inflate(
				R.layout.empty_view, null);
		emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		// The grid must already sit in a parent ViewGroup, or getParent returns null and addView
		// throws; each helper built for the same grid adds one more placeholder.
		ViewGroup parentView = (ViewGroup) gridView.getParent();

		parentView.addView(emptyView);
		gridView.setEmptyView(emptyView);
		tvMsg =  (TextView) emptyView.findViewById(R.id.tv_msg) ;
		if(!TextUtils.isEmpty(emptyMessage)) {
			tvMsg.setText(emptyMessage);
		}
	}

}
