/*
 * Lets the user type feedback and send it to the server. The title bar's submit text is made
 * visible and wired to onClick, which trims the input, rejects an empty result with a toast, hides
 * the keyboard and calls submit. submit posts the content, and on reply it closes the progress
 * dialog and then thanks the user and closes, calls toLogin, or shows the server's message.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 意见反馈
 */
public class UserFeedbackActivity extends UIFragmentActivity implements View.OnClickListener {

	private TextView title_text;
	private EditText et_content;
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_user_feedback);

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("意见反馈");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_content = (EditText) findViewById(R.id.et_content);
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("提交");
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// Trimming first means input made only of spaces counts as empty and is not sent.
			String content = et_content.getText().toString().trim();
			if (TextUtils.isEmpty(content)) {
				ToastUtil.MyToast(this, "反馈内容不能为空");
			} else {
				hideSoftInput();
				submit(content);
			}
			break;
		default:
			break;
		}
	}

	private void submit(String content) {
		DialogUtil.showProgressDialog(this, "正在提交...");
		RequestParams params = new RequestParams();
		params.put("content", content);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/feedback", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// optString gives an empty string for a missing key, so a reply without code falls
				// through to showing msg.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				// The dialog and toasts are UI work, so the reply is handled through
				// runOnUiThread.
				runOnUiThread(new Runnable() {
					public void run() {
						DialogUtil.dismissDialog();
						// A code of 0 means the feedback was accepted; -999 calls toLogin; any
						// other code shows msg.
						if (code.equals("0")) {
							ToastUtil.MyToast(UserFeedbackActivity.this, "感谢您的反馈");
							finish();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(UserFeedbackActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				DialogUtil.dismissDialog();
			}
		});
	}
}
