/*
 * Edits an organisation's address. The school id and current address arrive as intent extras; the
 * user can type the text or replace it by picking from AddStudentAddressActivity1. Submit sends
 * the new value to the school update endpoint as a key/value pair.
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
 */
public class ChangeAgentAddressActivity extends UIFragmentActivity implements View.OnClickListener{

	private String address;//机构地址
	private TextView title_text;
	private String schoolID;//机构id
	private EditText et_address1;
	private TextView submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_agentaddress);
		ImageView iv_address = (ImageView) findViewById(R.id.iv_address);
		iv_address.setOnClickListener(this);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("修改机构地址");
		
		schoolID = getIntent().getStringExtra("schoolID");
		address = getIntent().getStringExtra("address");
		
		et_address1 = (EditText) findViewById(R.id.et_address1);
		et_address1.setText(address);
		
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
	}
	
	/**
	 * Takes a View so that it matches the signature of a layout click handler.
	 */
	public void back(View view){
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_address:
			Intent intent = new Intent(this, AddStudentAddressActivity1.class);
			// The request code 0 is never checked; onActivityResult reads the "address" extra from
			// any result that carries data.
			startActivityForResult(intent, 0);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit :
			// The activity finishes right after starting the request, without waiting for the
			// reply. An empty field only shows a toast and keeps the screen open.
			if(!TextUtils.isEmpty(et_address1.getText())){
				String address1 = et_address1.getText().toString();
				submit(address1);
				finish();
			}else{
				ToastUtil.MyToast(this, "机构地址不能为空，请重新输入");
			}
			break;
		}
	}
	
	private void submit(String address1) {
		RequestParams params = new RequestParams();
		params.put("schoolID", schoolID);
		// The endpoint takes the field name as key and its new text as value;
		// ChangeAgentIntroduceActivity calls the same endpoint with key "introduction".
		params.put("key", "address");
		params.put("value", address1);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/updateSchool", params,
				new HttpUtil.HttpCallBack() {
					
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						// Posted to the UI thread so that finish and the toast run there: "0"
						// closes the screen, "-999" goes to login, and other codes show the server
						// message.
						runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								if(code.equals("0")){
									finish();
								}else if(code.equals("-999")){
									toLogin();
								}else{
									ToastUtil.MyToast(ChangeAgentAddressActivity.this, message);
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
		// Null data leaves the typed text as it is. Otherwise the field is overwritten, even when
		// the result has no "address" extra.
		if(data!=null){
			et_address1.setText(data.getStringExtra("address"));
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
