/*
 * Shows one branch school chosen on another screen, identified by the agentID and agentName
 * extras. The name extra fills the title and name label right away. initData then fetches the
 * school list from organization/mySchool, searches it for the matching id, and overwrites the
 * name, phone, class count and avatar from that row. Code 0 shows the data, -999 goes to login,
 * and any other code toasts msg.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 分支机构信息：AgentManageActivity 点开的一所学校（extras agentID、agentName），
 * 从 organization/mySchool 中取这所学校的一行显示
 */
public class AgentInfoActivity extends UIFragmentActivity implements View.OnClickListener {

	private TextView title_text;
	private CircleImageView avatar;
	private TextView tv_name, tv_phone, tv_classcount;
	private String agentID;
	private String agentName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_school_info);

		agentID = getIntent().getStringExtra("agentID");
		agentName = getIntent().getStringExtra("agentName");

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText(agentName);
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		avatar = (CircleImageView) findViewById(R.id.avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_classcount = (TextView) findViewById(R.id.tv_classcount);
		tv_name.setText(agentName);

		initData();
	}

	private void initData() {
		DialogUtil.showProgressDialog(this);
		RequestParams params = new RequestParams();
		// Page 1 with a page size of 999 fetches the list in one page, so the id search below sees
		// up to 999 rows.
		params.put("pageNo", 1);
		params.put("pageSize", "999");
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/mySchool", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					public void run() {
						DialogUtil.dismissDialog();
						if (code.equals("0")) {
							JSONObject school = null;
							// The null check in the loop condition means a reply without a data
							// array leaves school null and ends in the not-found toast.
							for (int i = 0; data != null && i < data.length(); i++) {
								JSONObject item = data.optJSONObject(i);
								// Ids are compared as strings; a null agentID matches no row,
								// because String.equals(null) is false.
								if (item.optString("id").equals(agentID)) {
									school = item;
									break;
								}
							}
							if (school == null) {
								ToastUtil.MyToast(AgentInfoActivity.this, "该机构不存在");
								return;
							}
							tv_name.setText(school.optString("name"));
							tv_phone.setText(school.optString("phone"));
							tv_classcount.setText(school.optString("classCount"));
							String avatarUrl = school.optString("avatar");
							// The avatar loads only when the row has a path, which is appended to
							// HttpUtil.HeadUrl; otherwise the avatar view is left unchanged.
							if (!TextUtils.isEmpty(avatarUrl)) {
								ImageLoader.getInstance().displayImage(HttpUtil.HeadUrl + avatarUrl, avatar);
							}
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(AgentInfoActivity.this, message);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
}
