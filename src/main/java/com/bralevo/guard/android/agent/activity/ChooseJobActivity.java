/*
 * Job-choice step built on the shared title bar. The back bar closes the screen, and the submit
 * button, labelled as the next step, opens ChooseClassActivity while keeping this screen on the
 * back stack.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

public class ChooseJobActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private TextView title_text;

	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_teacher_one);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("选择职务");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		submit = (TextView) findViewById(R.id.submit);
		submit.setText("下一步");
		submit.setVisibility(RelativeLayout.VISIBLE);
		submit.setOnClickListener(this);
	}

	/**
	 * Closes the screen, the same as a click on the back bar.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			Intent intent = new Intent(this, ChooseClassActivity.class);
			startActivity(intent);
			break;
		}
	}
}
