/*
 * Edits the organization's name, prefilled from the "name" intent extra, and saves it as the
 * "name" field through /organization/update. The title-bar button sends it only when the field is
 * non-empty. On code "0" the screen closes; other codes call toLogin or show the server message.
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
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class ChangeOrganizationNameActivity extends UIFragmentActivity implements View.OnClickListener{
	
	private EditText et_agentName;
	private String name;
	private TextView title_text;
	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_agentname);
		
		// A missing extra is null, which leaves the field empty.
		name = getIntent().getStringExtra("name");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("添加机构名称");
		et_agentName = (EditText) findViewById(R.id.et_agentName);
		et_agentName.setText(name);
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("保存");
		submit.setOnClickListener(this);
	}
	
	public void back(View v){
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// Only a zero-length field is rejected; a name made only of spaces is sent as typed.
			if (!TextUtils.isEmpty(et_agentName.getText())) {
				String agentName = et_agentName.getText().toString();
				submit(agentName);
			} else {
				ToastUtil.MyToast(this, "机构名字不能为空，请重新输入");
			}

			break;
		default:
			break;
		}
	}
	
	private void submit(String name) {
		RequestParams params = new RequestParams();
		params.put("key", "name");
		params.put("value", name);
		// On "0" the screen closes, "-999" calls toLogin, and other codes show msg; a failed
		// request gives no feedback and leaves the screen open.
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/update", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				runOnUiThread(new Runnable() {
					public void run() {
						if (code.equals("0")) {
							finish();
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(ChangeOrganizationNameActivity.this, message);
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
