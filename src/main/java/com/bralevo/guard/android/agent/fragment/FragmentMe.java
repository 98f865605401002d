/*
 * Shows the signed-in organization's management page: avatar, name and phone, plus entries that
 * open the account, agent-info, history, settings and feedback screens. onCreateView only inflates
 * the layout and wires the widgets in initView. The organization detail is fetched by initData,
 * which runs only when the fragment is shown again through onHiddenChanged, or when the agent-info
 * screen returns with a non-empty school ID. initData shows a blocking progress dialog, posts to
 * the detail endpoint and, on the UI thread, fills the widgets, sends the user to login, or shows
 * the server message.
 */
package com.bralevo.guard.android.agent.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.AccountManageActivity;
import com.bralevo.guard.android.agent.activity.AgentAllInfoActivity;
import com.bralevo.guard.android.agent.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.agent.activity.HistoryActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.activity.SysSettingActivity;
import com.bralevo.guard.android.agent.activity.UserFeedbackActivity;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

public class FragmentMe extends Fragment implements View.OnClickListener {
	private RelativeLayout choose_agent;
	private TextView agent_name,title_text;
	private String agentName;
	/**
	 * Request code for the agent picker. The agent-info screen uses the literal code 1, and
	 * onActivityResult tells the two apart by these values.
	 */
	private static final int REQUESTCODE_CHOOSEAGENT = 0; // 切换代理商
	private LinearLayout account_manage, agent_info, history,sys_setting,user_feedback;
	/**
	 * Captured in onCreateView. It is used as the context for the dialog, the intents and
	 * runOnUiThread, so it is null until the view has been created.
	 */
	private FragmentActivity activity;

    private CircleImageView cv_avatar;
    private TextView tv_name,tv_phone;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_me, container, false);
		activity = getActivity();
		initView(view);
		return view;
	}
	
	/**
	 * Runs only when show/hide toggles this fragment, not when it is first added. The label keeps
	 * its current text if the application-wide agent name is empty.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if(!hidden){
			if(!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())){
				agent_name.setText(MyApplication.getInstance().getAgentName());
			}
			initData();
		}
	}

	/**
	 * Each call builds a new dialog and sends a new request with no parameters. Every branch of
	 * the callback dismisses the dialog, because it cannot be cancelled by the user.
	 */
	private void initData() {
		final Dialog progressDialog = new Dialog(activity, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		HttpUtil.startHttp(activity, HttpUtil.URL + "/organization/detail", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				// optString returns "" for a missing field, so a reply without a code is neither
				// "0" nor "-999" and ends in the toast branch with whatever msg holds.
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				
				// The values are copied into finals first so that the Runnable can read them. All
				// widget changes happen inside this Runnable on the UI thread.
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							String classCount = data.optString("classCount");
							String studentCount = data.optString("studentCount");
							String teacherCount = data.optString("teacherCount");
							JSONObject organization = data.optJSONObject("organization");
							String address = organization.optString("address");  	
							String avatar = organization.optString("avatar");
							// The server's avatar value is appended to HttpUtil.HeadUrl to form
							// the full image address that ImageLoader loads into the round view.
							ImageLoader.getInstance().displayImage(HttpUtil.HeadUrl + avatar, cv_avatar);
							String createTime = organization.optString("createTime");
							String id = organization.optString("id");	
							String introduction = organization.optString("introduction");
							String name = organization.optString("name");
							tv_name.setText(name);
							String phone = organization.optString("phone");
							tv_phone.setText(phone);
							String userId = organization.optString("userId");
						} else if(code.equals("-999")) {
							progressDialog.dismiss();
							toLogin();
						}else{
							progressDialog.dismiss();
							ToastUtil.MyToast(activity, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
				progressDialog.dismiss();
			}
		});
	}

	/**
	 * Must run before initData or onHiddenChanged, since both write to the fields assigned here.
	 */
	public void initView(View view) {
		choose_agent = (RelativeLayout) view.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);
		agent_name = (TextView) view.findViewById(R.id.agent_name);
		title_text = (TextView) view.findViewById(R.id.title_textView);
		title_text.setText("管理中心");
		account_manage = (LinearLayout) view
				.findViewById(R.id.account_manage);
		agent_info = (LinearLayout) view
				.findViewById(R.id.agent_info);
		history = (LinearLayout) view.findViewById(R.id.history);
		sys_setting = (LinearLayout) view.findViewById(R.id.sys_setting);
		user_feedback = (LinearLayout) view.findViewById(R.id.user_feedback);
		cv_avatar = (CircleImageView) view.findViewById(R.id.avatar);
		tv_name = (TextView) view.findViewById(R.id.name);
		tv_phone = (TextView) view.findViewById(R.id.phone);
		account_manage.setOnClickListener(this);
		agent_info.setOnClickListener(this);
		history.setOnClickListener(this);
		sys_setting.setOnClickListener(this);
		user_feedback.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Started for a result with code 1 so that returning from the agent-info screen can reload
		// the detail.
		case R.id.agent_info:
			Intent intent_agentinfo = new Intent(activity,
					AgentAllInfoActivity.class);
			startActivityForResult(intent_agentinfo, 1);
			break;
		case R.id.sys_setting:
			Intent intent_sys_setting = new Intent(activity,
					SysSettingActivity.class);
			startActivity(intent_sys_setting);
			break;
		case R.id.account_manage:
			Intent intent_account_manage = new Intent(activity,
					AccountManageActivity.class);
			startActivity(intent_account_manage);
			break;
		case R.id.history:
			Intent intent_history = new Intent(activity,
					HistoryActivity.class);
			startActivity(intent_history);
			break;
		case R.id.user_feedback:
			Intent intent_user_feedback = new Intent(activity,
					UserFeedbackActivity.class);
			startActivity(intent_user_feedback);
			break;
		case R.id.choose_agent:
			Intent chooseAgent = new Intent(activity,
					DialogChooseAgentActivity.class);
			// The result comes back to this fragment's onActivityResult.
			startActivityForResult(chooseAgent, REQUESTCODE_CHOOSEAGENT);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case REQUESTCODE_CHOOSEAGENT:
			if (data != null) {
				agentName = data.getStringExtra("agentName");
				agent_name.setText(agentName);
			}

			break;
		case 1:
			if(!MyApplication.getInstance().getSchoolID().isEmpty())
				initData();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Closes any dialog held by DialogUtil, shows a "please log in" toast and opens LoginActivity.
	 * It does not finish the current screen.
	 */
	public void toLogin() {
		DialogUtil.dismissDialog();
		ToastUtil.MyToast(getActivity(), "请登录");
		Intent login = new Intent(getActivity(), LoginActivity.class);
		startActivity(login);
	}

}
