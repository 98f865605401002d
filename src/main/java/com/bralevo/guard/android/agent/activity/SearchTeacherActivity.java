/*
 * Shows a school's teachers in a list that loads ten more rows each time the user pulls up, and
 * lets the user search them by keyword. initData fetches page pageNo from the teacher endpoint,
 * and searchData fetches every match in one request. Both turn each JSON row into a map and hand
 * it to the shared adapter, and both share the fields pageNo, isLoadMore, lists and adapter.
 * isLoadMore decides whether a response replaces the adapter's rows or is appended to them.
 * Tapping a row either opens the teacher's detail screen or returns the teacher's name and id to
 * the calling screen.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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

public class SearchTeacherActivity extends UIFragmentActivity implements View.OnClickListener{

	private XListView mListView;
	private ImageButton btnSearch;
	private EditText query;
	/**
	 * Scratch map, replaced with a fresh instance for every parsed row, so each entry in lists is
	 * its own object.
	 */
	private HashMap<String, Object> map;
	/**
	 * Holds only the rows from the latest response; initData gives it a new list on each call, and
	 * the adapter keeps the running total.
	 */
	private List<HashMap<String, Object>> lists;
	private SwipeMenuListViewAdapter adapter;
	private String type;
	/**
	 * Page number sent to the server, starting at 1; load-more raises it and a failed load-more
	 * lowers it again.
	 */
	private int pageNo = 1;
	//是否是上拉加载更多
	private boolean isLoadMore = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_search_withlst);
		initView();
		initData();
	}
	/**
	 * Each call requests one page of 10 for the current school and shows a modal loading dialog
	 * until a response or failure arrives.
	 */
	private void initData() {
		lists = new ArrayList<HashMap<String, Object>>();
		
		//互联网请求老师信息
		final Dialog progressDialog = new Dialog(SearchTeacherActivity.this,
                R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
                android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("数据加载中...");
        progressDialog.show();
		
		
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		params.put("pageSize", "10");
		
		HttpUtil.startHttp(this,HttpUtil.URL + "/organization/myTeacher", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(final JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
				// The work is posted to the UI thread because it touches the dialog and the list
				// views.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if(code.equals("0")) {
							progressDialog.dismiss();
							// A response with fewer than 10 rows is the last page, so pull-up
							// loading is turned off. With exactly 10, it stays on, and the next
							// empty page turns it off in the else branch below.
							if (data.length() != 0) {
								// 判断返回是否还有数据，没有数据就禁用上拉加载更多，否则跟新
								if(data.length() < 10) {
									mListView.setPullLoadEnable(false);
								}	
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject item = data.optJSONObject(i);
									String head = item.optString("avatar");
									String id = item.optString("id");
									String name = item.optString("name");
									String phone = item.optString("phone");
									String jobStr = item.optString("jobStr");
									map.put("head", head);
									map.put("name", name);
									map.put("phone", phone);
									map.put("class", jobStr);
									map.put("id", id);
									lists.add(map);
								}
								Intent mIntent = new Intent(SearchTeacherActivity.this,TeacherDetailActivity.class);
								// A new adapter is built unless rows are being appended to an
								// existing one. For example, on page 2 lists holds the 10 new
								// rows, and addList adds them after the first 10, giving 20.
								if (adapter == null || !isLoadMore) {
									adapter = new SwipeMenuListViewAdapter(SearchTeacherActivity.this, mIntent);
								}

								if (lists.size() > 0) {
									if(isLoadMore) {
										adapter.addList(lists);
										mListView.setAdapter(adapter);
									}else {
										adapter.setList(lists);
										mListView.setAdapter(adapter);
									}
									stopListRefresh();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(SearchTeacherActivity.this, message);
								}
							} else {
								mListView.setPullLoadEnable(false);
								String teacherType = getIntent().getStringExtra("teacherType");
								if(!TextUtils.isEmpty(teacherType)) {
									ListViewEmptyViewHelper listViewEmptyViewHelper = new ListViewEmptyViewHelper(
											mListView);
									if(teacherType.equals("headermaster")) {
										listViewEmptyViewHelper.tvMsg.setText(Html.fromHtml("您还没有班主任，快去<font color='red'>添加</font>吧!"));
									}else if (teacherType.equals("assistant")) {
										listViewEmptyViewHelper.tvMsg.setText(Html.fromHtml("您还没有助教，快去<font color='red'>添加</font>吧!"));
									}else {
										listViewEmptyViewHelper.tvMsg.setText(Html.fromHtml("您还没有通勤老师，快去<font color='red'>添加</font>吧!"));
									}
									listViewEmptyViewHelper.tvMsg.setOnClickListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											Intent mIntent = new Intent(SearchTeacherActivity.this,AddTeacherActivity.class);
											startActivity(mIntent);
										}
									});
								}
								
							}

						} else if (code.equals("-999")) {
							progressDialog.dismiss();
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(SearchTeacherActivity.this, message);
							// The page number is rolled back so the next pull-up asks for the same
							// page again. For example, a failed page 3 leaves pageNo at 2, and the
							// next load-more raises it to 3 again.
							if (isLoadMore) {
								pageNo--;
							}
							stopListRefresh();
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
				stopListRefresh();
			}
		});
	}

	private void initView() {
		TextView title_textView = (TextView) findViewById(R.id.title_textView); 
		
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		btnSearch = (ImageButton) findViewById(R.id.search_btn);
		btnSearch.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.Xlst);
		//设置上拉加载更多
		mListView.setPullLoadEnable(true);
		//禁用下拉刷新
		mListView.setPullRefreshEnable(false);

		Intent mIntent = getIntent();
		if (mIntent.getStringExtra("title")!=null) {
			title_textView.setText(mIntent.getStringExtra("title").toString());
		}
		
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			
			@Override
			public void onRefresh() {
				isLoadMore = false;
				pageNo=1;
				initData();
			}
			
			@Override
			public void onLoadMore() {
				isLoadMore = true;
				// The page is raised before the request; initData reads pageNo when it builds its
				// parameters.
				pageNo++;
				initData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position is shifted down by one to index the adapter's list. This treats the
				// first row of the list as something other than a teacher.
				String name = adapter.getList().get(position-1).get("name").toString();

				String teacherId = adapter.getList().get(position-1).get("id").toString();
				
				// With a "type" extra the row opens the detail screen. Without it, the screen acts
				// as a picker, returning "name" and "teacherId" with RESULT_OK and closing.
				if (getIntent().getStringExtra("type")!=null) {
					Intent detailIntent = new Intent(SearchTeacherActivity.this, TeacherDetailActivity.class);
					detailIntent.putExtra("id", teacherId);
					detailIntent.putExtra("name", name);
					startActivity(detailIntent);
				}else{
					Intent intent = new Intent();
					intent.putExtra("name", name);
					intent.putExtra("teacherId", teacherId);
					setResult(Activity.RESULT_OK, intent);
					finish();
				}
			}

		});

		query = (EditText) findViewById(R.id.query);
		
		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action starts a query. Returning false lets the
				// editor continue its default handling of the action.
				if(actionId == EditorInfo.IME_ACTION_SEARCH) {
					String keyWord = query.getText().toString().trim();
					
					lists.clear();
					searchData(keyWord);
				}
				return false;
			}
		});
		
		
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		isLoadMore = false;
		pageNo = 1;
		mListView.setPullLoadEnable(true);
		initData();
	}

	//老师查找
	protected void searchData(CharSequence s) {
		lists.clear();
		isLoadMore = false;
		pageNo = 1;
		RequestParams params = new RequestParams();
		params.put("conditon", s);
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		params.put("pageSize", "999");
		HttpUtil.startHttp(this,HttpUtil.URL + "/organization/searchTeacher", params, new HttpUtil.HttpCallBack() {
			
			@Override
			public void onOk(JSONObject obj) {
				JSONObject data = obj.optJSONObject("data");
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				// The response's "data" is an object holding "teacherList", unlike the paged call,
				// where "data" is the array itself.
				final JSONArray teacherList = data.optJSONArray("teacherList");
				// When there are no matches, any rows already shown are cleared, so an empty
				// search leaves an empty list.
				if(teacherList.length() > 0) {
					// 搜索一次取回全部结果，上拉加载更多只翻全部老师的页，所以禁用
					mListView.setPullLoadEnable(false);
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							if (code.equals("0")) {
								for (int i = 0; i < teacherList.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject item = teacherList.optJSONObject(i);
									String head = item.optString("avatar");
									String id = item.optString("id");
									String name = item.optString("name");
									String phone = item.optString("phone");
									String jobStr = item.optString("jobStr");
									map.put("head", head);
									map.put("name", name);
									map.put("phone", phone);
									map.put("class", jobStr);
									map.put("id", id);
									lists.add(map);
								}
								Intent mIntent = new Intent(SearchTeacherActivity.this,TeacherDetailActivity.class);
								if (adapter == null || !isLoadMore) {
									adapter = new SwipeMenuListViewAdapter(SearchTeacherActivity.this, mIntent);
								}

								if (lists.size() > 0) {
									if(isLoadMore) {
										adapter.addList(lists);
										mListView.setAdapter(adapter);
									}else {
										adapter.setList(lists);
										mListView.setAdapter(adapter);
									}
									stopListRefresh();
								} else {
									ToastUtil.MyToast(SearchTeacherActivity.this, message);
								}
							} else if (code.equals("-999")) {
								// A -999 code sends the user to the login screen instead of
								// showing rows, the same as in initData.
								toLogin();
							}
						}

					});
					} else if (adapter != null) {
					adapter.clearList();
				}
				}
			
			@Override
			public void onFail() {
				
			}
		});
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:{
			finish();
			break;
		}
		case R.id.search_btn:
			// The search button runs the same query as the keyboard's search action, using the
			// trimmed text of the query field.
			searchData(query.getText().toString().trim());
			break;
		default:
			break;
		}
	}
	//新建老师请求码
	private final int ADD_TEACHER_REQUEST_CODE = 0;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == ADD_TEACHER_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
			initData();
		}
	}
	/**
	 * 停止列表刷新
	 */
	private void stopListRefresh(){
		// Only the indicator for the operation in progress is stopped: the footer after a
		// load-more, the header after a refresh.
		if(isLoadMore){
			mListView.stopLoadMore();
		}else{
			mListView.stopRefresh();
		}
	}
}
