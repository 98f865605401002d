/*
 * Shows the detail of one attendance record. onCreate reads the record id and type from the
 * launching intent, hides the parts of the layout that this type does not use, then asks the
 * server for the record and fills the remaining views from the reply. The three init steps share
 * the id and type fields, so initIntent must run first: initView reads type, and initData sends
 * both values. A reply code of "0" fills the views, "-999" sends the user to login, and any other
 * code shows the server message as a toast.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class AttendanceDetailActivity extends UIFragmentActivity implements View.OnClickListener {

	private long exitTime = 0;
	private TextView tv_name, tv_time, tv_address;
	private Button bt_teacher, bt_parent;
	private TextView title_text;
	private TextView tv_person;
	private RelativeLayout rv_person;
	private ImageView ivParent;
	private String id, type;
	private LinearLayout llCode,llInSchool;
	private TextView tvCode;
	private ImageView ivInschoolState;
	private View codeLine,schoolLine;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window feature requests once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉窗口标题
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_attendance_detail);
		initIntent();
		initView();
		initData();
	}

	/**
	 * Either extra is null if the caller did not put it; type is dereferenced in initView, so
	 * every caller must supply it.
	 */
	private void initIntent() {
		Intent mIntent = getIntent();
		id = mIntent.getStringExtra("id");
		type = mIntent.getStringExtra("type");
	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		tv_name = (TextView) findViewById(R.id.name);
		tv_time = (TextView) findViewById(R.id.time);
		tv_address = (TextView) findViewById(R.id.address);
		bt_teacher = (Button) findViewById(R.id.teacher);
		bt_parent = (Button) findViewById(R.id.parent);
		ivParent = (ImageView) findViewById(R.id.iv_parent);
		tv_person = (TextView) findViewById(R.id.tv_person);
		rv_person = (RelativeLayout) findViewById(R.id.rv_person);
		llCode = (LinearLayout) findViewById(R.id.ll_code);
		tvCode = (TextView) findViewById(R.id.tv_code);
		llInSchool = (LinearLayout) findViewById(R.id.ll_inschool);
		ivInschoolState = (ImageView) findViewById(R.id.iv_inschoolState);
		codeLine = (View) findViewById(R.id.code_line);
		schoolLine = (View) findViewById(R.id.inschool_line);
		
		// Each type from "1" to "5" sets the title and chooses which rows stay visible; any other
		// value leaves every row visible and keeps the layout's title. For example, "2" hides the
		// code row and the parent button but keeps the in-school row, while "3" keeps the person
		// row and parent button but hides the code and in-school rows.
		if (type.equals("1")) { // 指纹考勤
			title_text.setText("指纹详情");
			rv_person.setVisibility(View.GONE);
			llCode.setVisibility(View.GONE);
			codeLine.setVisibility(View.GONE);
			llInSchool.setVisibility(View.GONE);
			ivInschoolState.setVisibility(View.GONE);
		}else if(type.equals("2")){//巡视考勤
			llCode.setVisibility(View.GONE);
			codeLine.setVisibility(View.GONE);
			title_text.setText("巡视详情");
			tv_person.setText("巡视老师");
			ivParent.setVisibility(View.GONE);
			bt_parent.setVisibility(View.GONE);
		}else if(type.equals("3")){
			llCode.setVisibility(View.GONE);
			title_text.setText("app接送");
			llCode.setVisibility(View.GONE);
			codeLine.setVisibility(View.GONE);
			
			llInSchool.setVisibility(View.GONE);
			ivInschoolState.setVisibility(View.GONE);
			schoolLine.setVisibility(View.GONE);
		}else if(type.equals("4")){//代打卡
			title_text.setText("代打卡");
			tv_person.setText("考情老师");
			ivParent.setVisibility(View.GONE);
			bt_parent.setVisibility(View.GONE);
			llInSchool.setVisibility(View.GONE);
			ivInschoolState.setVisibility(View.GONE);
			llCode.setVisibility(View.GONE);
			codeLine.setVisibility(View.GONE);
			schoolLine.setVisibility(View.GONE);
		}else if(type.equals("5")){
			title_text.setText("委托");
			tv_person.setText("考情老师");
			ivParent.setVisibility(View.GONE);
			bt_parent.setVisibility(View.GONE);
			llInSchool.setVisibility(View.GONE);
			ivInschoolState.setVisibility(View.GONE);
		}

		// These views are registered with onClick, but onClick only acts on the back area, so
		// tapping them has no effect.
		tv_name.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_address.setOnClickListener(this);
		bt_teacher.setOnClickListener(this);
		bt_parent.setOnClickListener(this);
	}

	/**
	 * 初始化值
	 */
	private void initData() {

		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);
		System.out.println("id"+id);
		System.out.println("type"+type);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/attentdetail", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(final JSONObject obj) {
						// optString returns an empty string for a missing key, so a reply without
						// "code" reaches the last branch and shows whatever message came back.
						String code = obj.optString("code");
						String message = obj.optString("msg");
						JSONObject data = obj.optJSONObject("data");
						if (code.equals("0")) {
							if (data != null) {
								String name = data.optString("name");
								String address = data.optString("address");
								String teacherName = data
										.optString("teacherName");
								String createTime = data
										.optString("createTime");
								String parentName = data.optString("parentName");
								String invitateCode = data.optString("code");
								String inSchoolState = data.optString("isinschool");
								
								tv_name.setText(name);
								tv_address.setText(address);
								bt_teacher.setText(teacherName);
								// A record with no parent name hides the parent icon and button,
								// even for types that kept them in initView, such as "3".
								if (!TextUtils.isEmpty(parentName)) {
									bt_parent.setText(parentName);
								} else {
									ivParent.setVisibility(View.GONE);
									bt_parent.setVisibility(View.GONE);
								}
								tvCode.setText(invitateCode);
								tv_time.setText(createTime);
								// Only emptiness is checked: a missing or empty isinschool shows
								// the open icon, and any non-empty value, including "0", shows the
								// close icon.
								if(TextUtils.isEmpty(inSchoolState)){
									ivInschoolState.setImageResource(R.drawable.open_icon);
								}else{
									ivInschoolState.setImageResource(R.drawable.close_icon);
								}
								
							} else {
								ToastUtil.MyToast(AttendanceDetailActivity.this,
										message);
							}
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil
									.MyToast(AttendanceDetailActivity.this, message);
						}

					}

					@Override
					public void onFail() {

					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		}

	}

}
