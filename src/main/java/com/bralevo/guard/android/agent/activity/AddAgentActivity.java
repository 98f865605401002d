/*
 * Collects a branch name and a contact phone through two child screens and posts them to
 * organization/addSchool. Tapping a row starts the matching screen for a result, and
 * onActivityResult stores the returned value in a field and shows it in the row. The finish button
 * checks that both fields are non-empty before submit runs. The server reply is handled on the UI
 * thread: code 0 toasts and closes, -999 goes to login, and any other code toasts msg.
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
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 添加分支机构：名称（AddAgentNameActivity）、联系电话（AddAgentPhoneActivity），
 * 完成后 organization/addSchool
 */
public class AddAgentActivity extends UIFragmentActivity implements View.OnClickListener {

	/**
	 * Distinct request codes let onActivityResult tell the name reply from the phone reply.
	 */
	private static final int REQUESTCODE_NAME = 0;
	private static final int REQUESTCODE_PHONE = 1;

	private TextView title_text;
	private TextView tv_agentName, tv_phone;
	private TextView submit;
	private String agentName, phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_agent);

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("添加分支机构");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		LinearLayout ll_agentName = (LinearLayout) findViewById(R.id.ll_agentName);
		ll_agentName.setOnClickListener(this);
		LinearLayout ll_phone = (LinearLayout) findViewById(R.id.ll_phone);
		ll_phone.setOnClickListener(this);
		tv_agentName = (TextView) findViewById(R.id.tv_agentName);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.ll_agentName:
			startActivityForResult(new Intent(this, AddAgentNameActivity.class), REQUESTCODE_NAME);
			break;
		case R.id.ll_phone:
			startActivityForResult(new Intent(this, AddAgentPhoneActivity.class), REQUESTCODE_PHONE);
			break;
		case R.id.submit:
			// Only emptiness is checked here, name first, so with both fields missing the name
			// message is the one shown.
			if (TextUtils.isEmpty(agentName)) {
				ToastUtil.MyToast(this, "机构名字不能为空");
			} else if (TextUtils.isEmpty(phone)) {
				ToastUtil.MyToast(this, "联系电话不能为空");
			} else {
				submit();
			}
			break;
		default:
			break;
		}
	}

	private void submit() {
		DialogUtil.showProgressDialog(this, "正在提交...");
		RequestParams params = new RequestParams();
		params.put("name", agentName);
		params.put("phone", phone);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/addSchool", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// optString yields an empty string for a missing key, so a reply without code
				// falls to the last branch and toasts msg.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				runOnUiThread(new Runnable() {
					public void run() {
						DialogUtil.dismissDialog();
						if (code.equals("0")) {
							ToastUtil.MyToast(AddAgentActivity.this, message);
							finish();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(AddAgentActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				// On failure only the progress dialog closes; the chosen name and phone stay, so
				// finish can be tapped again.
				DialogUtil.dismissDialog();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child screen that ends without an OK result leaves the earlier value and its label
		// unchanged.
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
			case REQUESTCODE_NAME:
				agentName = data.getStringExtra("agentName");
				tv_agentName.setText(agentName);
				break;
			case REQUESTCODE_PHONE:
				phone = data.getStringExtra("phone");
				tv_phone.setText(phone);
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
