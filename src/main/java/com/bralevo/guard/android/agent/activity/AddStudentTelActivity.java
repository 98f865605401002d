/*
 * Reads a home phone number and checks it with AddStudentActivity.isCorrectPhoneNum. A passing
 * number is returned under the "phone" extra with RESULT_OK; a failing one shows a toast and
 * leaves the screen open. It inflates the same layout as the branch phone screen, so only its
 * title and hint are set here.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Activity;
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

/**
 * 添加家庭电话：输入后以 "phone" 返回给 AddStudentActivity
 */
public class AddStudentTelActivity extends UIFragmentActivity implements View.OnClickListener{
	
	private TextView title_text;
	private EditText et_phone;

	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_agentphone);
		
		title_text=(TextView) findViewById(R.id.title_textView);
		title_text.setText("添加家庭电话");
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_phone=(EditText) findViewById(R.id.et_phone);
		et_phone.setHint("请输入家庭电话");
		submit = (TextView)findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
		
	}
	
	/**
	 * 关闭
	 */
	public void back(View v) {
		// Finishes without setResult, so the caller receives a cancel.
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// The number is trimmed before the check, so spaces around it do not count against it.
			String phone=et_phone.getText().toString().trim();
			if(AddStudentActivity.isCorrectPhoneNum(phone)){
				Intent intent=new Intent();
				intent.putExtra("phone", phone);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				ToastUtil.MyToast(AddStudentTelActivity.this, "家庭电话输入有误，请重新输入");
			}
			break;
		
		default:
			break;
		}
		
	}

}
