/*
 * Shows the details of one class check. initData sends the "patrolId" extra to patrolDetail and
 * fills the header with the teacher, time and expected and present counts. It derives the absent
 * count from those two counts and lists the students through CheckClassDetailAdapter. The agent
 * name comes from MyApplication, not from the response. Tapping a student opens
 * AttendanceDetailActivity with that row's workAttentID as "id" and "type" set to "2".
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.CheckClassDetailAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/** 
 * 查看查课信息
 */
public class CheckClassDetailActivity extends UIFragmentActivity implements View.OnClickListener {
	/**
	 * Typed as the activity itself; it serves as the Context for the adapter and for the Intent in
	 * the item listener.
	 */
	private CheckClassDetailActivity mContext;
	private TextView tv_studentCount;
	private TextView tv_attentCount;
	private TextView tv_absence;
	private TextView tv_time;
	private TextView teacher_name;
	private ListView lst;
	private HashMap<String, Object> map;
	/**
	 * Built fresh in initData and handed to the adapter in the same order, so a ListView position
	 * indexes straight into it.
	 */
	private ArrayList<HashMap<String, Object>> lists;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_class_detail);
		AppManager.getAppManager().addActivity(this);
		mContext =this;
		initView();
		initData();
	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		teacher_name = (TextView) findViewById(R.id.teacher_name);
		tv_studentCount = (TextView) findViewById(R.id.shouldnum);
		tv_attentCount = (TextView) findViewById(R.id.realnum);
		tv_absence = (TextView) findViewById(R.id.absence);
		tv_time= (TextView) findViewById(R.id.time);
		TextView tv_agent = (TextView) findViewById(R.id.agent);
		tv_agent.setText(MyApplication.getInstance().getAgentName().toString());
		
		lst = (ListView) findViewById(R.id.check_class_detail_lst);
		lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The row map stores workAttentID as a string, so toString passes the value
				// through as received.
				Object workAttentID = lists.get(position).get("workAttentID");
				Intent intent = new Intent(mContext,AttendanceDetailActivity.class);
				intent.putExtra("id", workAttentID.toString());
				intent.putExtra("type", "2");
				startActivity(intent);
			}
			
		});
	}

	private void initData() {
		String patrolId = getIntent().getStringExtra("patrolId");
		System.out.println("initData"+patrolId);
		lists = new ArrayList<HashMap<String,Object>>();
		
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("patrolID", patrolId);
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/patrolDetail", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						// "data" holds the counts, the creation time, the teacher name and the
						// "studentlist" array that the success branch reads.
						final JSONObject data = obj.optJSONObject("data");
						
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									JSONArray studentlist = data.optJSONArray("studentlist");
									
									String shouldnum = data.optString("shouldnum");
									String createTime = data.optString("createTime");
									tv_time.setText(createTime);
									
									String realnum = data.optString("realnum");
									String teacherName = data.optString("teacher_name");
									teacher_name.setText(teacherName);
									tv_studentCount.setText(shouldnum);
									tv_attentCount.setText(realnum);
									// The absent count is expected minus present. For example,
									// shouldnum "30" and realnum "27" give 3, shown as "3".
									// Integer.parseInt throws NumberFormatException unless both
									// strings are plain integers.
									int s = Integer.parseInt(shouldnum) - Integer.parseInt(realnum);
									tv_absence.setText(s+"");
									// One map per student, keyed by the same names the adapter and
									// the click listener read back.
									for (int i = 0; i < studentlist.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject infoObj = studentlist.optJSONObject(i);
										String phone = infoObj.optString("phone");
										String workAttentID = infoObj.optString("workAttentID");
										String student_id = infoObj.optString("id");
										String avatar = infoObj.optString("avatar");
										String name = infoObj.optString("name");
										// isinschool is kept as the raw string from the response;
										// any reading of it happens outside this activity.
										String isinschool = infoObj.optString("isinschool");
										map.put("id", student_id);
										map.put("avatar", avatar);
										map.put("name", name);
										map.put("isinschool", isinschool);
										map.put("phone", phone);
										map.put("workAttentID", workAttentID);
										lists.add(map);
									}
									// The adapter is created after the loop, so it sees the
									// complete list.
									CheckClassDetailAdapter adapter = new CheckClassDetailAdapter(mContext, lists);
									lst.setAdapter(adapter);
									adapter.notifyDataSetChanged();
								}else if (code.equals("-999")) {
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(CheckClassDetailActivity.this,
											message);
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			this.finish();
			break;
		
		}

	}

}
