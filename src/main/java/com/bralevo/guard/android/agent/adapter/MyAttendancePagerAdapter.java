package com.bralevo.guard.android.agent.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 历史考勤的标签页适配器：每页一个 Fragment
 */
public class MyAttendancePagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

	private List<T> pagerList;

	public MyAttendancePagerAdapter(FragmentManager fm, List<T> pagerList) {
		super(fm);
		this.pagerList = pagerList;
	}

	@Override
	public Fragment getItem(int position) {
		return pagerList.get(position);
	}

	@Override
	public int getCount() {
		return pagerList.size();
	}
}
