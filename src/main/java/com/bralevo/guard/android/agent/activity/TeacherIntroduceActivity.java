/*
 * Shows the teaching-specialty text passed in the "teachingCharacter" extra under a fixed title,
 * with a back button that finishes the activity; the activity is registered with AppManager when
 * it is created.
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
 * 教学特长：显示 EducationZiliActivity 传来的 "teachingCharacter"
 */
public class TeacherIntroduceActivity extends UIFragmentActivity implements View.OnClickListener {

	private TextView title_text;
	private TextView tv_introduce;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_teacher_introduce);

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("教学特长");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		tv_introduce = (TextView) findViewById(R.id.tv_introduce);
		// The text is set once in onCreate and is not reloaded while the screen is open; the
		// screen offers no editing.
		tv_introduce.setText(getIntent().getStringExtra("teachingCharacter"));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
}
