/*
 * Shows a class's current commuting teacher above a grid of the school's teachers, and reassigns
 * the class to the teacher the user taps. initData loads the school's teachers from myTeacher into
 * lstImageItem. It puts the row whose id equals the "headmasterID" extra into the header, drops
 * that row, and binds the list to the grid through ChangeHeadTeacherAdapter. A tap reads that
 * row's "id" and calls changeScheduled, which posts key "scheduled" for the "classID" extra to
 * updateClass and closes the screen on code 0. Both requests show a non-cancelable loading dialog
 * that every callback path dismisses.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.ChangeHeadTeacherAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通勤老师更换界面
 *
 */
public class ChangescheduledActivity extends UIFragmentActivity implements View.OnClickListener {

	private TextView title_text;
	private Context mContext;

	/**
	 * The adapter is built over this same list, so a grid position indexes directly into it. Each
	 * row is a map with the keys head, name, phone, class and id.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Scratch field: a fresh HashMap is assigned for every teacher, so rows never share a map.
	 */
	private HashMap<String, Object> map;
	private ChangeHeadTeacherAdapter mAdapter;
	private GridView gv_teacher;
	/**
	 * Never changed from 1; with a page size of "999", one request is meant to return the whole
	 * list.
	 */
	private int pageNo = 1;
	private TextView headteacher_name;
	private CircleImageView headteacher_avatar;
	/**
	 * Read from the "headmasterID" extra and compared with each teacher's id to find the current
	 * one.
	 */
	private String scheduledID;
	private String classID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);

		setContentView(R.layout.activity_change_headteacher);
		mContext = this;
		initView();
		initData();
	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);

		scheduledID = getIntent().getStringExtra("headmasterID");
		classID = getIntent().getStringExtra("classID");

		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("通勤老师更换");
		TextView now_teacher = (TextView) findViewById(R.id.now_teacher);
		now_teacher.setText("现任通勤老师");
		headteacher_avatar = (CircleImageView) findViewById(R.id.headTeacher_touxiang);
		headteacher_name = (TextView) findViewById(R.id.headTeacher_name);

		gv_teacher = (GridView) findViewById(R.id.gv_teacher);
		gv_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long itemId) {
				// The id was stored as the string from optString, so toString hands it on
				// unchanged.
				Object id = lstImageItem.get(position).get("id");
				changeScheduled(id.toString());
			}

		});
	}

	private void changeScheduled(String id) {
		// Setting the dialog as non-cancelable keeps the user from backing out mid-request; the
		// callbacks close it.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("classID", classID);
		params.put("key", "scheduled");
		params.put("value", id);
		// Only the "scheduled" field of the class is changed: "key" names the field and "value" is
		// the chosen teacher id.
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/updateClass", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// On success, the server's message is shown as a toast before the
								// screen closes.
								if (code.equals("0")) {
									progressDialog.dismiss();
									ToastUtil.MyToast(ChangescheduledActivity.this, message);
									finish();
								}else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(ChangescheduledActivity.this, message);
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
	 * Builds the list from scratch and fills the header and grid on the UI thread once the
	 * response arrives.
	 */
	private void initData() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();

		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		params.put("pageSize", "999");
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/myTeacher", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();

									for (int i = 0; i < data.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject infoObj = data.optJSONObject(i);
										String id = infoObj.optString("id");
										String head = infoObj.optString("avatar");
										String name = infoObj.optString("name");
										String phone = infoObj.optString("phone");
										String className = infoObj.optString("className");
										map.put("head", head);
										map.put("name", name);
										map.put("phone", phone);
										map.put("class", className);
										map.put("id", id);
										lstImageItem.add(map);
										
										// the current teacher is shown on top and left out of the grid
										if(id.equals(scheduledID)){
											// The avatar field is joined to HttpUtil.HeadUrl to
											// form the image address, and ImageLoader loads it
											// into the header.
											ImageLoader.getInstance().displayImage(HttpUtil.HeadUrl+head, headteacher_avatar);
											headteacher_name.setText(name);
											lstImageItem.remove(i);
										}
									}
									// A new adapter is created for each load, bound to the list
									// just built.
									mAdapter = new ChangeHeadTeacherAdapter(mContext, lstImageItem);
									gv_teacher.setAdapter(mAdapter);
									mAdapter.notifyDataSetChanged();
								}else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(ChangescheduledActivity.this, message);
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

	public void back(View v) {
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			this.finish();
			break;
		}

	}

	/**
	 * Posts a name change for the "studentId" extra to updateStudent and closes the screen on code
	 * 0, using the same code handling as the other requests.
	 */
	private void submit(String name) {
		String studentID = getIntent().getStringExtra("studentId");
		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		params.put("key", "name");
		params.put("value", name);
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/updateStudent", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									finish();
								}else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(ChangescheduledActivity.this,
											message);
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
