/*
 * Serves pages from a list of fragments, where page n is the fragment at index n of pagerList. The
 * count follows the list's size, so the ViewPager has to be told when the list changes.
 */
package com.bralevo.guard.android.agent.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * ViewPager 的页面：一页一个 Fragment
 */
public class MyFmPagerAdapter<T extends Fragment> extends FragmentPagerAdapter {

	private List<T> pagerList;

	public MyFmPagerAdapter(FragmentManager fm, List<T> pagerList) {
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
