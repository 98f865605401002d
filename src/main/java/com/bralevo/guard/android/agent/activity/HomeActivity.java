/*
 * Hosts five tab fragments in one container. onCreate adds every fragment in a single transaction
 * and hides all but the current one. onClick hides the current fragment, shows the tapped one and
 * moves the selected state between tab views. onResume refreshes the unread badge from the chat
 * SDK's total unread count.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.fragment.FragmentCheck;
import com.bralevo.guard.android.agent.fragment.FragmentHome;
import com.bralevo.guard.android.agent.fragment.FragmentMe;
import com.bralevo.guard.android.agent.fragment.FragmentMessage;
import com.bralevo.guard.android.agent.fragment.FragmentScenery;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.easemob.chat.EMChatManager;

/**
 * 主页：考勤、巡视、消息、设置、管理中心五个标签，各加一次，以 hide/show 切换
 */
public class HomeActivity extends UIFragmentActivity implements View.OnClickListener {

	// 账号在别处登录
	public boolean isConflict = false;
	// 账号被移除
	private boolean isCurrentAccountRemoved = false;

	/**
	 * fragments and tabs are parallel arrays: tab i shows fragment i, so both must keep the same
	 * order and length.
	 */
	private Fragment[] fragments;
	private TextView[] tabs;
	private TextView unread_msg_number;
	/**
	 * Index of the visible fragment and the selected tab; it starts at the first tab.
	 */
	private int currentTabIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		AppManager.getAppManager().addActivity(this);
		fragments = new Fragment[] { new FragmentHome(), new FragmentCheck(),
				new FragmentMessage(), new FragmentScenery(), new FragmentMe() };
		tabs = new TextView[] { (TextView) findViewById(R.id.tab_home),
				(TextView) findViewById(R.id.tab_check),
				(TextView) findViewById(R.id.tab_message),
				(TextView) findViewById(R.id.tab_setting),
				(TextView) findViewById(R.id.tab_me) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		unread_msg_number = (TextView) findViewById(R.id.unread_msg_number);
		FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
		for (int i = 0; i < fragments.length; i++) {
			trx.add(R.id.fragment_container, fragments[i]);
			if (i != currentTabIndex) {
				trx.hide(fragments[i]);
			}
		}
		trx.commit();
		tabs[currentTabIndex].setSelected(true);
	}

	@Override
	public void onClick(View v) {
		for (int index = 0; index < tabs.length; index++) {
			// Tapping the tab already shown matches no branch, so no transaction is made.
			if (tabs[index] == v && index != currentTabIndex) {
				FragmentTransaction trx = getSupportFragmentManager().beginTransaction();
				// hide and show keep each fragment's view and state instead of replacing the
				// fragment.
				trx.hide(fragments[currentTabIndex]).show(fragments[index]).commit();
				tabs[currentTabIndex].setSelected(false);
				tabs[index].setSelected(true);
				currentTabIndex = index;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		updateUnreadLabel();
	}

	public boolean getCurrentAccountRemoved() {
		return isCurrentAccountRemoved;
	}

	/**
	 * 刷新消息标签上的未读数
	 */
	public void updateUnreadLabel() {
		int count = EMChatManager.getInstance().getUnreadMsgsCount();
		if (count > 0) {
			unread_msg_number.setText(String.valueOf(count));
			unread_msg_number.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE rather than GONE keeps the badge's space in the layout when the count is
			// zero.
			unread_msg_number.setVisibility(View.INVISIBLE);
		}
	}
}
