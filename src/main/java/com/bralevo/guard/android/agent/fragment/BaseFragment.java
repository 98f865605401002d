package com.bralevo.guard.android.agent.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

/**
 * mContext is the hosting activity, set on attach, so before onCreateView.
 */
public class BaseFragment extends Fragment {

	protected Context mContext;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}
}
