/*
 * Changes the login password for a user who knows the current one. onClick compares the two new
 * entries, then checkPwd posts the current password as pwd and the new one as newpwd to
 * /register/updatePWD behind a non-cancellable progress dialog. No phone number goes with the
 * request. On code "0" it opens LoginActivity, on "-999" it calls toLogin(), and otherwise it
 * shows the server's msg. Unlike ResetPwdActivity it does not register with AppManager, and both
 * back paths call finish() directly.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ResetPwdWithPwdActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private TextView title_text, next;
	private EditText ed_pwd, ed_newpwd1, ed_newpwd2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resetpwd_withpwd);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("重置登录密码");
		next = (TextView) findViewById(R.id.resetPwd_next);
		next.setOnClickListener(this);
		ed_pwd = (EditText) findViewById(R.id.ed_pwd);
		ed_newpwd1 = (EditText) findViewById(R.id.ed_newpwd1);
		ed_newpwd2 = (EditText) findViewById(R.id.ed_newpwd2);
	}

	/**
	 * Has the View parameter an android:onClick handler requires, and does the same as the
	 * fanhui_rl case in onClick.
	 */
	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.resetPwd_next:
			// Values are taken untrimmed and the only local check is equality, so "abc " and "abc"
			// count as different, and two empty new-password fields are sent on to the server.
			String pwd = ed_pwd.getText().toString();
			String newpwd1 = ed_newpwd1.getText().toString();
			String newpwd2 = ed_newpwd2.getText().toString();
			if (newpwd1.equals(newpwd2)) {
				checkPwd(pwd, newpwd1);
			} else {
				ToastUtil.MyToast(this, "密码两次输入不一致，请重新输入");
			}
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}

	}

	private void checkPwd(String pwd, String newpwd) {
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("pwd", pwd);
		params.put("newpwd", newpwd);
		HttpUtil.startHttp(this, HttpUtil.URL + "/register/updatePWD",
				params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONObject("data");
						ResetPwdWithPwdActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									Intent reset_pwd = new Intent(
											ResetPwdWithPwdActivity.this,
											LoginActivity.class);
									// Only LoginActivity is started; this activity is not finished
									// here, so it remains beneath it in the back stack.
									startActivity(reset_pwd);
								} else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(ResetPwdWithPwdActivity.this,
											message);
								}
							}
						});

					}

					@Override
					public void onFail() {
						// The dialog is dismissed on failure as well, so the form stays usable for
						// another attempt.
						progressDialog.dismiss();
					}
				});
	}
}
