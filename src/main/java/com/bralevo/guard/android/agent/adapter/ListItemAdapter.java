/*
 * Keeps its rows in myList and refreshes the view after each change made through setList, addList,
 * clearList or deleteItem.
 */
package com.bralevo.guard.android.agent.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter over myList; subclasses write getView.
 */
public abstract class ListItemAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> myList = new ArrayList<T>();

	public ListItemAdapter(Context context) {
		this.context = context;
	}

	public List<T> getList() {
		// Returns the live list, so changes made through it skip notifyDataSetChanged and need a
		// manual refresh.
		return myList;
	}

	/** A null list (AddStudentAddressActivity1 sets its not yet searched places) empties the adapter. */
	public void setList(List<T> list) {
		// Copies the given list, so later changes to the caller's list do not reach the adapter.
		myList = list == null ? new ArrayList<T>() : new ArrayList<T>(list);
		notifyDataSetChanged();
	}

	public void addList(List<T> list) {
		myList.addAll(list);
		notifyDataSetChanged();
	}

	public void clearList() {
		myList.clear();
		notifyDataSetChanged();
	}

	public void deleteItem(int position) {
		// Removing shifts every later row up by one; a position outside the list throws
		// IndexOutOfBoundsException.
		myList.remove(position);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return myList.size();
	}

	@Override
	public T getItem(int position) {
		return myList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
