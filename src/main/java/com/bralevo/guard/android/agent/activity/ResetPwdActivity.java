/*
 * Lets a user set a new login password after the phone check. It reuses the register2 layout,
 * relabelling its two fields, button and title in initView. onClick validates the input, then
 * checkPwd posts tel and pwd to /register/reSet while a modal progress dialog is shown. The number
 * comes from the launching intent's "tel" extra when present, otherwise from MyApplication. On
 * reply code "0" it opens LoginActivity and has AppManager finish its registered activities,
 * "-999" goes to toLogin(), and anything else shows the server's msg.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.StringUtils;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ResetPwdActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private EditText register2_edit_pwd1, register2_edit_pwd2;
	private Button register2_btn_register;
	private TextView title_textView;
	private RelativeLayout fanhui_rl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.register2);
		// initView must run after setContentView, because each findViewById searches the inflated
		// register2 layout; run earlier, the lookups would return null and the setHint calls would
		// throw.
		initView();
	}

	public void initView() {
		register2_edit_pwd1 = (EditText) findViewById(R.id.register2_edit_pwd1);
		register2_edit_pwd1.setHint("请输入新密码");
		register2_edit_pwd2 = (EditText) findViewById(R.id.register2_edit_pwd2);
		register2_edit_pwd2.setHint("请再次输入新密码");
		register2_btn_register = (Button) findViewById(R.id.register2_btn_register);
		register2_btn_register.setText("提交");
		title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText("重置登录密码");
		fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		register2_btn_register.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register2_btn_register:
			// Network state is checked before any field, so with no connection only the
			// internet_fail message appears, even when the fields are empty.
			if (HttpUtil.netState(this)) {
				// Both entries are trimmed, so surrounding spaces never count: "  abc12  " becomes
				// "abc12", five characters, and fails the length check below.
				String pwd1 = register2_edit_pwd1.getText().toString().trim();
				String pwd2 = register2_edit_pwd2.getText().toString().trim();
				if (StringUtils.isEmpty(pwd1)) {
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
					return;
				}
				// Bounds are inclusive, so lengths 6 and 12 pass while 5 and 13 are rejected; only
				// pwd1 is measured, and pwd2 is held to it only through the equality check.
				if (pwd1.length() < 6 || pwd1.length() > 12) {
					Toast.makeText(this, "请输入6-12位的密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (StringUtils.isEmpty(pwd2)) {
					Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
					return;
				}
				if (!pwd1.equals(pwd2)) {
					Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
					return;
				}
				// SafeCheckActivity passes the checked phone as "tel"; ForgetPwdActivity keeps it by setPhone
				String tel = getIntent().hasExtra("tel") ? getIntent().getStringExtra("tel") : MyApplication.getInstance().getPhone();
				System.out.println("tel====" + tel);
				checkPwd(tel, pwd1);
				
			} else {
				ToastUtil.MyToast(this, R.string.internet_fail);
			}
			break;
		case R.id.fanhui_rl:
			AppManager.getAppManager().finishActivity();
			break;
		default:
			break;
		}

	}

	private void checkPwd(String tel,String pwd) {
		final Dialog progressDialog = new Dialog(this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("tel", tel);
		params.put("pwd", pwd);
		HttpUtil.startHttp(this, HttpUtil.URL + "/register/reSet", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						// A reply without "code" matches neither "0" nor "-999" and so falls
						// through to the branch that shows msg.
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						// The reply is read on the callback's thread, and the UI work is posted
						// with runOnUiThread; code and message are final so the Runnable can
						// capture them.
						ResetPwdActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									Intent reset_pwd = new Intent(
											ResetPwdActivity.this,
											LoginActivity.class);
									startActivity(reset_pwd);
									overridePendingTransition(
											R.anim.base_slide_right_in,
											R.anim.base_slide_remain);
									// Runs after startActivity, so LoginActivity is already
									// launched when the screens tracked by AppManager, this one
									// included since onCreate, are closed.
									AppManager.getAppManager().finishAllActivity();
								}else if(code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								}else {
									progressDialog.dismiss();
									ToastUtil.MyToast(ResetPwdActivity.this, message);
								}
							}
						});

					}

					@Override
					public void onFail() {
						progressDialog.dismiss();
					}
				});
	}

}
