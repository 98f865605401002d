/*
 * Shows one student's attendance history of type "2" as a list, using the studentID passed in the
 * fragment arguments. onCreateView runs initView, which reads that ID and wires row clicks, before
 * initData, which sends the ID in its request. initData shows a non-cancelable progress dialog and
 * asks the server for up to 999 records in one page. On the UI thread it turns each JSON record
 * into a map row for the adapter. Tapping a row opens the detail screen with that record's id and
 * type "2".
 */
package com.bralevo.guard.android.agent.fragment;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.AttendanceDetailActivity;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.adapter.HistoryAttendanceAdapter;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class FragmentHistory4 extends Fragment implements View.OnClickListener {

	private HistoryAttendanceAdapter adapter;
	private FragmentActivity activity;
	/**
	 * Rows for the adapter, rebuilt from scratch by every initData call; keys are the ones the
	 * adapter reads (attentTime, attentAddress and so on), not the server's field names.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Holds the row being built in the parse loop; each iteration assigns a new map, so rows
	 * already added to lstImageItem are not shared.
	 */
	private HashMap<String, Object> map;
	private XListView mListView;
	private String studentID;
	/**
	 * Never changed here, so every request asks for page 1.
	 */
	private int pageNo = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_attendance, container,
				false);
		activity = getActivity();
		initView(view);
		initData();
		return view;

	}

	private void initView(View v) {

		// The arguments must carry studentID, or get returns null and toString throws. It has to
		// be read here, before initData builds its request.
		studentID = getArguments().get("studentID").toString();
		mListView = (XListView) v.findViewById(R.id.attendance_listview_history);

		// Pull-to-refresh and load-more are both off, so the single initData call made when the
		// view is created is the only load.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(activity,
						AttendanceDetailActivity.class);
				// Row positions run one ahead of lstImageItem indices: position 1 is entry 0,
				// position 2 is entry 1.
				intent.putExtra("id", lstImageItem.get(position - 1).get("id")
						.toString());
				intent.putExtra("type", "2");
				startActivity(intent);
			}
		});

	}

	private void initData() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(activity, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("studentID", studentID);
		params.put("type", "2");
		params.put("pageNo", pageNo);
		// A page size of 999 fetches the whole history in one request, which fits paging staying
		// off.
		params.put("pageSize", "999");
		HttpUtil.startHttp(activity, HttpUtil.URL + "/organization/attentByStudent", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						// The parsed fields are final so the Runnable can capture them, and all
						// widget changes happen on the UI thread.
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Code "0" means success, "-999" sends the user to log in, and any
								// other code shows the server's msg. Each branch, and onFail,
								// dismisses the dialog so it does not stay on screen.
								if (code.equals("0")) {
									progressDialog.dismiss();
									if (data != null) {
										// 更新UI
										if (data.length() < 10) {
											// With fewer than 10 records load-more is turned off
											// again; with 10 or more it keeps the disabled state
											// initView set.
											mListView.setPullLoadEnable(false);
										}
										for (int i = 0; i < data.length(); i++) {
											// Missing fields become empty strings through
											// optString. createTime and address are stored under
											// attentTime and attentAddress, and every row also
											// carries the studentID.
											map = new HashMap<String, Object>();
											JSONObject item = data
													.optJSONObject(i);
											String createTime = item
													.optString("createTime");
											String id = item.optString("id");
											String address = item
													.optString("address");
											String name = item
													.optString("name");
											String type = item.optString("type");
											String teacherName = item
													.optString("teacherName");
											String avatar = item
													.optString("avatar");
											map.put("avatar", avatar);
											map.put("teacherName", teacherName);
											map.put("attentTime", createTime);
											map.put("id", id);
											map.put("attentAddress", address);
											map.put("name", name);
											map.put("type", type);
											map.put("studentID", studentID);
											lstImageItem.add(map);

										}
										// A new adapter wraps the rebuilt list on each successful
										// load.
										adapter = new HistoryAttendanceAdapter(
												activity, lstImageItem);
										mListView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
									}

								} else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								} else {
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

	@Override
	public void onClick(View v) {

	}

	/**
	 * Dismisses the shared dialog from DialogUtil, shows a login prompt and starts the login
	 * screen; the host activity is not finished.
	 */
	public void toLogin() {
		DialogUtil.dismissDialog();
		ToastUtil.MyToast(getActivity(), "请登录");
		Intent login = new Intent(getActivity(), LoginActivity.class);
		startActivity(login);
	}
}
