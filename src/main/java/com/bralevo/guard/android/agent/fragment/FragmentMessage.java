/*
 * Hosts the message page as a two-tab ViewPager: page 0 is FragmentMessageMes and page 1 is
 * FragmentMessageKefu. Both tab labels and swipes switch pages, and the two labels' colors always
 * mark the current page. The page fragments and their adapter are created once per fragment
 * instance and reattached whenever the view is rebuilt. The chat-history page is refreshed on
 * every resume after the first and after an agent is picked, and the agent label follows the
 * application-wide name when this fragment is shown again.
 */
package com.bralevo.guard.android.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.agent.adapter.MyFmPagerAdapter;
import com.bralevo.guard.android.agent.domain.User;

import java.util.ArrayList;
import java.util.List;

public class FragmentMessage extends BaseFragment implements View.OnClickListener {
	private TextView title_text,agent_name;
	private RelativeLayout fanhui_rl,choose_agent;
	private FragmentActivity activity;
	private ViewPager viewpager;
	/**
	 * Replaced by a new empty list every time the view is created.
	 */
	public  List<User> ActivitHaoYouList;
	private List<Fragment> pagerList;
	public FragmentMessageMes  chatHistoryFragment;
	private FragmentMessageKefu contactListFragment;
	private TextView text_xiaoxi,text_tongxun;
	private MyFmPagerAdapter<Fragment> myFmPagerAdapter  ;
	private int screesW, selectColor, unSelectColor;
	private String agentName;
	/**
	 * The first onResume comes right after the view is built, so the refresh is skipped once.
	 */
	private boolean	hasResumed = false;
	private static final int REQUESTCODE_CHOOSEAGENT = 0; // 切换代理商
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View inflate = View.inflate(mContext, R.layout.notification_fragment, null);
		activity = getActivity();
		initView(inflate);
		ActivitHaoYouList = new ArrayList<User>();
		// Guarded so that a rebuilt view reuses the same child fragments. This keeps
		// chatHistoryFragment non-null for onResume and onActivityResult.
		if(chatHistoryFragment == null){
			chatHistoryFragment = new FragmentMessageMes();
			contactListFragment = new FragmentMessageKefu();
			pagerList = new ArrayList<Fragment>();
			pagerList.add(chatHistoryFragment);
			pagerList.add(contactListFragment);
			myFmPagerAdapter = new MyFmPagerAdapter<Fragment>(getChildFragmentManager(), pagerList);
		}
		viewpager.setAdapter(myFmPagerAdapter);
		// Position 0 highlights text_xiaoxi, and any other position highlights text_tongxun. The
		// color pairs are the same as in onClick, so swiping and tapping agree.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				
				if(position == 0){
					text_xiaoxi.setTextColor(selectColor);
					text_tongxun.setTextColor(unSelectColor);
				}else{
					text_xiaoxi.setTextColor(unSelectColor);
					text_tongxun.setTextColor(selectColor);
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		return inflate;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (hasResumed) {
			chatHistoryFragment.refresh();
		}
		hasResumed = true;
	}

	/**
	 * Assigns viewpager and the two color values, so it must run before the pager is set up. The
	 * starting colors match page 0.
	 */
	private void initView(View inflate) {
		agent_name = (TextView) inflate.findViewById(R.id.agent_name);
		choose_agent = (RelativeLayout) inflate.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);
		title_text = (TextView) inflate.findViewById(R.id.title_textView);
		fanhui_rl = (RelativeLayout) inflate.findViewById(R.id.fanhui_rl);
		title_text.setText("消息");
		fanhui_rl.setVisibility(View.GONE);
		viewpager = (ViewPager) inflate.findViewById(R.id.viewpager);
		selectColor  = mContext.getResources().getColor(R.color.course_select_color);
		unSelectColor = mContext.getResources().getColor(R.color.gray);
		text_xiaoxi = (TextView) inflate.findViewById(R.id.text_xiaoxi);
		text_tongxun = (TextView) inflate.findViewById(R.id.text_tongxun);
		text_xiaoxi.setTextColor(selectColor);
		text_tongxun.setTextColor(unSelectColor);
		text_xiaoxi.setOnClickListener(this);
		text_tongxun.setOnClickListener(this);
	}
	/**
	 * Unlike FragmentMe, this handler only updates the label and fetches nothing.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())){
				agent_name.setText(MyApplication.getInstance().getAgentName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_xiaoxi:
			text_xiaoxi.setTextColor(selectColor);
			text_tongxun.setTextColor(unSelectColor);
			// Colors are also set here directly, so the labels are right even when the pager is
			// already on that page and no selection event fires.
			viewpager.setCurrentItem(0);
			break;
		case R.id.text_tongxun:
			text_xiaoxi.setTextColor(unSelectColor);
			text_tongxun.setTextColor(selectColor);
			viewpager.setCurrentItem(1);
			break;
		case R.id.choose_agent:
			Intent chooseAgent = new Intent(activity,
					DialogChooseAgentActivity.class);
			startActivityForResult(chooseAgent, REQUESTCODE_CHOOSEAGENT);
			break;
		}
	
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_CHOOSEAGENT:
			if (data != null) {
				agentName = data.getStringExtra("agentName");
				agent_name.setText(agentName);
				
				chatHistoryFragment.refresh();
			}

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
