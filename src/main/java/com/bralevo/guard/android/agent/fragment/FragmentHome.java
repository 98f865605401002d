/*
 * Builds the home attendance screen for the school currently held in MyApplication. getAgent
 * fetches the user's schools, picks the stored one or else the first, and saves its ID and name
 * back to MyApplication. It then calls initData, which loads the overall attendance counts and a
 * grid of classes for that ID. The first initData call also calls dingwei once with the app's
 * stored coordinates; if the server reports a nearby school other than the current one, a switch
 * dialog is started for a result. getAgent reruns when the fragment is shown again or after an
 * activity result with data, and an "updateClass" broadcast reruns initData.
 */
package com.bralevo.guard.android.agent.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.activity.AddClassActivity;
import com.bralevo.guard.android.agent.activity.AttendanceActivity;
import com.bralevo.guard.android.agent.activity.CheckClassDetailActivity;
import com.bralevo.guard.android.agent.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.agent.activity.DialogSwithAgent;
import com.bralevo.guard.android.agent.activity.LoginActivity;
import com.bralevo.guard.android.agent.activity.SearchActivity;
import com.bralevo.guard.android.agent.adapter.HomeGridAdapter;
import com.bralevo.guard.android.agent.ui.GridViewEmptyViewHelper;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.bralevo.guard.android.agent.widget.ExpandGridView;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * fragment 首页
 */
