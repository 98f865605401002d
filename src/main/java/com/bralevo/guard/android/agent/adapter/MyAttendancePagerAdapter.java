/*
 * Passes the fragment manager and page list straight to MyFmPagerAdapter and adds no behaviour, so
 * each page is the fragment at its position.
 */
package com.bralevo.guard.android.agent.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * 历史考勤的标签页适配器：每页一个 Fragment
 */
public class MyAttendancePagerAdapter<T extends Fragment> extends MyFmPagerAdapter<T> {

	public MyAttendancePagerAdapter(FragmentManager fm, List<T> pagerList) {
		super(fm, pagerList);
	}
}
