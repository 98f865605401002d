/*
 * Shows a paged, searchable list of former staff for the current school, fetched from the server
 * ten rows at a time. searchData posts the keyword, the job and time filters and pageNo, then on
 * the UI thread either replaces the adapter's rows or appends to them, depending on isLoadMore. A
 * keyboard search or the search button resets paging through newQuery before fetching, while
 * pulling up at the end of the list advances pageNo instead. The filters are kept in MyApplication
 * and copied into jobID, beginTime and endTime in onRestart, which the filter popup's dismiss
 * handler also calls directly.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.SwipeMenuListViewAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.AddPopWindow1;
import com.bralevo.guard.android.agent.ui.ListViewEmptyViewHelper;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil.HttpCallBack;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;
import me.maxwin.view.XListView.IXListViewListener;

import org.json.JSONArray;
import org.json.JSONObject;

public class HistoryTeacherActivity extends UIFragmentActivity implements
		OnClickListener {
	private XListView mListView;
	private List<HashMap<String, Object>> lists;
	private SwipeMenuListViewAdapter adapter;
	/**
	 * Scratch map for one parsed row; a fresh instance is created for each row before it is added
	 * to lists.
	 */
	private HashMap<String, Object> map;
	private ImageButton right_button;
	private String jobID, beginTime, endTime;
	/**
	 * Page number starting at 1; load-more raises it before the request, and a failed load-more
	 * lowers it again.
	 */
	private int pageNo = 1;
	EditText query;// 查询关键字
	private ImageButton btnSearch;// 查询按钮
	/**
	 * True while the pending request is a pull-up page: rows are appended instead of replacing the
	 * list, and stopLoadMore is used instead of stopRefresh.
	 */
	private boolean isLoadMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_search_withlst);
		initView();
		searchData();

	}

	private void initView() {
		adapter = new SwipeMenuListViewAdapter(this, null);
		TextView title_textView = (TextView) findViewById(R.id.title_textView);
		title_textView.setText("教职员历史记录");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		right_button = (ImageButton) findViewById(R.id.right_button);
		right_button.setBackgroundResource(R.drawable.shaixuan);
		btnSearch = (ImageButton) findViewById(R.id.search_btn);
		right_button.setVisibility(View.VISIBLE);
		right_button.setOnClickListener(this);

		mListView = (XListView) findViewById(R.id.Xlst);
		mListView.setPullLoadEnable(true);
		// Only pulling up is used, so onRefresh below is left empty.
		mListView.setPullRefreshEnable(false);
		ListViewEmptyViewHelper helper = new ListViewEmptyViewHelper(mListView);
		helper.tvMsg.setText("还没有教师历史记录哦!");
		mListView.setXListViewListener(new IXListViewListener() {
			@Override
			public void onRefresh() {
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// Raise the page before fetching; if page 3 then fails it drops back to 2, so the
				// next pull asks for page 3 again.
				pageNo += 1;
				searchData();
			}

		});

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions run one ahead of adapter indexes, so a tap at position 1 reads
				// adapter item 0.
				String name = adapter.getItem(position - 1).get("name").toString();
				String teacherId = adapter.getItem(position - 1).get("id").toString();
				Intent intent = new Intent(HistoryTeacherActivity.this,TeacherDetailActivity.class);
				intent.putExtra("name", name);
				intent.putExtra("id", teacherId);
				intent.putExtra("isHistory", "1");
				startActivity(intent);
			}
		});
		query = (EditText) findViewById(R.id.query);
		query.setHint("姓名/手机号");
		query.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a query; returning false does not
				// consume the event.
				if(actionId==EditorInfo.IME_ACTION_SEARCH)  
				{	
					newQuery();
					lists.clear();
					searchData();
				}  
				return false;
			}
		});
		btnSearch.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				newQuery();
				lists.clear();
				searchData();
			}
		});
	}

	/** 网络请求 获取数据 */
	protected void searchData() {
		// Each call starts a new list that collects only this page's rows before they are handed
		// to the adapter.
		lists = new ArrayList<HashMap<String,Object>>();
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		String keyWord = query.getText().toString().trim();
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		String url = HttpUtil.URL + "/organization/hostoryTeacher";
		RequestParams params = new RequestParams();
		params.put("keyword", keyWord);
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("job", jobID);
		params.put("beginTime", beginTime);
		params.put("ednTime", endTime);
		params.put("pageNo", pageNo);
		// Must match the short-page check in onOk, which treats fewer than 10 rows as the last
		// page.
		params.put("pageSize", "10");
		HttpUtil.startHttp(this, url, params, new HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				final JSONArray data = obj.optJSONArray("data");
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				// A missing data array is acted on only when code is non-zero; a zero code without
				// data just closes the dialog.
				if (data != null || !code.equals("0")) {
					// A short page means there are no more rows: 7 rows back from a page of 10
					// turns off pull-to-load until newQuery turns it on again.
					if (data != null && data.length() < 10) {
						mListView.setPullLoadEnable(false);
					}
					
					HistoryTeacherActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							String head;String id;String name;String phone;String job;
							if(code.equals("0")){
								progressDialog.dismiss();
									for (int i = 0; i < data.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject datao = data.optJSONObject(i);
										head = datao.optString("avatar");
										id = datao.optString("id");
										name = datao.optString("name");
										phone = datao.optString("phone");
										job = datao.optString("job");
										map.put("head", head);
										map.put("name", name);
										map.put("phone", phone);
										// The job text is stored under the key "class", not "job".
										map.put("class", job);
										map.put("id", id);
										lists.add(map);
									}
									// An empty load-more page leaves the adapter untouched, while
									// an empty first page still sets the adapter so the empty-view
									// message can appear.
									if (lists.size() > 0 || !isLoadMore) {
										if (isLoadMore) {
											adapter.addList(lists);
										} else {
											adapter.setList(lists);
										}
										mListView.setAdapter(adapter);
										stopListRefresh();
									}
							}else if(code.equals("-999")){
								progressDialog.dismiss();
								// Code -999 goes to toLogin from the base activity instead of
								// showing the server message.
								toLogin();
							}else{
								progressDialog.dismiss();
								ToastUtil.MyToast(HistoryTeacherActivity.this, message);
								if (isLoadMore) {
									// Undo the page increase so the same page is requested again
									// on the next pull.
									pageNo -= 1;
								}
								stopListRefresh();
							}
						}
					});
					} else {
						progressDialog.dismiss();
					}
			}
			@Override
			public void onFail() {
				progressDialog.dismiss();
				if (isLoadMore) {
					pageNo -= 1;
				}
				stopListRefresh();
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.right_button:
			AddPopWindow1 addPopWindow1 = new AddPopWindow1(this);
			// a job picked in the popup applies at once; the time filter applies in onRestart
			addPopWindow1.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					// A null local jobID counts as empty, so if no job was set before and the
					// shared jobID is still empty, nothing reloads.
					if (!MyApplication.getInstance().jobID.equals(jobID == null ? "" : jobID)) {
						onRestart();
					}
				}
			});
			addPopWindow1.showPopupWindow(right_button);
			break;
		default:
			break;
		}
	}
	/** A new search or filter asks again from page 1 */
	private void newQuery() {
		pageNo = 1;
		isLoadMore = false;
		// Turn pull-to-load back on, because a short page in onOk may have turned it off.
		mListView.setPullLoadEnable(true);
	}

	private void stopListRefresh() {
		// Stop whichever indicator the last request started.
		if (isLoadMore) {
			mListView.stopLoadMore();
		} else {
			mListView.stopRefresh();
		}
	}
	@Override
	protected void onRestart() {
		// Copy the shared filters into the fields that searchData sends on every call;
		// ImageTimeActivity writes beginTime and endTime there and empties jobID when it saves a
		// range.
		jobID = MyApplication.getInstance().jobID;
		endTime = MyApplication.getInstance().endTime;
		beginTime = MyApplication.getInstance().beginTime;
		newQuery();
		// Drop the current rows and mark the adapter's data invalid before the new page-1 request.
		lists.clear();
		if(adapter!=null){
			adapter.notifyDataSetInvalidated();
		}
		searchData();
		super.onRestart();
	}
	
}
