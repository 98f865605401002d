/*
 * Settings screen that shows the current school name and opens the class, student, teacher and
 * school management screens. onClick dispatches on the view id, and onActivityResult handles two
 * of the result codes. The chooser's result sets the label directly. A return from school
 * management calls getAgent, which reloads the school list from the server. getAgent picks a
 * school and stores its id and name in MyApplication; onHiddenChanged shows that stored name
 * again.
 */
package com.bralevo.guard.android.agent.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.AgentManageActivity;
import com.bralevo.guard.android.agent.activity.ClassManageActivity;
import com.bralevo.guard.android.agent.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.activity.StudentManageActivity;
import com.bralevo.guard.android.agent.activity.TeacherManageActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的
 * 
 */
public class FragmentScenery extends Base2Fragment implements View.OnClickListener {
	LayoutInflater inflater;
	private RelativeLayout choose_agent;
	private TextView agent_name;
	/**
	 * Request code for the school chooser. The class and school management screens use 1 and 2 as
	 * literals, and onActivityResult handles only 0 and 2.
	 */
	private final static int REQUESTCODE_CHOOSEAGENT = 0;
	private String myID;
	private String myName;
	private String agentName;
	private FragmentActivity activity;
	public List<Fragment> fragments;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_setting, container, false);
		// Captured before initView, so click handlers and callbacks have the activity.
		activity = getActivity();
		initView(view);
		return view;
	}

	/**
	 * Picks the school whose id matches the stored school id, or the first item if none matches.
	 * If several match, the last match wins. For example, with [{5,A},{9,B}] and stored 9, the
	 * result is 9/B; with stored 7, it is 5/A.
	 */
	private void getAgent() {
		RequestParams params = new RequestParams();
		HttpUtil.startHttp(activity, HttpUtil.URL + "/organization/mySchool", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				// Label, toast and application updates are posted to the UI thread.
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							if ((data != null) && (data.length() > 0)) {
								for (int i = 0; i < data.length(); i++) {
									JSONObject item = data.optJSONObject(i);
									String ID = item.optString("id");
									String schoolname = item.optString("name");
									if (i == 0) {
										myID = ID;
										myName = schoolname;
									}
									if (ID.equals(MyApplication.getInstance().getSchoolID())) {// 已有的ID
										myID = ID;
										myName = schoolname;
									}
								}
								agent_name.setText(myName);
								MyApplication.getInstance().setAgentName(myName);
								MyApplication.getInstance().setSchoolID(myID);
							} else {// data为空
								MyApplication.getInstance().setAgentName("");
								agent_name.setText("请选择机构");
								MyApplication.getInstance().setSchoolID("");
							}
						} else if (code.equals("-999")) {
							toLogin();

						} else {
							ToastUtil.MyToast(activity, message);
							DialogUtil.dismissDialog();
						}
					}
				});

			}

			@Override
			public void onFail() {
				DialogUtil.dismissDialog();
			}
		});
	}

	public void initView(View view) {
		TextView tv = (TextView) view.findViewById(R.id.title_textView);
		tv.setText("设置");
		// 选择机构
		choose_agent = (RelativeLayout) view.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);
		// 机构名称
		agent_name = (TextView) view.findViewById(R.id.agent_name);

		// 班级管理、学生管理、老师管理、机构管理
		LinearLayout class_manage = (LinearLayout) view.findViewById(R.id.class_manage);
		LinearLayout teacher_manage = (LinearLayout) view.findViewById(R.id.teacher_manage);
		LinearLayout agent_manage = (LinearLayout) view.findViewById(R.id.agent_manage);
		LinearLayout student_manage = (LinearLayout) view.findViewById(R.id.student_manage);
		// 监听事件
		class_manage.setOnClickListener(this);
		teacher_manage.setOnClickListener(this);
		agent_manage.setOnClickListener(this);
		student_manage.setOnClickListener(this);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			// An empty stored name leaves the current label text unchanged.
			if (!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())) {
				agent_name.setText(MyApplication.getInstance().getAgentName());
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.student_manage:
			Intent student_manage = new Intent(activity, StudentManageActivity.class);
			startActivity(student_manage);
			break;
		case R.id.teacher_manage:// 老师管理
			Intent teacher_manage = new Intent(activity, TeacherManageActivity.class);
			startActivity(teacher_manage);
			break;
		case R.id.class_manage:
			Intent intent = new Intent(activity, ClassManageActivity.class);
			// Request code 1 has no case in onActivityResult, so returning from class management
			// changes nothing here.
			startActivityForResult(intent, 1);
			break;
		case R.id.agent_manage:// 机构管理
			Intent agent_manage = new Intent(activity, AgentManageActivity.class);
			startActivityForResult(agent_manage, 2);
			break;
		case R.id.choose_agent:
			Intent chooseAgent = new Intent(activity, DialogChooseAgentActivity.class);
			startActivityForResult(chooseAgent, REQUESTCODE_CHOOSEAGENT);
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_CHOOSEAGENT:
			// data is null when the chooser closes without a result; resultCode is not checked.
			if (data != null) {
				// The chosen name is shown but not saved to MyApplication here, so onHiddenChanged
				// later shows the stored name instead.
				agentName = data.getStringExtra("agentName");
				agent_name.setText(agentName);
			}
			break;
		case 2:// 机构管理
			Log.d("FragmentScenery", "-------------onActivityResult  code=1");
			// Reloads the school list so the label and the stored id match the server after the
			// management screen returns.
			getAgent();
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 请登录
	 */
	public void toLogin() {
		DialogUtil.dismissDialog();
		ToastUtil.MyToast(getActivity(), "请登录");
		Intent login = new Intent(getActivity(), LoginActivity.class);
		startActivity(login);
	}

}