public class FragmentHome extends Fragment implements View.OnClickListener {
	private FragmentActivity activity;
	/**
	 * Grid rows keyed by the names that HomeGridAdapter and ItemClickListener read.
	 */
	private ArrayList<HashMap<String, Object>> list;
	private HashMap<String, Object> map;
	private TextView tv_absence, title_text, agent_name;
	private TextView tv_allCount, tv_allAttentCount;
	private ExpandGridView gridview;
	private View view;
	private Button title_right_search_btn;
	int colnum = 1;
	/**
	 * myID and myName hold the school chosen by the latest getAgent response.
	 */
	private String agentName, myID, myName;
	private RelativeLayout choose_agent;
	/**
	 * Request code for the school chooser; onActivityResult treats it the same as the 110 used by
	 * dingwei.
	 */
	private static final int REQUESTCODE_CHOOSEAGENT = 0;
	private LocationClient mLocationClient;
	private MyApplication app;
	/**
	 * Stays true until the first initData call, so the nearby-school check runs once per fragment
	 * instance.
	 */
	private Boolean first = true;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.fragment_home, container, false);
		activity = getActivity();
		app = MyApplication.getInstance();
		initView();
		// No data load starts here directly: initData only runs after getAgent has settled the
		// school ID that initData sends.
		getAgent();
		return view;
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// Refreshes the school and its data each time the fragment becomes visible again after
		// being hidden.
		if (!hidden) {
			getAgent();
		}
		super.onHiddenChanged(hidden);
	}

	private void getAgent() {
		// Sent with no parameters; the server decides which schools belong to the user.
		RequestParams params = new RequestParams();
		HttpUtil.startHttp(activity, HttpUtil.URL + "/organization/mySchool", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									if (data != null && data.length() > 0) {
										for (int i = 0; i < data.length(); i++) {
											JSONObject item = data
													.optJSONObject(i);
											String id = item.optString("id");
											String name = item.optString("name");
											// The first entry is the default, and a later entry
											// whose id equals the stored school ID overrides it.
											// For example, ids ["5","8"] with stored "8" picks
											// "8"; with stored "9" it falls back to "5".
											if(i==0){
												myID = id;
												myName = name;
											}
											if(id.equals(MyApplication.getInstance().getSchoolID())){
												myID = id;
												myName = name;
											}
										}
										agent_name.setText(myName);
										MyApplication.getInstance().setAgentName(myName);
										// Stored before initData runs, because initData reads the
										// school ID from MyApplication for its request.
										MyApplication.getInstance().setSchoolID(myID);
										initData();
									}else{
										MyApplication.getInstance().setAgentName("");
										agent_name.setText("请选择机构");
										MyApplication.getInstance().setSchoolID("");
									}

								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(activity, message);
									// Only the shared DialogUtil dialog is dismissed here;
									// getAgent shows no progress dialog of its own.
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

	private void initData() {
		// A fresh list on every call keeps repeated loads, such as the one the updateClass
		// broadcast triggers, from appending duplicate class rows.
		list = new ArrayList<HashMap<String, Object>>();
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
		params.put("pageNo", "1");
		params.put("pageSize", "999");
		// The school ID comes from MyApplication, so getAgent must have stored it first; an empty
		// ID is sent as it is.
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		HttpUtil.startHttp(activity, HttpUtil.URL + "/organization/main", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Code "0" fills the counts and grid, "-999" goes to login, and
								// any other code shows msg. Every path, and onFail, closes the
								// progress dialog.
								if (code.equals("0")) {
									progressDialog.dismiss();

									if (data != null) {
										JSONArray classLst = data
												.optJSONArray("class");

										// 出勤数量
										String allAttentCount = data
												.optString("allAttentCount");
										tv_allAttentCount
												.setText(allAttentCount);
										// The counts are shown as the raw strings the server
										// sends, and optString gives "" for a missing key.
										String allCount = data
												.optString("allCount");
										tv_allCount.setText(allCount);
										// 缺勤数量
										String noAttentCount = data
												.optString("noAttentCount");
										tv_absence.setText(noAttentCount);
										// Each class object becomes one grid row; studentcount
										// keeps the server's lowercase key, which
										// ItemClickListener reads back.
										for (int i = 0; i < classLst.length(); i++) {
											map = new HashMap<String, Object>();
											JSONObject item = classLst
													.optJSONObject(i);
											String id = item.optString("id");
											String attentCount = item
													.optString("attentCount");
											String name = item
													.optString("name");
											String studentcount = item
													.optString("studentcount");
											map.put("attentCount", attentCount);
											map.put("studentcount", studentcount);
											map.put("name", name);
											map.put("id", id);
											list.add(map);
										}
										HomeGridAdapter adapter = new HomeGridAdapter(
												list, activity);
										gridview.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										// The click listener is attached again on each successful
										// load, together with the new adapter.
										gridview
												.setOnItemClickListener(new ItemClickListener());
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

		// This runs right after the first main request is sent, not after it returns, so the
		// nearby lookup uses the coordinates held in MyApplication at that moment.
		if(first){
			first = false;
			dingwei(app.Longitude, app.Latitude);
		}
		
	}

	private void dingwei(Double longitude,Double latitude) {
		RequestParams params = new RequestParams();
		// Longitude is sent as x and latitude as y.
		params.put("x", longitude);
		params.put("y", latitude);
		HttpUtil.startHttp(activity, HttpUtil.URL + "/organization/nearBy", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final JSONObject data = obj.optJSONObject("data");
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									if(data!=null ){
										String id = data.optString("id");
										// A nearby school equal to the current one needs no
										// prompt. Otherwise its id and name go to the switch
										// dialog, whose result arrives in onActivityResult with
										// request code 110.
										if(!id.equals(app.getSchoolID())){
											String name = data.optString("name");
											Intent diaog = new Intent(activity, DialogSwithAgent.class);
											diaog.putExtra("id", id);
											diaog.putExtra("name", name);
											startActivityForResult(diaog,110);
										}
									}
								}
							}
						});

					}

					// Failures are ignored, and because first is already false the nearby check is
					// not tried again for this fragment.
					@Override
					public void onFail() {
					}
				});

	}
	

	public void initView() {
		// 初始化标题栏
		title_text = (TextView) view.findViewById(R.id.title_textView);
		title_right_search_btn = (Button) view
				.findViewById(R.id.title_bar_btn_search);
		title_right_search_btn.setOnClickListener(this);
		title_text.setText("考勤");
		title_right_search_btn.setVisibility(View.VISIBLE);

		// 切换机构
		agent_name = (TextView) view.findViewById(R.id.agent_name);
		// Shows the last stored school name at once, so the label is not blank while getAgent is
		// in flight.
		if (!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())) {
			agent_name.setText(MyApplication.getInstance().getAgentName());
		}

		choose_agent = (RelativeLayout) view.findViewById(R.id.choose_agent);
		choose_agent.setOnClickListener(this);

		gridview = (ExpandGridView) view.findViewById(R.id.class_gv);
		gridview.setFocusable(false);

		// Shown when the grid has no rows; tapping its message opens AddClassActivity with addType
		// set to true.
		GridViewEmptyViewHelper gridViewEmptyViewHelper = new GridViewEmptyViewHelper(
				gridview);
		gridViewEmptyViewHelper.tvMsg.setText(Html
				.fromHtml("您还没有班级，快去<font color='red'>添加</font>吧"));
		gridViewEmptyViewHelper.tvMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(getActivity(), AddClassActivity.class);
				mIntent.putExtra("addType", true);
				startActivity(mIntent);
			}
		});

		ScrollView sv = (ScrollView) view.findViewById(R.id.sv);
		sv.setFillViewport(true);
		sv.scrollTo(0, 0);

		tv_absence = (TextView) view.findViewById(R.id.absence);
		tv_absence.setOnClickListener(this);

		tv_allAttentCount = (TextView) view.findViewById(R.id.allAttentCount);
		tv_allCount = (TextView) view.findViewById(R.id.allCount);

	}

	class ItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {

			// The class is read from the grid's rows, because a reload replaces list even when it fails.
			HashMap<?, ?> item = (HashMap<?, ?>) parent.getItemAtPosition(position);
			// The switch has only a default branch, so every position opens AttendanceActivity
			// with that row's class name, ID, attended count and student count.
			switch (position) {

			default:
				Intent intent = new Intent();
				intent.setClass(activity, AttendanceActivity.class);
				intent.putExtra("ClassName",
						item.get("name").toString());
				intent.putExtra("classID", item.get("id")
						.toString());
				intent.putExtra("attentCount",
						item.get("attentCount").toString());
				intent.putExtra("studentCount",
						item.get("studentcount").toString());
				startActivity(intent);
				break;
			}

		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The receiver is registered in onCreate and removed in onDestroy, so it lives as long as
		// the fragment instance, across any recreation of its view.
		registerUpdateClassReceiver();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unRegisterUpdateClassReceiver();
	}

	public BroadcastReceiver updateClassReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An updateClass broadcast reloads counts and grid for the stored school without
			// fetching the school list again.
			if (intent.getAction().equals("updateClass")) {
				initData();
			}
		}
	};

	public void registerUpdateClassReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("updateClass");
		getActivity().registerReceiver(updateClassReceiver, intentFilter);

	}

	public void unRegisterUpdateClassReceiver() {
		getActivity().unregisterReceiver(updateClassReceiver);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.title_bar_btn_search:
			Intent intent = new Intent(activity, SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.choose_agent:
			Intent chooseAgent = new Intent(activity,
					DialogChooseAgentActivity.class);
			startActivityForResult(chooseAgent, REQUESTCODE_CHOOSEAGENT);

			break;

		case R.id.absence:
			Intent checkClassDetail = new Intent(activity,
					CheckClassDetailActivity.class);
			startActivity(checkClassDetail);

			break;
		default:
			break;
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result carrying data is handled, whatever the request code. A result with no data
		// leaves everything as it was.
		if (data != null) {
			agentName = data.getStringExtra("agentName");
			// The chosen name is shown at once. When the stored school ID is not empty, getAgent
			// then picks again by that ID and overwrites the label with that school's name; when
			// it is empty, only the label changes.
			agent_name.setText(agentName);
			if (!MyApplication.getInstance().getSchoolID().isEmpty()) {
				getAgent();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Dismisses the shared dialog, shows a login prompt and starts the login screen without
	 * finishing the host activity.
	 */
	public void toLogin() {
		DialogUtil.dismissDialog();
		ToastUtil.MyToast(getActivity(), "请登录");
		Intent login = new Intent(getActivity(), LoginActivity.class);
		startActivity(login);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

}
