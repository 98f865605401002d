/*
 * Shows a paged list of students for the school id held by MyApplication, fetched ten at a time
 * from /organization/myStudent. initView builds the title bar, the add and delete bars, and the
 * pull-to-refresh swipe list. Its refresh and load-more callbacks set isLoadMore and pageNo and
 * then call initData. initData reads those same two fields when the reply arrives, to decide
 * whether to replace or append rows and which list animation to stop. Every full reload (pull
 * refresh, onRestart, delete dialog result) first resets to page 1 with isLoadMore false.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.SwipeMenuListViewAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.ListViewEmptyViewHelper;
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

public class StudentManageActivity extends UIFragmentActivity implements View.OnClickListener {

	private StudentManageActivity mContext;

	private Button title_right_search_btn;

	private ListView lst;

	/**
	 * Holds only the rows parsed from the latest reply, because initData makes a new list on each
	 * call; its size is therefore this page's count, e.g. a last page of 7 gives 7, not the total
	 * on screen.
	 */
	private ArrayList<HashMap<String, Object>> lstImageItem;

	private SwipeMenuListView mListView;

	private SwipeMenuListViewAdapter mAdapter;

	private TextView title_text;

	/**
	 * Scratch row used while parsing; a new HashMap is made for each student before it is added,
	 * so earlier rows are not overwritten.
	 */
	HashMap<String, Object> map;

	final Calendar c = Calendar.getInstance();

	/**
	 * True while the pending request is a load-more; it is set before initData runs and read again
	 * when the reply or failure arrives.
	 */
	private boolean isLoadMore = false;

	/**
	 * One-based page to request; onLoadMore increments it, every full reload sets it to 1, and a
	 * failed load-more steps it back.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registering lets AppManager.finishAllActivity close this screen, as the settings screen
		// does on logout.
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_student_manage);
		mContext = StudentManageActivity.this;

		// initView must run first, since the callbacks in initData use mListView and mAdapter,
		// which are created there.
		initView();

		initData();
	}

	private void initData() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();

		// Not cancelable, so the screen stays blocked until a success, error code or failure
		// dismisses it.
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog); // 加载自定义布局
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		// Ten matches the size check below: a reply shorter than this means no further page
		// exists.
		params.put("pageSize", "10");
		String url = HttpUtil.URL + "/organization/myStudent";
		HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");

				// All parsing and view updates are posted to the UI thread; code, message and data
				// are captured as finals so the runnable can read them.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							for (int i = 0; i < data.length(); i++) {
								map = new HashMap<String, Object>();
								JSONObject bean = data.optJSONObject(i);
								String head = bean.optString("avatar");
								String id = bean.optString("id");
								String name = bean.optString("name");
								String phone = bean.optString("phone");
								String className = bean.optString("className");

								map.put("head", head);
								map.put("name", name);
								map.put("phone", phone);
								map.put("class", className);
								map.put("id", id);
								lstImageItem.add(map);
							}
							// Load-more appends the page under the existing rows; otherwise the
							// list is replaced, so a refresh drops students no longer returned.
							if (isLoadMore) {
								mAdapter.addList(lstImageItem);
							} else {
								mAdapter.setList(lstImageItem);
							}
							// 如果一页中的数据小于10条，说明数据已经加载完了，不允许上拉加载了
							if (lstImageItem.size() < 10) {
								mListView.setPullLoadEnable(false);
							} else {
								mListView.setPullLoadEnable(true);
							}

							stopListRefresh();
						} else if (code.equals("-999")) {
							// The code -999 sends the user to login through the inherited toLogin.
							progressDialog.dismiss();
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(StudentManageActivity.this,
									message);
						}
					}

					private void stopListRefresh() {
						if (isLoadMore) {
							mListView.stopLoadMore();
						} else {
							mListView.stopRefresh();
						}
					}
				});

			}

			@Override
			public void onFail() {
				progressDialog.dismiss();
				if (isLoadMore) {
					// Undoes the increment from onLoadMore so the next pull retries the same page:
					// loading from page 2 sets pageNo to 3, and a failure returns it to 2.
					pageNo--;
					mListView.stopLoadMore();
				} else {
					mListView.stopRefresh();
				}
			}
		});

	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		// 返回按钮
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("学员管理");
		title_right_search_btn = (Button) findViewById(R.id.title_bar_btn_search);
		title_right_search_btn.setVisibility(View.VISIBLE);
		title_right_search_btn.setOnClickListener(this);

		LinearLayout add = (LinearLayout) findViewById(R.id.add_ll);
		add.setOnClickListener(this);
		LinearLayout del = (LinearLayout) findViewById(R.id.del_ll);
		del.setOnClickListener(this);

		mListView = (SwipeMenuListView) findViewById(R.id.student_lstview);
		// Starts with no rows; initData fills it through setList or addList.
		mAdapter = new SwipeMenuListViewAdapter(mContext, null);
		mListView.setAdapter(mAdapter);
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);

		ListViewEmptyViewHelper listViewEmptyViewHelper = new ListViewEmptyViewHelper(
				mListView);
		// The helper's message invites the user to add students, and tapping that text opens
		// AddStudentActivity.
		listViewEmptyViewHelper.tvMsg
				.setText(Html
						.fromHtml("您还没有学员，快去<font color='red'>添加</font>吧!"));
		listViewEmptyViewHelper.tvMsg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent_add = new Intent(StudentManageActivity.this,
						AddStudentActivity.class);
				startActivity(intent_add);
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// 列表带下拉刷新头部，位置需减一
				String studentId = mAdapter.getList().get(position - 1)
						.get("id").toString();
				String name = mAdapter.getList().get(position - 1).get("name")
						.toString();
				// The detail screen receives the tapped student's id and name as extras.
				Intent detail = new Intent(mContext,
						StudentDetailActivity.class);
				detail.putExtra("id", studentId);
				detail.putExtra("name", name);
				startActivity(detail);

			}
		});

		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Reset before initData so the reply replaces the list instead of appending to it.
				isLoadMore = false;
				pageNo = 1;
				initData();
				// The header's refresh time is stamped right after the request is issued, using
				// this local date-time pattern.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);

			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// Advanced before initData so the request asks for the next page; onFail rolls it
				// back.
				pageNo++;
				initData();
			}
		});

		// step 1. create a MenuCreator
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
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		// set creator
		mListView.setMenuCreator(creator);

		// step 2. listener item click event
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// delete
						Intent intent = new Intent(mContext,
								DialogDelStudentActivity.class);
						// The swiped row's id goes to the confirmation activity as idJSON; request
						// code 1 is what onActivityResult matches to reload.
						String idJSON = mAdapter.getList().get(position)
								.get("id").toString();
						intent.putExtra("idJSON", idJSON);
						intent.putExtra("type", "delStudent");
						startActivityForResult(intent, 1);
					}
				});

		// set SwipeListener
		mListView
				.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

					@Override
					public void onSwipeStart(int position) {
						// swipe start

					}

					@Override
					public void onSwipeEnd(int position) {
						// swipe end

					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.add_ll:
			Intent intent_add = new Intent(this, AddStudentActivity.class);
			startActivity(intent_add);
			break;
		case R.id.del_ll:
			Intent intent_del = new Intent(this, DelStudentActivity.class);
			startActivity(intent_del);
			break;
		case R.id.title_bar_btn_search:
			Intent intent = new Intent(this, SearchStudentActivity.class);
			intent.putExtra("type", "search");
			startActivity(intent);
			break;

		default:
			break;
		}
	}

	/**
	 * Converts density-independent pixels with the display metrics, e.g. 90 dp at density 2.0
	 * gives 180 px for the delete item width.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	@Override
	protected void onRestart() {
		// Reloads page 1 whenever this activity comes back after being stopped, so the list
		// reflects changes made on screens opened from here.
		isLoadMore = false;
		pageNo = 1;
		initData();
		super.onRestart();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads for request 1 whatever the resultCode, so a cancelled delete dialog also
		// refreshes the list from page 1.
		switch (requestCode) {
		case 1:
			isLoadMore = false;
			pageNo = 1;
			initData();
			break;

		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
