/*
 * Shows a paged list of past students for the current school, fetched ten at a time from the
 * "/organization/hostoryStudent" endpoint. initData shows a modal progress dialog and posts the
 * school, class filter, keyword, time range and page number. On the UI thread it turns each
 * returned item into a map, appends it to the shared lists field and binds lists to a new adapter.
 * Load-more raises pageNo and sets isLoadMore. A search, or coming back to this screen, resets
 * paging through newQuery and clears lists before asking again. Tapping a row opens the detail
 * screen with that student's name and id.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.SwipeMenuListViewAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.AddPopWindow;
import com.bralevo.guard.android.agent.ui.ListViewEmptyViewHelper;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryStudentActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private ImageButton btnSearch;
	private XListView mListView;
	/**
	 * classID, beginTime and endTime stay null until onRestart copies them from MyApplication, so
	 * the first request from onCreate is sent without them.
	 */
	private String classID;
	private String beginTime;
	private String endTime;
	/**
	 * One-based page number, raised before each load-more request and lowered again if that
	 * request fails.
	 */
	private int pageNo = 1;
	/**
	 * Holds every row fetched since the last reset, across pages; it is cleared before each new
	 * search or reload.
	 */
	private List<HashMap<String, Object>> lists;
	private HashMap<String, Object> map;
	private SwipeMenuListViewAdapter adapter;
	/**
	 * Picks between addList and setList on the adapter, and between stopLoadMore and stopRefresh
	 * when a request ends.
	 */
	private boolean isLoadMore = false;
	private ImageButton right_button;
	private EditText query;
	private static final int REQUESTCODE_CLASS = 0;
	private static final int REQUESTCODE_TIME = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_search_withlst);
		initView();
		// First load uses an empty keyword and page 1.
		initData("");
	}

	private void initData(CharSequence keywords) {
		// The dialog cannot be cancelled, so the screen stays blocked until a reply or a failure
		// dismisses it.
		final Dialog progressDialog = new Dialog(HistoryStudentActivity.this,
				R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("classID", classID);
		params.put("keyword", keywords);
		params.put("beginTime", beginTime);
		params.put("endTime", endTime);
		params.put("pageNo", pageNo);
		// Page size 10 pairs with the "< 10" check in the reply: a shorter page means there is
		// nothing more to load.
		params.put("pageSize", "10");
		HttpUtil.startHttp(HistoryStudentActivity.this,
				HttpUtil.URL + "/organization/hostoryStudent", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code", "");
						final String message = obj.optString("msg", "");
						final JSONArray data = obj.optJSONArray("data");
						System.out.println("data===" + data);
						// The views are only touched inside this Runnable, which runs on the UI
						// thread.
						HistoryStudentActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									// "0" is success, "-999" sends the user to log in, and any
									// other code shows the server's msg as a toast.
									if (code.equals("0")) {
										progressDialog.dismiss();
										if (data != null) {
											// Example: 7 items on page 3 turns load-more off.
											// Exactly 10 items leaves it on, even if the next page
											// turns out empty.
											if (data.length() < 10) {
												mListView.setPullLoadEnable(false);
											}
											for (int i = 0; i < data.length(); i++) {
												// The map field gets a new HashMap for every item,
												// so each row in lists is its own object.
												map = new HashMap<String, Object>();
												JSONObject item = data
														.optJSONObject(i);
												String head = item.optString(
														"avatar", "");
												String id = item.optString(
														"id", "");
												String className = item.optString(
														"className", "");
												String name = item.optString(
														"name", "");
												String phone = item.optString(
														"phone", "");
												map.put("head", head);
												map.put("name", name);
												map.put("phone", phone);
												map.put("class", className);
												map.put("id", id);
												lists.add(map);
											}
											// lists already holds every page fetched so far, so
											// the new adapter always gets all rows. isLoadMore
											// only picks which of its two list methods is called.
											adapter = new SwipeMenuListViewAdapter(
													HistoryStudentActivity.this,
													null);
											if (isLoadMore) {
												adapter.addList(lists);
											} else {
												adapter.setList(lists);
											}
											mListView.setAdapter(adapter);
											stopListRefresh();
										}
									} else if (code.equals("-999")) {
										progressDialog.dismiss();
										toLogin();
									} else {
										progressDialog.dismiss();
										ToastUtil.MyToast(
												HistoryStudentActivity.this,
												message);
									}
								} catch (Exception e) {
									// Parsing or view errors are only logged here; nothing is
									// shown to the user.
									Log.e("history listview",
											e.getMessage());
								}
							}
						});
					}

					@Override
					public void onFail() {
						progressDialog.dismiss();
						// Undoing the bump makes the next pull ask for the same page. Example: a
						// failed request for page 3 sets pageNo back to 2, so the next load-more
						// asks for 3 again.
						if (isLoadMore) {
							pageNo = pageNo - 1;
						}
						stopListRefresh();
					}
				});
	}

	private void initView() {
		lists = new ArrayList<HashMap<String, Object>>();
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("学员历史记录");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		right_button = (ImageButton) findViewById(R.id.right_button);
		right_button.setBackgroundResource(R.drawable.shaixuan);
		btnSearch = (ImageButton) findViewById(R.id.search_btn);
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(this);

		mListView = (XListView) findViewById(R.id.Xlst);
		// Only load-more is on; pull-to-refresh is off, which is why onRefresh below is empty.
		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(false);
		ListViewEmptyViewHelper emptyViewHelper = new ListViewEmptyViewHelper(
				mListView);
		emptyViewHelper.tvMsg.setText("还没有学员历史记录哦!");
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				pageNo = pageNo + 1;
				// Load-more repeats the current search text so later pages match the first.
				initData(query.getText().toString().trim());
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is offset by the list header; the rows shown are the adapter's
				String name = adapter.getList().get(position - 1).get("name").toString();
				String studentId = adapter.getList().get(position - 1).get("id").toString();
				Intent intent = new Intent(HistoryStudentActivity.this,
						HistoryStudentDetailActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("id", studentId);
				startActivity(intent);
			}
		});

		query = (EditText) findViewById(R.id.query);
		query.setHint("姓名/学号/档案编号");
		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action starts a query. Returning false lets the
				// default handling go on.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyWord = query.getText().toString().trim();
					// newQuery must come before initData so the reply replaces rather than
					// appends, and lists is cleared so old rows are not sent again.
					newQuery();
					lists.clear();
					initData(keyWord);
				}
				return false;
			}
		});

		btnSearch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String keyWord = query.getText().toString().trim();
				newQuery();
				lists.clear();
				initData(keyWord);
			}
		});
	}

	/** A new search or filter asks again from page 1 */
	private void newQuery() {
		pageNo = 1;
		isLoadMore = false;
		mListView.setPullLoadEnable(true);
	}

	/**
	 * Ends whichever XListView spinner matches the kind of request that just finished.
	 */
	protected void stopListRefresh() {
		if (isLoadMore) {
			mListView.stopLoadMore();
		} else {
			mListView.stopRefresh();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.right_button:
			// Opens the filter popup anchored under the filter button.
			AddPopWindow popWindow = new AddPopWindow(HistoryStudentActivity.this);
			popWindow.showPopupWindow(right_button);
			break;
		default:
			break;
		}
	}
	@Override
	protected void onRestart() {
		// reload with the filter chosen in the popup window
		classID = MyApplication.getInstance().classID;
		endTime = MyApplication.getInstance().endTime;
		beginTime = MyApplication.getInstance().beginTime;
		// Resets to page 1 before the reload, as a search does.
		newQuery();
		lists.clear();
		String keyWord = query.getText().toString().trim();
		if (adapter!= null) {
			// lists was just cleared, so the old adapter is marked invalid before the new request
			// is sent.
			adapter.notifyDataSetInvalidated();
		}
		initData(keyWord);
		super.onRestart();
	}

}
