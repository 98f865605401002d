/*
 * Presents a screen titled for adding staff with two actions: opening the system wireless settings
 * or opening InviteTeacherActivity to invite someone by phone number. The back area finishes the
 * screen, and all three views share the one onClick handler, which dispatches on view id.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class NoTeacherInfoActivity extends UIFragmentActivity implements
		OnClickListener {

	private TextView title_text;
	private List<String> list = null;

	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_teacher_nomsg);
		AppManager.getAppManager().addActivity(this);

		init();
	}

	private void init() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		list = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			list.add("三年一班");
		}

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("添加教职员");
		TextView net_reason = (TextView) findViewById(R.id.net_reason);
		net_reason.setOnClickListener(this);

		TextView invite_teacher = (TextView) findViewById(R.id.invite_teacher);
		invite_teacher.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.net_reason:
			// ACTION_WIRELESS_SETTINGS opens the system's wireless settings page, leaving this
			// screen on the back stack for when the user returns.
			Intent wirelessSettings = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
			startActivity(wirelessSettings);
			break;
		case R.id.invite_teacher:
			// InviteTeacherActivity is started on top, so when it finishes after a successful
			// invite the user lands back here.
			Intent intent = new Intent(this, InviteTeacherActivity.class);
			startActivity(intent);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		}
	}
}
