/*
 * Checks the phone and password locally and posts them to user/login. On code 0 it stores the
 * account in MyApplication, starts the chat SDK login with the chat account from the reply, and
 * opens HomeActivity in a fresh task. The home screen opens without waiting for the chat login,
 * and the chat id and password are saved to MyApplication only when that login succeeds. A
 * non-zero code toasts the server's msg.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.MatcherUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends UIFragmentActivity implements View.OnClickListener {

	private EditText et_phone, et_pwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		AppManager.getAppManager().addActivity(this);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		// The saved phone is prefilled, so a returning user only types the password.
		et_phone.setText(MyApplication.getInstance().getPhone());
		Button login = (Button) findViewById(R.id.login);
		login.setOnClickListener(this);
		TextView register = (TextView) findViewById(R.id.register);
		register.setOnClickListener(this);
		TextView forget_pwd = (TextView) findViewById(R.id.forget_pwd);
		forget_pwd.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login:
			String phone = et_phone.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			// Checks run in order and stop at the first failure: empty fields, phone format,
			// password length, then network state.
			if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(pwd)) {
				ToastUtil.MyToast(this, "手机号和密码不能为空");
			} else if (!MatcherUtil.matchesPhone(phone)) {
				ToastUtil.MyToast(this, getString(R.string.input_phone));
			} else if (pwd.length() < 6 || pwd.length() > 12) {
				ToastUtil.MyToast(this, "密码为6-12位");
			} else if (!HttpUtil.netState(this)) {
				ToastUtil.MyToast(this, R.string.internet_fail);
			} else {
				hideSoftInput();
				login(phone, pwd);
			}
			break;
		case R.id.register:
			startActivity(new Intent(this, RegisterActivity.class));
			break;
		case R.id.forget_pwd:
			startActivity(new Intent(this, ForgetPwdActivity.class));
			break;
		default:
			break;
		}
	}

	private void login(final String phone, final String pwd) {
		DialogUtil.showProgressDialog(this, "正在登录...");
		RequestParams params = new RequestParams();
		params.put("tel", phone);
		params.put("pwd", pwd);
		HttpUtil.startHttp(this, HttpUtil.URL + "/user/login", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(final JSONObject obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						DialogUtil.dismissDialog();
						if (obj.optString("code").equals("0")) {
							// data is used without a null check, so a code 0 reply must carry a
							// data object.
							JSONObject data = obj.optJSONObject("data");
							MyApplication app = MyApplication.getInstance();
							app.setPhone(phone);
							app.setPwd(pwd);
							app.setMainAgentName(data.optString("name"));
							// The chat account id and password come from the login reply, not from
							// the entered phone and password.
							final String hxId = data.optString("ruankoID");
							final String hxPwd = data.optString("ruankoPwd");
							EMChatManager.getInstance().login(hxId, hxPwd, new EMCallBack() {
								@Override
								public void onSuccess() {
									MyApplication.getInstance().setUserName(hxId);
									MyApplication.getInstance().setPassword(hxPwd);
								}

								@Override
								public void onProgress(int progress, String status) {
								}

								@Override
								public void onError(int code, String message) {
								}
							});
							Intent home = new Intent(LoginActivity.this, HomeActivity.class);
							// NEW_TASK together with CLEAR_TASK removes every activity under the
							// new home screen, so back from home does not return to login.
							home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
							startActivity(home);
							finish();
						} else {
							ToastUtil.MyToast(LoginActivity.this, obj.optString("msg"));
						}
					}
				});
			}

			@Override
			public void onFail() {
				// Only the dialog closes on failure; the fields keep their input for another try.
				DialogUtil.dismissDialog();
			}
		});
	}
}
