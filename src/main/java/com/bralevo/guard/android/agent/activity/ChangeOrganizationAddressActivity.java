/*
 * Edits the organization's address and saves it as the "address" field through
 * /organization/update. The text field starts with the "address" intent extra. The map icon opens
 * AddStudentAddressActivity1 for a result, and onActivityResult copies the returned address into
 * the field. The submit button sends whatever the field holds once it is non-empty.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 更改机构地址
 * 
 */
public class ChangeOrganizationAddressActivity extends UIFragmentActivity implements View.OnClickListener {
	private TextView title_text;

	private EditText et_address2;
	/**
	 * Holds only the incoming extra; the text sent is read from et_address1 at submit time.
	 */
	private String address;
	private TextView submit;
	private EditText et_address1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_agentaddress);

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("修改机构地址");
		ImageView iv_address = (ImageView) findViewById(R.id.iv_address);
		iv_address.setOnClickListener(this);
		address = getIntent().getStringExtra("address");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_address1 = (EditText) findViewById(R.id.et_address1);
		et_address1.setText(address);

		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_address:
			Intent intent = new Intent(ChangeOrganizationAddressActivity.this, AddStudentAddressActivity1.class);
			// Request code 0; onActivityResult does not check it.
			startActivityForResult(intent, 0);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// Only a zero-length field is rejected, so a spaces-only address is still sent.
			if (!TextUtils.isEmpty(et_address1.getText())) {
				String address1 = et_address1.getText().toString();
				submit(address1);
			} else {
				ToastUtil.MyToast(this, "机构地址不能为空，请重新输入");
			}

			break;
		default:
			break;
		}
	}

	private void submit(String address) {
		RequestParams params = new RequestParams();
		params.put("key", "address");
		params.put("value", address);
		// On "0" the screen closes, "-999" calls toLogin, and other codes show msg; onFail gives
		// no feedback.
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
							ToastUtil.MyToast(ChangeOrganizationAddressActivity.this, message);
						}
					}
				});

			}

			@Override
			public void onFail() {

			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any returned intent overwrites the field, whatever the request or result code; a return
		// with no intent leaves the typed text unchanged.
		if(data!=null){
			et_address1.setText(data.getStringExtra("address"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
