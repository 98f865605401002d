/*
 * Menu screen for history records. Besides the back area, its two text entries open
 * HistoryStudentActivity or HistoryTeacherActivity without passing any extras. onCreate wires all
 * three views to onClick, which dispatches on the view id.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

public class HistoryActivity extends UIFragmentActivity implements View.OnClickListener {
	private TextView title_text, student_history, teacher_history;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_history);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		TextView title = (TextView) findViewById(R.id.title_textView);
		title.setText("历史记录");
		student_history = (TextView) findViewById(R.id.student_history);
		teacher_history = (TextView) findViewById(R.id.teacher_history);
		student_history.setOnClickListener(this);
		teacher_history.setOnClickListener(this);

	}

	// 返回
	public void back(View v) {
		// Finishes the screen, the same as the back area in onClick.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.student_history:
			// 跳转到学生历史记录
			Intent intent = new Intent(HistoryActivity.this, HistoryStudentActivity.class);
			startActivity(intent);
			break;
		case R.id.teacher_history:
			// 跳转到教师历史记录
			Intent intent1 = new Intent(HistoryActivity.this, HistoryTeacherActivity.class);
			startActivity(intent1);
			break;
		}
	}

}
