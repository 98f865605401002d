/*
 * Form for a new class. Each of four rows opens a picker for a result, and onActivityResult stores
 * the reply in the matching fields and shows it. The request code ties each reply to its row.
 * Submit checks that all four values are set, then passes the class name and the three teacher ids
 * to AddStudentWithSkipActivity. State lives in fields, so a value chosen earlier stays until a
 * new reply replaces it.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.ToastUtil;

public class AddClassActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private TextView title_text;// 标题
	private TextView tvSubmit;// 下一步
	private LinearLayout add_className;
	private LinearLayout add_headteacher;
	private LinearLayout add_assistant;
	private LinearLayout add_safe_teacher;// 添加通勤老师
	/**
	 * Teacher names are used only for display and validation; the matching Id fields are what
	 * submit sends on.
	 */
	private String headTeacher;// 班主任
	private String assistant;// 助教
	private String scheduled;// 通勤老师
	private String name;// 班级名称
	private String headTeacherId;// 班主任
	private String assistantId;// 助教
	private String scheduledId;// 通勤老师
	private boolean isHomeAdd;// 是否从首页添加进入本页面
	private TextView tv_className;// 班级名称
	private TextView tv_headTeacher;// 班主任
	private TextView tv_assitant;// 助教
	private TextView tv_scheduled;// 通勤老师
	/**
	 * Distinct request codes let onActivityResult tell which picker answered, so changing one
	 * means changing its matching case too.
	 */
	private static final int REQUESTCODE_CLASSNAME = 0;
	private static final int REQUESTCODE_HEADTEACHER = 1;
	private static final int REQUESTCODE_ASSISTANT = 2;
	private static final int REQUESTCODE_SCHEDULED = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_class);
		title_text = (TextView) findViewById(R.id.title_textView);// 标题
		title_text.setText("添加班级");

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		tvSubmit = (TextView) findViewById(R.id.submit);// 提交
		tvSubmit.setVisibility(View.VISIBLE);
		tvSubmit.setText("下一步");
		tvSubmit.setOnClickListener(this);
		isHomeAdd = getIntent().getBooleanExtra("addType", false);
		add_className = (LinearLayout) findViewById(R.id.add_className);
		add_headteacher = (LinearLayout) findViewById(R.id.add_headteacher);
		add_assistant = (LinearLayout) findViewById(R.id.add_assistant);
		add_safe_teacher = (LinearLayout) findViewById(R.id.add_safe_teacher);

		add_className.setOnClickListener(this);
		add_headteacher.setOnClickListener(this);
		add_assistant.setOnClickListener(this);
		add_safe_teacher.setOnClickListener(this);

		tv_className = (TextView) findViewById(R.id.className);
		tv_headTeacher = (TextView) findViewById(R.id.headTeacher);
		tv_assitant = (TextView) findViewById(R.id.assitant);
		tv_scheduled = (TextView) findViewById(R.id.scheduled);

	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_className:
			// The class name comes back from AddClassNameActivity under the key name.
			Intent intent = new Intent(AddClassActivity.this,
					AddClassNameActivity.class);
			startActivityForResult(intent, REQUESTCODE_CLASSNAME);
			break;
		case R.id.add_headteacher:
			Intent add_headteacher = new Intent(AddClassActivity.this,
					SearchTeacherActivity.class);
			add_headteacher.putExtra("title", "添加班主任 ");
			// The same SearchTeacherActivity serves all three teacher rows. The title and
			// teacherType extras tell it which role is being chosen, and each row uses its own
			// request code.
			add_headteacher.putExtra("teacherType", "headermaster");
			startActivityForResult(add_headteacher, REQUESTCODE_HEADTEACHER);
			break;
		case R.id.add_assistant:
			Intent add_assistant = new Intent(AddClassActivity.this,
					SearchTeacherActivity.class);
			add_assistant.putExtra("title", "添加助教 ");
			add_assistant.putExtra("teacherType", "assistant");
			startActivityForResult(add_assistant, REQUESTCODE_ASSISTANT);
			break;
		case R.id.add_safe_teacher:
			Intent add_safe_teacher = new Intent(AddClassActivity.this,
					SearchTeacherActivity.class);
			add_safe_teacher.putExtra("title", "添加通勤老师 ");
			add_safe_teacher.putExtra("teacherType", "safe_teacher");
			startActivityForResult(add_safe_teacher, REQUESTCODE_SCHEDULED);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// Checks run in the order name, head teacher, assistant, commute teacher, and only the
			// first failing one is toasted. A value passes if it is not null, not empty and not
			// the literal 未编写. For example, a form with a name and head teacher but no assistant
			// or commute teacher reports only 助教不能为空.
			if (!TextUtils.isEmpty(name) && !name.equals("未编写")) {
				if (!TextUtils.isEmpty(headTeacher)&& !headTeacher.equals("未编写")) {
					if (!TextUtils.isEmpty(assistant)&& !assistant.equals("未编写")) {
						if (!TextUtils.isEmpty(scheduled)&& !scheduled.equals("未编写")) {
							
							Intent classIntent = new Intent(this,
									AddStudentWithSkipActivity.class);
							classIntent.putExtra("name", name);
							// Teacher rows are sent as ids, not names, and only the names were
							// checked above, not the ids.
							classIntent.putExtra("headmaster", headTeacherId);
							classIntent.putExtra("assistant", assistantId);
							classIntent.putExtra("scheduled", scheduledId);
							// This activity is not finished here, so going back from the next
							// screen returns to this filled-in form.
							startActivity(classIntent);
							
						} else {
							ToastUtil.MyToast(this, "通勤老师不能为空");
						}
					} else {
						ToastUtil.MyToast(this, "助教不能为空");
					}
				} else {
					ToastUtil.MyToast(this, "班主任不能为空");
				}
			} else {
				ToastUtil.MyToast(this, "班级名字不能为空");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is not read, so any reply that carries an Intent overwrites the fields, while
		// a reply without data leaves the earlier values in place.
		switch (requestCode) {
		case REQUESTCODE_CLASSNAME:
			if (data != null) {
				name = data.getStringExtra("name");
				// Shows the name at once, so the row matches what submit will check.
				tv_className.setText(name);
			}
			break;
		case REQUESTCODE_HEADTEACHER:
			if (data != null) {
				headTeacher = data.getStringExtra("name");
				headTeacherId = data.getStringExtra("teacherId");
				tv_headTeacher.setText(headTeacher);
			}
			break;
		case REQUESTCODE_ASSISTANT:
			if (data != null) {
				assistant = data.getStringExtra("name");
				assistantId = data.getStringExtra("teacherId");
				tv_assitant.setText(assistant);
			}
			break;
		case REQUESTCODE_SCHEDULED:
			if (data != null) {
				scheduled = data.getStringExtra("name");
				scheduledId = data.getStringExtra("teacherId");
				tv_scheduled.setText(scheduled);
			}
			break;
		default:
			break;
		}
		// Runs after the switch for every request code, so the base class still sees each result.
		super.onActivityResult(requestCode, resultCode, data);
	}
}
