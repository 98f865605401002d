/*
 * First step of password recovery: the user enters a phone number, requests a verification code,
 * then submits number and code for checking. On success the number is stored in MyApplication and
 * ResetPwdActivity opens. Requesting a code starts a 60-second countdown on the code button. A
 * Timer runs a TimerTask every second that posts to the Handler han, which updates the label,
 * lowers time and re-enables the button once time drops below zero. onDestroy saves the remaining
 * time and a timestamp in the static TimeUtils.map, and initView uses them to resume the countdown
 * if the screen is reopened in time.
 */
package com.bralevo.guard.android.agent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.MatcherUtil;
import com.bralevo.guard.android.agent.utils.StringUtils;
import com.bralevo.guard.android.agent.utils.TimeUtils;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class ForgetPwdActivity extends UIFragmentActivity implements View.OnClickListener {
	private EditText forget_edit_code;
	private EditText forget_edit_mobile;
	private Button forget_btn_code;
	private Button forget_btn_next;
	private TextView title_textView;
	private String phone;
	private Timer t;
	private TimerTask tt;
	/**
	 * Remaining countdown in milliseconds, lowered by han in 1000 ms steps.
	 */
	private long time;
	/**
	 * Countdown length, 60000 ms, loaded into time by initTimer.
	 */
	private long lenght = 60 * 1000;
	private String textafter = "秒后重新获取";
	private String textbefore = "点击获取验证码";
	/**
	 * Keys of the remaining time and the save timestamp in TimeUtils.map.
	 */
	private final String TIME = "time";
	private final String CTIME = "ctime";

	@SuppressLint("HandlerLeak")
	Handler han = new Handler() {
		public void handleMessage(Message msg) {
			forget_btn_code.setText((time / 1000) + textafter);
			time -= 1000;
			if (time < 0) {
				forget_btn_code.setEnabled(true);
				forget_btn_code.setText(textbefore);
				clearTimer();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.forget_pwd);
		initView();
	}

	public void initView() {
		forget_edit_mobile = (EditText) findViewById(R.id.forget_edit_mobile);
		forget_btn_code = (Button) findViewById(R.id.forget_btn_code);
		forget_btn_next = (Button) findViewById(R.id.forget_btn_next);
		forget_edit_code = (EditText) findViewById(R.id.forget_edit_code);

		title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText("忘记密码");

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		forget_btn_next.setOnClickListener(this);
		forget_btn_code.setOnClickListener(this);

		// 恢复上次未结束的倒计时
		if (null != TimeUtils.map && TimeUtils.map.size() > 0) {
			// Remaining time minus time elapsed since onDestroy. Example: saved with time 40000
			// and reopened 15000 ms later gives 15000 - 40000 = -25000, so the countdown resumes
			// at 25 seconds. Reopened after 50000 ms the result is positive and nothing resumes.
			// The map is cleared either way, so a saved state is used once.
			long overrun = (System.currentTimeMillis() - TimeUtils.map.get(CTIME) - TimeUtils.map.get(TIME));
			TimeUtils.map.clear();
			if (overrun <= 0) {
				// initTimer resets time to the full 60000, so the resumed value must be assigned
				// after it, not before.
				initTimer();
				time = Math.abs(overrun);
				t.schedule(tt, 0, 1000);
				forget_btn_code.setText((time / 1000) + textafter);
				forget_btn_code.setEnabled(false);
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_btn_code:
			// Network state is checked before the number is validated, so offline taps only show
			// the connection message.
			if (HttpUtil.netState(this)) {
				phone = forget_edit_mobile.getText().toString().trim();
				if (StringUtils.isEmpty(phone)) {
					ToastUtil.MyToast(ForgetPwdActivity.this, getString(R.string.input_phone));
				} else {
					// An empty number and a rejected number both show the same input_phone prompt.
					if (MatcherUtil.matchesPhone(phone)) {
						getCode(phone);
					} else {
						ToastUtil.MyToast(ForgetPwdActivity.this, getString(R.string.input_phone));
					}
				}
			} else {
				ToastUtil.MyToast(ForgetPwdActivity.this, R.string.internet_fail);
			}

			break;

		case R.id.forget_btn_next:
			checkCode();
			break;

		case R.id.fanhui_rl:
			finish();
			break;
		}
	}

	/**
	 * 下一步
	 */
	private void checkCode() {
		// Only non-emptiness is checked here; the phone format check applies just to requesting a
		// code.
		if (forget_edit_mobile.getText() != null && forget_edit_mobile.getText().length() > 0) {
			if (forget_edit_code.getText() != null && forget_edit_code.getText().length() > 0) {

				RequestParams params = new RequestParams();
				params.put("code", forget_edit_code.getText());
				params.put("tel", forget_edit_mobile.getText().toString().trim());
				String url = HttpUtil.URL + "/register/checkCaptcha";
				HttpUtil.startHttp(ForgetPwdActivity.this, url, params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(final JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONArray("data");
						runOnUiThread(new Runnable() {
							public void run() {
								if (code.equals("0")) {
									MyApplication.getInstance().setPhone(forget_edit_mobile.getText().toString().trim());
									Intent intent = new Intent(ForgetPwdActivity.this, ResetPwdActivity.class);
									startActivity(intent);

								} else {
									if (code.equals("-999")) {
										toLogin();
									} else {
										ToastUtil.MyToast(ForgetPwdActivity.this, message);
									}

								}
							}
						});

					}

					@Override
					public void onFail() {
						// On failure the shared dialog is dismissed and no message is shown.
						DialogUtil.dismissDialog();
					}
				});

			} else {
				ToastUtil.MyToast(ForgetPwdActivity.this, "验证码不能为空");
			}
		} else {
			ToastUtil.MyToast(ForgetPwdActivity.this, "手机号码不能为空");
		}
	}

	/**
	 * 获取验证码
	 */
	public void getCode(String phone) {
		RequestParams params = new RequestParams();
		params.put("tel", phone.trim());
		String url = HttpUtil.URL + "/register/getCodeforBackPWD";
		HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(final JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					public void run() {
						if (code.equals("0")) {
							// initTimer cancels any running countdown first, so a repeated
							// successful request restarts at 60 instead of stacking timers.
							initTimer();
							forget_btn_code.setText((time / 1000) + textafter);
							forget_btn_code.setEnabled(false);
							// Scheduling with delay 0 fires the first tick at once; new Timer and
							// TimerTask objects are needed because a cancelled task cannot be
							// scheduled again.
							t.schedule(tt, 0, 1000);
							ToastUtil.MyToast(ForgetPwdActivity.this, message);

						} else {
							if (code.equals("-999")) {
								toLogin();
							} else {
								ToastUtil.MyToast(ForgetPwdActivity.this, message);
							}
						}
					}
				});
			}

			@Override
			public void onFail() {
			}
		});
	}

	private void initTimer() {
		// Cancelling first keeps only one Timer thread posting ticks to han.
		clearTimer();
		time = lenght;
		t = new Timer();
		tt = new TimerTask() {
			@Override
			public void run() {
				Log.e("countdown", (time / 1000) + "");
				han.sendEmptyMessage(1);
			}
		};
	}

	private void clearTimer() {
		// Both are cancelled and set to null so the next initTimer starts from a clean state.
		if (tt != null) {
			tt.cancel();
			tt = null;
		}
		if (t != null) {
			t.cancel();
		}
		t = null;
	}

	public void setTextAfter(String text) {
		// Takes effect from the next tick, since han reads textafter each time.
		this.textafter = text;
	}

	public ForgetPwdActivity setTextBefore(String text) {
		// Needs initView to have run, as it writes to forget_btn_code straight away; returns this
		// so calls can be chained.
		this.textbefore = text;
		forget_btn_code.setText(textbefore);
		return this;
	}

	@Override
	public void onDestroy() {
		// Remaining time and the current time are saved only when TimeUtils.map is null; an
		// existing map, even one emptied by initView, is left unchanged.
		if (null == TimeUtils.map) {
			TimeUtils.map = new HashMap<String, Long>();
			TimeUtils.map.put(TIME, time);
			TimeUtils.map.put(CTIME, System.currentTimeMillis());
			clearTimer();
		}
		super.onDestroy();
	}
}
