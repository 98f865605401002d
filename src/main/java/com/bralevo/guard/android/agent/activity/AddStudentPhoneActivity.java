/*
 * Collects a contact number and returns it to the caller as the "phone" extra with RESULT_OK. The
 * number must match either the mobile or the landline pattern; any other input shows a toast and
 * keeps the screen open.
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

import java.util.regex.Pattern;

public class AddStudentPhoneActivity extends UIFragmentActivity implements View.OnClickListener{
	
	private TextView title_text;
	private EditText et_phone;

	private TextView submit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_agentphone);
		
		title_text=(TextView) findViewById(R.id.title_textView);
		title_text.setText("添加学员手机号码");
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		et_phone=(EditText) findViewById(R.id.et_phone);
		submit = (TextView)findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
		
	}
	
	/**
	 * 关闭
	 */
	public void back(View v) {
		this.finish();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			String phone=et_phone.getText().toString();
			// Either format is accepted. The raw text is checked and returned untrimmed, so a
			// leading or trailing space fails both patterns.
			if(isPhoneNumber(phone)||isTelePhone(phone)){
				Intent intent=new Intent();
				intent.putExtra("phone", phone);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}else{
				ToastUtil.MyToast(AddStudentPhoneActivity.this, "联系电话输入有误，请重新输入");
			}
			break;
		
		default:
			break;
		}
		
	}
	
	 //判断是否是手机号码
	private boolean isPhoneNumber(String phone){  
	  // Eleven digits: a 1, a second digit from 3 to 9, then nine more, e.g. "13812345678" passes
	  // and "12812345678" fails.
	  return Pattern.matches("^1[3-9](\\d{9})$", phone);
	}
	
	 //判断是否是固话号码
	private boolean isTelePhone(String tel) { 
        // An optional area code (0 plus 2 or 3 digits, then a hyphen), a local number of 7 or 8
        // digits not starting with 0 or 1, and an optional hyphen with a 1 to 4 digit extension,
        // e.g. "010-62345678-12" or "62345678".
        String regexp = "^(0[0-9]{2,3}\\-)?([2-9][0-9]{6,7})+(\\-[0-9]{1,4})?$"; 
        return Pattern.matches(regexp, tel); 
	}
	

}
