/*
 * Checks that the user holds the account's phone before a password reset. The get-code button
 * sends the number to /register/getCodeforBackPWD only when it fits the pattern and equals
 * MyApplication's stored phone, then starts a TimeCount on that button. The next button checks the
 * pattern and a six-character code and posts both to /register/checkCaptcha. On success it opens
 * ResetPwdActivity with the number as the "tel" extra. Both requests read the reply the same way:
 * "0" succeeds, "-999" calls toLogin(), and anything else shows msg.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.TimeCount;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 安全校验--手机号，获取验证码，跳转重置密码界面
 */
public class SafeCheckActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private EditText ed_tel, ed_code;
	/**
	 * Both fields are overwritten from the inputs on each click; the request methods work from
	 * their own parameters.
	 */
	private String tel;
	private String code;
	private TextView next;
	private TextView title_text;
	Button bt_getCode;
	/**
	 * Holds the last TimeCount created by getCode; a new one replaces it after each successful
	 * code request.
	 */
	private TimeCount time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_safe_check);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("安全校验");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		bt_getCode = (Button) findViewById(R.id.bt_getCode);
		bt_getCode.setOnClickListener(this);
		next = (TextView) findViewById(R.id.register_btn_next);
		next.setOnClickListener(this);
		ed_tel = (EditText) findViewById(R.id.ed_tel);
		ed_code = (EditText) findViewById(R.id.ed_code);
	}

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_getCode:
			tel = ed_tel.getText().toString();
			if (isPhoneNumber(tel)) {
				// Only the number of the signed-in account, as stored in MyApplication, may
				// receive a code; a valid but different number is refused before any request is
				// made.
				if (tel.equals(MyApplication.getInstance().getPhone())) {
					getCode(tel);
				}else{
					ToastUtil.MyToast(this, "请输入本账号的手机号");
				}
			} else {
				ToastUtil.MyToast(this, "手机号码输入有误，请重新输入");
			}
			break;
		case R.id.register_btn_next:
			tel = ed_tel.getText().toString();
			if (isPhoneNumber(tel)) {
				code = ed_code.getText().toString();
				// Only the length is checked, so any six characters, digits or not, go to the
				// server, which decides whether they match.
				if (code.length() == 6) {
					checkCode(tel, code);
				} else {
					ToastUtil.MyToast(this, "验证码为六位数字，请重新输入");
				}
			} else {
				ToastUtil.MyToast(this, "手机号码输入有误，请重新输入");
			}
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}

	}

	private void checkCode(String tel, String captcha) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("code", captcha);
		HttpUtil.startHttp(this, HttpUtil.URL + "/register/checkCaptcha", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// This local code shadows the field of the same name and holds the server's
				// result, not the entered captcha.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONObject("data");
				SafeCheckActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (code.equals("0")) {
							ToastUtil.MyToast(SafeCheckActivity.this, message);
							Intent reset_pwd = new Intent(
									SafeCheckActivity.this,
									ResetPwdActivity.class);
							// tel here is checkCode's parameter, which shadows the field, so the
							// number that was verified is the one passed on.
							reset_pwd.putExtra("tel", tel);
							startActivity(reset_pwd);
						}else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(SafeCheckActivity.this, message);
						}
					}
				});

			}

			@Override
			public void onFail() {
			}
		});
	}

	private void getCode(String tel) {
		RequestParams params = new RequestParams();
		params.put("tel", tel);
		HttpUtil.startHttp(this, HttpUtil.URL + "/register/getCodeforBackPWD", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONObject("data");
				SafeCheckActivity.this.runOnUiThread(new Runnable() {
					public void run() {
						if (code.equals("0")) {
							ToastUtil.MyToast(SafeCheckActivity.this,message);
							// The total is 1000 * 60 = 60000 ms with a 1000 ms step, and the
							// button and two labels are passed along; it is created only after the
							// server answers "0".
							time = new TimeCount(1000 * 60, 1000, bt_getCode,
									"秒", "获取验证码");
							time.start();
						}else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(SafeCheckActivity.this,message);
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
		// Eleven digits: a 1, a second digit from 3 to 9, then nine more. "13812345678" matches,
		// while "12812345678" (second digit 2) and the ten-digit "1381234567" fail; matches needs
		// the whole string, so surrounding spaces also fail.
		String regex = "^1[3-9](\\d{9})$";
		return Pattern.matches(regex, input);
	}
}
