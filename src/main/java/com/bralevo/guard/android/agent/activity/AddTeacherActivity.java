/*
 * First step of adding a staff member: the user types a phone number or fills it in by scanning.
 * Submit checks the number and queries findTeacherByPhone. A "0" reply with no "data" opens
 * NoTeacherInfoActivity. A "0" reply with data passes the teacher's avatar, name, id, phone and
 * education to AddTeacherOneActivity under request code 1. onActivityResult handles two request
 * codes: code 0 comes back from the scanner and fills the phone field, and code 1 with RESULT_OK
 * closes this screen once the teacher has been added.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.qr_codescan.MipcaActivityCapture;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class AddTeacherActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private TextView title_text;
    private TextView submit;
    private EditText et_phone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_teacher);
        initView();
	}
	private void initView() {
		title_text=(TextView) findViewById(R.id.title_textView);
		title_text.setText("添加教职员");
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		submit=(TextView) findViewById(R.id.submit);
		submit.setText("下一步");
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		LinearLayout ll_saosao=(LinearLayout) findViewById(R.id.ll_saosao);
		ll_saosao.setOnClickListener(this);
		et_phone=(EditText) findViewById(R.id.et_phone);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.ll_saosao://点击跳转到扫描页面
			Intent saosao=new Intent(this,MipcaActivityCapture.class);
			// Request code 0 ties the scanner's reply to the case in onActivityResult that fills
			// et_phone.
			startActivityForResult(saosao, 0);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			String phoneNumber=et_phone.getText().toString();
		    // An empty field shows a toast and sends no request. Only text that passes
		    // isPhoneNumber reaches the lookup.
		    if(phoneNumber.equals("")||phoneNumber==null){
		    	ToastUtil.MyToast(this, "手机号码不能为空");
		    }else{
		    	if(isPhoneNumber(phoneNumber)){
		    		initData(phoneNumber);
		    	}else{
		    		ToastUtil.MyToast(this, "手机号码格式不正确请重新输入");
		    	}
		    }
		    break;
		}
	}
	private boolean isPhoneNumber(String phoneNumber) {

		
	    // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For
	    // example, "13812345678" passes, "12812345678" fails on its second digit, and a 10-digit
	    // "1381234567" fails on length.
	    String regex = "^1[3-9](\\d{9})$";
	    // Pattern.matches requires the whole input to match, so text with spaces or a leading "+"
	    // is rejected.
	    if (Pattern.matches(regex, phoneNumber)) {
	      return true;
	    }
		
		return false;
	}

	private void initData(String phoneNumber) {
		RequestParams params=new RequestParams();
		params.put("phone", phoneNumber);
		HttpUtil.startHttp(this,HttpUtil.URL + "/organization/findTeacherByPhone", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code=obj.optString("code");
				final String message=obj.optString("msg");
				// optJSONObject returns null when "data" is missing or is not an object, and the
				// branch below treats that as "no teacher found".
				final JSONObject data=obj.optJSONObject("data");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(code.equals("0")){//表示没有问题
							if(data==null){//查询不到老师信息，跳转到新的界面
								Intent noTeacherInfoActivity=new Intent(AddTeacherActivity.this,NoTeacherInfoActivity.class);
								startActivity(noTeacherInfoActivity);								
							}else{//跳转到下个界面
								String avatar=data.optString("avatar");
								String name=data.optString("name");
								String teacherID=data.optString("id");
								String phone=data.optString("phone");
								String education=data.optString("education");
								Intent addTeacherOne=new Intent(AddTeacherActivity.this,AddTeacherOneActivity.class);
								addTeacherOne.putExtra("avatar", avatar);
								addTeacherOne.putExtra("name", name);
								addTeacherOne.putExtra("teacherID", teacherID);
								addTeacherOne.putExtra("phone", phone);
								addTeacherOne.putExtra("education", education);
								// Started for a result with request code 1, so this screen can
								// also finish once AddTeacherOneActivity reports RESULT_OK.
								startActivityForResult(addTeacherOne,1);
							}								
						}else if(code.equals("-999")){
							toLogin();
						}else{
							ToastUtil.MyToast(	AddTeacherActivity.this, message);
						}
							
						
					}
				});
			}

			@Override
			public void onFail() {
				
			}
		});
		
	}
	//扫描界面和添加界面的返回方法
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Results that are not RESULT_OK, such as a cancelled scan, are ignored.
			if (resultCode == RESULT_OK) {
				switch (requestCode) {
				case 0:
					if (data != null) {
						// The scanner's result is read from the "teacherID" extra and only fills
						// the input. The user still has to tap submit to run the lookup.
						String phone = data
								.getStringExtra("teacherID");//获取老师的phone
						
						et_phone.setText(phone);
					}
					break;
				case 1:
					finish();
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
}
