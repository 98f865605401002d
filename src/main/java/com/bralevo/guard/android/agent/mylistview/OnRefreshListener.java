/*
 * Callback interface with one no-argument method, onLoadingMore, that returns nothing.
 */
package com.bralevo.guard.android.agent.mylistview;

public interface OnRefreshListener {
	public void onLoadingMore();
}
