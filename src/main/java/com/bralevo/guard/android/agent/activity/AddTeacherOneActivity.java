/*
 * Shows the teacher found by the phone lookup and adds that teacher to the current school.
 * initData reads avatar, name, teacherID, phone and education from the intent extras. It loads the
 * avatar with Picasso from HttpUtil.HeadUrl plus the avatar path, or shows the default image when
 * there is no path, and displays only part of the phone number. Submit posts the app's schoolID
 * and the teacherID to addTeacher. On a "0" code it shows the server message, sets RESULT_OK and
 * finishes through AppManager.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class AddTeacherOneActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private TextView title_text;
    private TextView submit;
    private CircleImageView cv_avatar;
    private TextView tv_name,tv_phone1,tv_phone3,tv_university;
    //老师的id
    private String teacherID;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_add_teacher_one);
        initView();
        initData();
	}
	private void initView() {
		title_text=(TextView) findViewById(R.id.title_textView);
		title_text.setText("添加教职员");
		RelativeLayout fanhui_rl=(RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		submit=(TextView) findViewById(R.id.submit);
		submit.setText("添加");
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_phone1=(TextView) findViewById(R.id.tv_phone1);
		tv_phone3=(TextView) findViewById(R.id.tv_phone3);
		tv_university=(TextView) findViewById(R.id.tv_university);
		cv_avatar=(CircleImageView) findViewById(R.id.avatar);
	}
	private void initData() {
		String avatar=getIntent().getStringExtra("avatar");
		String name=getIntent().getStringExtra("name");
		teacherID=getIntent().getStringExtra("teacherID");
		String phone=getIntent().getStringExtra("phone");
		String education=getIntent().getStringExtra("education");
		// The URL is built before the empty check, but it is only used when avatar is non-empty.
		// The placeholder image shows while Picasso loads.
		String url=HttpUtil.HeadUrl+avatar;
		if(TextUtils.isEmpty(avatar)){
			cv_avatar.setImageResource(R.drawable.image_head);
		}else{
			Picasso.with(this)
			.load(url)
			.placeholder(R.drawable.image_head)
			.into(cv_avatar);
		}
		tv_name.setText(name);
		// Shows the first three and the last four digits, leaving the middle four out. For
		// example, "13812345678" shows "138" and "5678". The phone extra must be non-null and at
		// least 11 characters long for these substring calls.
		tv_phone1.setText(phone.substring(0, 3));
		tv_phone3.setText(phone.substring(7, 11));
		tv_university.setText(education);
		
	}
	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit://将数据传回后台
			submitData();
		    break;
		}
	}

	/**
	 * Sends only schoolID and teacherID, because the rest of the teacher's details were already
	 * resolved by the lookup on the previous screen.
	 */
	private void submitData() {
		RequestParams params=new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("teacherID", teacherID);
		HttpUtil.startHttp(this,HttpUtil.URL + "/organization/addTeacher", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code=obj.optString("code");
				final String message=obj.optString("msg");
				obj.optJSONArray("data");
	
				runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(code.equals("0")){
						ToastUtil.MyToast(AddTeacherOneActivity.this, message);
						// RESULT_OK reaches AddTeacherActivity's request code 1 case, which
						// finishes that screen too, so both steps of the flow close after a
						// successful add.
						setResult(RESULT_OK);
						AppManager.getAppManager().finishActivity();
					}else if(code.equals("-999")){
						toLogin();
					}else{
						ToastUtil.MyToast(AddTeacherOneActivity.this, message);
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
