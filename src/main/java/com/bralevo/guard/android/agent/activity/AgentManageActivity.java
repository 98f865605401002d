/*
 * Shows a paged list of entries from the "/organization/mySchool" endpoint in a pull-to-refresh
 * list whose rows can be swiped to reveal a delete button. initData is the single loader. It sends
 * pageNo with a page size of 10 and shows a blocking progress dialog. On a "0" code it turns each
 * JSON item into a map, which the adapter either takes as the whole list or appends, depending on
 * isLoadMore. Refresh, onRestart and a result from the delete dialog all reset pageNo to 1 and
 * isLoadMore to false before calling initData, while load-more increments pageNo first.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.AgentAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AgentManageActivity extends UIFragmentActivity implements View.OnClickListener {
	private SwipeMenuListView mListView;
	private TextView title_text;
	/**
	 * Rows built from the latest response; initData recreates it on every call, so it holds only
	 * the page just fetched.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;
	/**
	 * Row under construction; the loop assigns a fresh map each iteration so rows already added
	 * are not overwritten.
	 */
	private HashMap<String, Object> map;
	private AgentManageActivity mContext;
	private AgentAdapter mAdapter;
	private TextView del;
	/**
	 * 1-based page requested next; shared by the list listeners and initData, and stepped back
	 * when a load-more fails.
	 */
	private int pageNo=1;
	/**
	 * Decides both whether a response appends or replaces the adapter's rows and which list
	 * indicator stopListRefresh stops.
	 */
	private boolean isLoadMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_agent_manage);
		mContext = this;
		// initView must run first because the response callback uses mListView and mAdapter, which
		// it creates.
		initView();
		initData();
	}

	private void initData() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();

		// A new non-cancelable dialog is built per request, and each callback path dismisses the
		// instance it captured.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("pageNo", pageNo);
		// Page size is fixed at 10; the pull-load check further down compares against the same
		// number.
		params.put("pageSize", "10");

		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/mySchool", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {

						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");

						if (data!=null) {
							Log.e("init data", data.toString());
						}
						// The adapter and list are only touched inside runOnUiThread, so the
						// response is handed to the main thread before any view work.
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {

									progressDialog.dismiss();

					// Each item becomes a map keyed agentName, avatarUrl, classCount and agentID;
					// the adapter and both click listeners read those keys back.
					for (int i = 0; data != null && i < data.length(); i++) {
						map = new HashMap<String, Object>();
						JSONObject item = data.optJSONObject(i);
										String id=item.optString("id");
										String avatarUrl = item.optString("avatar");
										String agentName = item.optString("name");
										String classCount = item.optString("classCount");
										map.put("agentName", agentName);
										map.put("avatarUrl", avatarUrl);
										map.put("classCount", classCount);
										map.put("agentID",id);
                                        lstImageItem.add(map);
									}

									// Load-more appends the new page to what is shown; any other
									// load replaces the rows.
									if (isLoadMore) {
										mAdapter.addList(lstImageItem);
									} else {
										mAdapter.setList(lstImageItem);
									}
									mListView.setAdapter(mAdapter);
									// Pull-to-load stays enabled only after a full page: 10 items
									// enables it so the next pull asks for pageNo+1, while 7 items
									// or no data disables it.
									mListView.setPullLoadEnable(data != null && data.length() == 10);
									stopListRefresh();

								}else if (code.equals("-999")) {
					// A "-999" code dismisses the dialog and goes to toLogin instead of showing
					// rows.
					progressDialog.dismiss();
					toLogin();
				}else {
					progressDialog.dismiss();
									ToastUtil.MyToast(AgentManageActivity.this,
											message);
								}
							}
						});
					}

					@Override
					public void onFail() {
						progressDialog.dismiss();
						if (isLoadMore) {
							// Undo the increment made in onLoadMore so the next attempt requests
							// the same page again.
							pageNo--;
						}
						stopListRefresh();
					}

				});
	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("分支机构管理");
		
		LinearLayout addagent = (LinearLayout) findViewById(R.id.ll_addclass);

		addagent.setOnClickListener(this);

		mListView = (SwipeMenuListView) findViewById(R.id.agent_lst);
		mAdapter = new AgentAdapter(mContext);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		mListView.setPullLoadEnable(false);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Subtracts 1 because the clicked position counts a header row ahead of the data,
				// so position 1 maps to adapter index 0.
				String agentID = mAdapter.getList().get(position-1).get("agentID")
						.toString();
				String agentName = mAdapter.getList().get(position-1)
						.get("agentName").toString();
				Intent agentInfo = new Intent(mContext, AgentInfoActivity.class);
				agentInfo.putExtra("agentID", agentID);
				agentInfo.putExtra("agentName", agentName);
				startActivity(agentInfo);

			}
		});

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// A refresh always restarts from page 1 and replaces the rows rather than
				// appending.
				isLoadMore = false;
				pageNo=1;
				initData();

				// The label shows when this refresh was started, not when its response arrives.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);

			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// Incremented before the request; onFail rolls it back if the load fails.
				pageNo++;
				initData();
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// set item width
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
				deleteItem.setTitleSize(18);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				// Deletion is offered only when classCount is the string "0"; any other count
				// shows a toast instead.
				if (mAdapter.getList().get(position).get("classCount").equals("0")) {
					Intent intent = new Intent(AgentManageActivity.this,
							DialogDelStudentActivity.class);
					intent.putExtra("idJSON",
							mAdapter.getList().get(position).get("agentID").toString());
					intent.putExtra("type","delAgent");
					// Request code 1 matches the reload case in onActivityResult, so the list is
					// refetched when the dialog returns, whatever its resultCode.
					startActivityForResult(intent, 1);
				} else {
					ToastUtil.MyToast(AgentManageActivity.this, "班级数量不为零，无法删除");
				}
			}
		});

	}

	/**
	 * Posts schoolID to "/organization/deleteSchool"; on a "0" code it clears the current rows and
	 * calls initData with pageNo and isLoadMore left as they are.
	 */
	private void del(String schoolID) {

		RequestParams params = new RequestParams();
		params.put("schoolID", schoolID);

		HttpUtil.startHttp(AgentManageActivity.this,
				HttpUtil.URL + "/organization/deleteSchool", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {

						final String code = obj.optString("code");
						final String message = obj.optString("msg");

						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									lstImageItem.clear();
									initData();
									ToastUtil.MyToast(AgentManageActivity.this,
											message);
								} else if (code.equals("-999")) {
									toLogin();
								} else {

									ToastUtil
											.MyToast(AgentManageActivity.this,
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_addclass:
			Intent intent = new Intent(mContext, AddAgentActivity.class);
			startActivity(intent);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Converts using the screen density, e.g. 90 dp at density 2.0 gives 180 px for the delete
	 * button width.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onRestart() {
		// Reloads page 1 whenever the activity comes back after being stopped, such as on
		// returning from AddAgentActivity or AgentInfoActivity.
		isLoadMore = false;
		pageNo=1;
		initData();
		super.onRestart();
	}
	/**
	 * Stops whichever indicator matches the current load type, so it must run before isLoadMore is
	 * changed by another load.
	 */
	private void stopListRefresh() {
		if (isLoadMore) {
			mListView.stopLoadMore();
		} else {
			mListView.stopRefresh();
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:
			isLoadMore=false;
			pageNo=1;
			initData();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
