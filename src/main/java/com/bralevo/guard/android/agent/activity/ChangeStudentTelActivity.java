/*
 * Lets the user edit a student's home phone. The "tel" extra fills the field, and Finish validates
 * the text against a mobile pattern and a landline pattern. A match sends it to updateStudent
 * under key "tel" for the "studentId" extra. Server code 0 returns the number as the activity
 * result and closes the screen; -999 calls toLogin; any other code shows the message.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 修改家庭电话
 *
 */
public class ChangeStudentTelActivity extends UIFragmentActivity implements View.OnClickListener {

	private TextView title_text;
	private TextView et_tel;
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_change_student_tel);

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("修改家庭电话");

		et_tel = (TextView) findViewById(R.id.et_tel);
		String tel = getIntent().getStringExtra("tel");
		et_tel.setText(tel);

		submit = (TextView) findViewById(R.id.submit);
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
			final String tel = et_tel.getText().toString();
			// Either pattern is enough. For example, "13812345678" passes the mobile check, and
			// "01012345678" passes the landline check.
			if (isPhoneNumber(tel) || isCorrectPhoneNum(tel)) {
				submit(tel);
			}else{
				ToastUtil.MyToast(this, "号码格式不正确，请重新输入");
			}
			break;
		}

	}

	/**
	 * The request and result handling mirror the name screen; only the key "tel" and the returned
	 * extra differ.
	 */
	private void submit(final String tel) {
		String studentID = getIntent().getStringExtra("studentId");
		System.out.println("studentID:" + studentID);
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		params.put("key", "tel");
		params.put("value", tel);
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
								if (code.equals("0")) {
									Intent intent = new Intent();
									intent.putExtra("tel", tel);
									setResult(RESULT_OK, intent);
									finish();
								}else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(ChangeStudentTelActivity.this,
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

	private boolean isPhoneNumber(String input) {
		// Pattern.matches needs the whole string to match. It allows an optional "+digits" prefix,
		// then 1, then one of 3, 4, 5 or 8, then exactly nine digits. So "+8613512345678" and
		// "13512345678" both match.
		String regex = "(\\+\\d+)?1[3458]\\d{9}$";
		return Pattern.matches(regex, input);
	}
	
	private boolean isCorrectPhoneNum(String input){
		// The optional area code is 010, 02 plus one digit, or 0 plus a digit from 3 to 9 plus two
		// more digits, followed by 6 to 8 digits. With no area code, any 6 to 8 digits pass; for
		// example, "0571" + "8888888" matches.
		String regexp = "^(010|02\\d|0[3-9]\\d{2})?\\d{6,8}$";  
		return Pattern.matches(regexp, input);
	}
}
