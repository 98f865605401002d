/*
 * Screen that collects a contact phone number and returns it to the starting activity. On submit,
 * isPhoneNumber checks the text. A match ends the screen with RESULT_OK and a phone extra; any
 * other text shows a toast and keeps the screen open.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.ToastUtil;

import java.util.regex.Pattern;

public class AddAgentPhoneActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private TextView title_text;
	private EditText et_phone;
	private TextView submit;// 完成

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_agentphone);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("添加联系电话");
		et_phone = (EditText) findViewById(R.id.et_phone);

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
	}

	/**
	 * Ends with no result set, so the caller gets RESULT_CANCELED.
	 */
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// The text is not trimmed, so a leading or trailing space makes the match fail.
			String phone = et_phone.getText().toString();
			if(isPhoneNumber(phone)){
			Intent intent = new Intent();
			intent.putExtra("phone", phone);
			setResult(RESULT_OK, intent);
			finish();
			}else{
				ToastUtil.MyToast(this, "联系电话输入有误，请重新输入");
			}
			
			break;
		default:
			break;
		}
	}
	
	// 固定电话（可带区号）或手机号
	private boolean isPhoneNumber(String str){
		// Pattern.matches needs the whole string to fit one branch. The first is 0, then 2 to 4
		// digits, an optional hyphen and 7 or 8 digits: for example, 0, two digits, a hyphen and
		// eight digits make 12 characters. The second is 7 or 8 bare digits. The third is 11
		// digits starting 13, 15, 17 or 18.
		String pattern="^(0\\d{2,4}-{0,1}\\d{7,8})|(\\d{7,8})|1[3578]\\d{9}$";
		return Pattern.matches(pattern, str);
	}
}
