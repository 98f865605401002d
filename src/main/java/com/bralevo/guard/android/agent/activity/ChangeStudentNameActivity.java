/*
 * Lets the user edit a student's name. onCreate fills the text box from the "name" extra. The
 * Finish button sends the non-empty text, along with the "studentId" extra, to the updateStudent
 * endpoint. A server code of 0 hands the new name back to the caller as the activity result and
 * closes the screen. Code -999 goes to toLogin, and any other code shows the server's message; a
 * failed request changes nothing on screen.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 修改学生姓名
 */
public class ChangeStudentNameActivity extends UIFragmentActivity implements View.OnClickListener {

	private TextView title_text;
	private EditText et_name;
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_student_name);

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("修改名字");

		et_name = (EditText) findViewById(R.id.et_name);
		String name = getIntent().getStringExtra("name");
		et_name.setText(name);

		submit = (TextView) findViewById(R.id.submit);
		// The shared title bar's action view is switched on and relabelled here, and its id is
		// routed to submit in onClick.
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			this.finish();
			break;
		case R.id.submit:
			final String name = et_name.getText().toString();
			// TextUtils.isEmpty is true for null or zero length only, so a name of just spaces,
			// such as " ", still passes and is sent.
			if (!TextUtils.isEmpty(et_name.getText())) {
				submit(name);
			} else {
				ToastUtil.MyToast(this, "名字不能为空，请重新输入");
			}
			break;
		}

	}

	/**
	 * Sends a one-field update: "key" names the field and "value" carries the new text. The result
	 * is handled inside runOnUiThread because it touches views and the activity result, whatever
	 * thread the callback arrives on.
	 */
	private void submit(final String name) {
		String studentID = getIntent().getStringExtra("studentId");
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		params.put("key", "name");
		params.put("value", name);
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/updateStudent", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// optString yields "" when "code" is absent, so a response without
								// it falls through to the toast branch.
								if (code.equals("0")) {
									Intent intent = new Intent();
									// The caller gets the saved name under the same "name" key it
									// used to pass the old one in.
									intent.putExtra("name", name);
									setResult(RESULT_OK, intent);
									finish();
								}else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(ChangeStudentNameActivity.this,
											message);
								}
							}
						});
					}

					@Override
					public void onFail() {
					}
				});
	}

}
