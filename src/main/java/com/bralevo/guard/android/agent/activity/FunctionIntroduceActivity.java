/*
 * Static information screen: it sets its layout and title and closes when the back arrow is
 * tapped, loading no data.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

/**
 * 功能介绍
 */
public class FunctionIntroduceActivity extends UIFragmentActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_function_introduce);

		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("功能介绍");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back arrow is wired to this listener, so any other id falls through to the
		// no-op default.
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
}
