/*
 * Collects a phone number and asks the server to send a registration invitation to it. onCreate
 * sets the layout, registers the screen with AppManager and wires the back area and the submit
 * view through init. The one onClick handler either closes the screen or checks the number and
 * hands it to submitData, whose callback closes the progress dialog and reacts to the server's
 * code.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.StringUtils;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class InviteTeacherActivity extends UIFragmentActivity implements
		OnClickListener {

	private TextView title_text;
	private List<String> list = null;

	private EditText phone;

	private TextView submit;

	private String phoneNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invite_teacher);
		AppManager.getAppManager().addActivity(this);

		init();
	}

	private void init() {
		phone = (EditText) findViewById(R.id.editText1);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		
		
		list = new ArrayList<String>();
		for (int i = 0; i < 6; i++) {
			list.add("三年一班");
		}

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("邀请教师注册");
		submit = (TextView) findViewById(R.id.submit);
		submit.setText("邀请");
		// The title bar's submit view is made visible and relabelled here so that it acts as the
		// invite button.
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			if (phone.getText() != null) {
				phoneNum = phone.getText().toString();
				// Only a number accepted by StringUtils.isPhone shows the progress dialog and
				// sends a request; anything else gets a toast and no network call.
				if(StringUtils.isPhone(phoneNum)) {
					DialogUtil.showProgressDialog(this, "正在邀请");
					submitData(phoneNum);
				} else {
					Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}

	private void submitData(String phoneNum) {
		RequestParams params = new RequestParams();
		params.put("phone", phoneNum);
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/askForRegister", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						DialogUtil.dismissDialog();
						// optString yields an empty string for a missing key, so a reply without a
						// code never matches "0" or "-999" and falls to the last branch.
						String code = obj.optString("code");
						String message = obj.optString("msg");
						// "0" means the invitation was accepted by the server, so the screen
						// closes; "-999" is passed to toLogin.
						if (code.equals("0")) {
							Toast.makeText(InviteTeacherActivity.this,
									"邀请成功", Toast.LENGTH_SHORT).show();
							finish();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(InviteTeacherActivity.this,
									message);
						}
					}

					@Override
					public void onFail() {
						// On failure only the dialog is closed; no message is shown and the
						// entered number stays in the field.
						DialogUtil.dismissDialog();
					}

				});
	}

}
