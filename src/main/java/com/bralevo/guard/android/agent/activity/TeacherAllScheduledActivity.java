/*
 * Shows a paged, pull-to-refresh list of a school's staff from the server, with a swipe-to-delete
 * action on each row. initView turns the "type" extra into the endpoint suffix and wires the list
 * listeners. initData then posts schoolID, pageNo and pageSize to that endpoint, turns each JSON
 * row into a map and gives the rows to the adapter. The isLoadMore and pageNo fields are shared by
 * the refresh and load-more listeners, initData and onRestart: each caller sets them before
 * calling initData, and they decide whether the adapter is rebuilt or appended to. Tapping a row
 * opens TeacherDetailActivity, and the swipe menu's delete item calls del.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.SwipeMenuListViewAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教职员管理
 * 
 */
public class TeacherAllScheduledActivity extends UIFragmentActivity implements View.OnClickListener{
	private SwipeMenuListView mListView;
	private SwipeMenuListViewAdapter mAdapter;
	private TextView title_text;
	private TeacherAllScheduledActivity mContext;
	/**
	 * Becomes the last segment of the list URL, so initView must set it before initData runs.
	 */
	private String job;//判断是在职老师,还是管理员 或者是助教
	HashMap<String, Object> map;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	final Calendar c = Calendar.getInstance(); 
	/**
	 * True while a pull-up request is in flight; initData then appends rows and, on failure, rolls
	 * pageNo back.
	 */
	private boolean isLoadMore = false;
	/**
	 * One-based page requested next; reset to 1 on refresh and onRestart, incremented on each
	 * load-more.
	 */
	private int pageNo = 1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_xlst);
		mContext = this;
		// Order matters: initData builds its URL from job and uses mListView, and initView sets
		// both.
		initView();
		initData();
	}

	private void initData() {
		// A new list on each call, so it holds only the page being fetched, not the rows already
		// shown.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView id_tv_loadingmsg = (TextView) progressDialog.findViewById(
				R.id.id_tv_loadingmsg);
		id_tv_loadingmsg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();		
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		// Page size 10 is the same number the short-page check in the callback compares against.
		params.put("pageSize", "10");
		
		HttpUtil.startHttp(this,
				HttpUtil.URL + "/organization/"+job, params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						System.out.println("data"+data);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									// A short page marks the end, e.g. 7 rows turns off pull-up
									// loading; a full page of exactly 10 keeps it on, so one more
									// request is needed to find the end.
									if(data.length()<10){
										mListView.setPullLoadEnable(false);
									}
									for (int i = 0; i < data.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject jo = data.optJSONObject(i);
										String head = jo.optString("avatar");
										String id = jo.optString("id");
										String name = jo.optString("name");
										String phone = jo.optString("phone");
										String jobStr = jo.optString("jobStr");
										map.put("head", head);
										map.put("name", name);
										map.put("phone", phone);
										map.put("class", jobStr);
										map.put("id", id);
										lstImageItem.add(map);
									}
									// Only a refresh gets a new adapter; a load-more must reuse
									// the current one so addList keeps the earlier pages.
									if (!isLoadMore) {
										mAdapter = new SwipeMenuListViewAdapter(mContext,null);
									}
									// A refresh always passes here, even with zero rows, so the
									// list is cleared. An empty load-more page skips this block.
									if (lstImageItem.size() > 0 || !isLoadMore) {
										if (isLoadMore) {
											mAdapter.addList(lstImageItem);
											mListView.setAdapter(mAdapter);
										} else {
											mAdapter.setList(lstImageItem);
											mListView.setAdapter(mAdapter);
										}
										stopListRefresh();
									}
								} else if (code.equals("-999")) {
									progressDialog.dismiss();
									// Code "-999" sends the user to the login screen instead of
									// showing the message.
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(TeacherAllScheduledActivity.this, message);
									if (isLoadMore) {
										// Undoes the increment from onLoadMore so the next pull-up
										// asks for the same page again.
										pageNo--;
									}
								}
							}
							private void stopListRefresh() {
								if(isLoadMore){
									mListView.stopLoadMore();
								}else{
									mListView.stopRefresh();
								}
							}
						});
					}
					@Override
					public void onFail() {
						progressDialog.dismiss();
						if (isLoadMore) {
							pageNo--;
						}
					}
				});
	}

	private void initView() {
		String type = getIntent().getStringExtra("type");
		// The intent must carry a "type" extra, since equals is called on it directly; any value
		// other than these two selects allheadmaster.
		if(type.equals("通勤老师")){
			job = "allscheduled";
		}else if(type.equals("助教")){
			job = "allassistant";
		}else{
			job = "allheadmaster";
		}
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("教职员管理");
		
		mListView = (SwipeMenuListView) findViewById(R.id.xlst);
		
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row data sits at position - 1 because the list's pull-to-refresh header takes
				// position 0.
				String teacherId = (String) mAdapter.getList().get(position - 1).get("id");
				String name = (String) mAdapter.getList().get(position - 1).get("name");
				Intent detail = new Intent(mContext,TeacherDetailActivity.class);
				detail.putExtra("id", teacherId);
				detail.putExtra("name", name);
				startActivity(detail);
			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				// Back to page 1 and reopen pull-up loading, which a short last page may have
				// turned off.
				isLoadMore = false;
				pageNo = 1;
				mListView.setPullLoadEnable(true);
				initData();				
				// initData only starts the request, so the header is hidden before the new rows
				// arrive.
				mListView.stopRefresh();
				SimpleDateFormat    formatter   =   new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");   
				Date    curDate     =   new Date(System.currentTimeMillis());//获取当前时间   
				String      str         =   formatter.format(curDate);   
				mListView.setRefreshTime(str);
			}
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// Advanced before the request; failure paths in initData step it back.
				pageNo++;
				initData();
				mListView.stopLoadMore();
			}
		});

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				// create "delete" item
				SwipeMenuItem openItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				openItem.setBackground(new ColorDrawable(Color.rgb(249,
						63, 37)));
				 //set item width
				openItem.setWidth(dp2px(90));
				// set item title
				openItem.setTitle("删除");
				// set item title fontsize
				openItem.setTitleSize(18);
				// set item title font color
				openItem.setTitleColor(Color.parseColor("#FFFFFF"));
				// add to menu
				menu.addMenuItem(openItem);

			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(final int position, SwipeMenu menu, int index) {
				switch (index) {
				case 0:
					// Index 0 is the only item the creator adds, the delete entry.
					String idJSON = (String) mAdapter.getList().get(position).get("id");
					del(idJSON,position);
					break;
				}
			}
		});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {
			@Override
			public void onSwipeStart(int position) {
				// swipe start
			}

			@Override
			public void onSwipeEnd(int position) {
				// swipe end
			}
		});

		// test item long click
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						Toast.makeText(getApplicationContext(),
								position + " long click", Toast.LENGTH_SHORT)
								.show();
						// Returning false leaves the long press unconsumed.
						return false;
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
		
	/**
	 * Converts dp to pixels for the current screen, e.g. 90 dp at density 2.0 gives 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
						.getDisplayMetrics());
	}
	
	/**
	 * Sends one teacher id to the delete endpoint; on success only the row at position is removed
	 * locally, with no reload of the page.
	 */
	private void del(String idJSON,final int position) {
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("teacherIDJSON", idJSON);
		HttpUtil.startHttp(this,HttpUtil.URL + "/organization/deleteTeacher",params,new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				obj.optJSONArray("data");
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							// position indexes the same adapter list that supplied the id, so the
							// deleted row is the one swiped.
							mAdapter.deleteItem(position);
							ToastUtil.MyToast(TeacherAllScheduledActivity.this, message);
						}else if(code.equals("-999")){
							toLogin();
						} else {
							ToastUtil.MyToast(TeacherAllScheduledActivity.this, message);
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
	protected void onRestart() {
		// Coming back to this screen, for example from the detail screen, reloads page 1 and
		// replaces the whole list.
		isLoadMore = false;
		pageNo = 1;
		mListView.setPullLoadEnable(true);
		initData();
		super.onRestart();
	}
}
