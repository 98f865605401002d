/*
 * Lets staff pick students from a paged server list and either create a new class with them or add
 * them to an existing class. onCreate wires the views, then getData fetches pages. A refresh or
 * search replaces the list and adapter, while a pull-up appends to them, and
 * MyStudentAdapter.isSelected stays keyed by list index either way. The submit button joins the
 * checked ids and, depending on whether a classID extra was passed, calls submitClassInfoData or
 * addStudentToClass; both close the class-setup screens through AppManager on success. pageNo and
 * isLoadMore are shared by the listeners and the response handlers, so each caller sets them
 * before calling getData.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.ListViewEmptyViewHelper;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddStudentLstActivity extends UIFragmentActivity implements View.OnClickListener {

	public XListView mListView;
	public TextView submit;
	public MyStudentAdapter adapter;
	private EditText query;
	/**
	 * Replaced wholesale on refresh and search, appended to on load-more; index i here matches key
	 * i in MyStudentAdapter.isSelected.
	 */
	public List<HashMap<String, Object>> lists;// 学生数据集合
	/**
	 * 1-based. Pull-up increments it before the request and a failed load-more decrements it back,
	 * e.g. 2 becomes 3, the request fails, and it returns to 2.
	 */
	public int pageNo = 1;// 分页加载页码
	public HashMap<String, Object> map; // 每一项item的数据
	private CheckBox btn_selectAll; // 全选和反选
	private String classID; // 班级ID
	private String name; // 创建班级的班级名
	private String headTeacherId;// 创建班级的班主任id
	private String assistantId;// 创建班级的助教老师id
	private String scheduledId;// 排班ID
	private static final int ADD_STUDENT_REQUEST_CODE = 0;

	/**
	 * Comma-joined ids of the checked students, rebuilt from empty on every submit click.
	 */
	String idJSON = "";// 保存要选择的学生的ID
	long t1 = 0;
	/**
	 * Read by the response handlers to choose between appending and replacing, and between
	 * stopLoadMore and stopRefresh.
	 */
	private boolean isLoadMore = false;// 是否加载更多
	/**
	 * Taken from the "addType" extra; only addStudentToClass reads it, to decide whether to
	 * broadcast "updateClass".
	 */
	private boolean isHomeAdd;// 添加成功后是否发送班级刷新广播


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_add_studentlst);
		// Created before initView because the listeners set up there, and the first getData
		// response, use it.
		lists = new ArrayList<HashMap<String, Object>>();
		// Must run before showCheckBoxListView, which ends with getData("") and so needs classID,
		// query and mListView already set.
		initView();
		showCheckBoxListView();
		initData();
	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("学员维护");
		classID = getIntent().getStringExtra("classID");

		// 学生列表
		mListView = (XListView) findViewById(R.id.student_lstview);
		// Load-more stays off until a page with 10 entries shows there may be more.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		ListViewEmptyViewHelper lViewEmptyViewHelper = new ListViewEmptyViewHelper(
				mListView);
		// No classID means the screen was reached while creating a new class, so the empty text
		// refers to the school's students rather than a class.
		if (TextUtils.isEmpty(classID)) {
			lViewEmptyViewHelper.tvMsg.setText(Html
					.fromHtml("机构下还没有学生，快去<font color='red'> 添加 </font>学生吧"));
		} else {
			lViewEmptyViewHelper.tvMsg.setText(Html
					.fromHtml("没有学生，快去<font color='red'> 添加 </font>学生吧"));
		}
		lViewEmptyViewHelper.tvMsg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result comes back through onActivityResult, which reloads the list when the
				// new student was saved.
				Intent mIntent = new Intent(AddStudentLstActivity.this,
						AddStudentActivity.class);
				startActivityForResult(mIntent, ADD_STUDENT_REQUEST_CODE);
			}
		});

		// 完成按钮
		submit = (TextView) findViewById(R.id.submit);
		submit.setVisibility(View.VISIBLE);
		submit.setText("完成");
		submit.setOnClickListener(this);
		btn_selectAll = (CheckBox) findViewById(R.id.selectAll);
		btn_selectAll.setOnClickListener(this);

		// 学生查询框
		query = (EditText) findViewById(R.id.query);
		isHomeAdd = getIntent().getBooleanExtra("addType", false);

		query.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Only the keyboard's search action triggers a query; it restarts at page 1 with
				// the trimmed text, and the result replaces the list.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					isLoadMore = false;
					pageNo = 1;
					String keyWord = query.getText().toString().trim();
					getData(keyWord);
				}
				// Returning false reports the action as not consumed.
				return false;
			}
		});
		// 上下拉
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// Pull-down repeats the current keyword from the first page, then stamps the
				// header with the local time.
				isLoadMore = false;
				pageNo = 1;
				String keyWord = query.getText().toString().trim();
				getData(keyWord);
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);
			}

			@Override
			public void onLoadMore() {
				// Pull-up asks for the next page with the same keyword; the response is appended.
				isLoadMore = true;
				pageNo++;
				String keyWord = query.getText().toString().trim();
				getData(keyWord);
			}
		});
	}

	// 显示listview多选
	public void showCheckBoxListView() {
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long arg3) {
				// The cast relies on each row view carrying a MyStudentAdapter.ViewHolder as its
				// tag.
				MyStudentAdapter.ViewHolder holder = (MyStudentAdapter.ViewHolder) view
						.getTag();
				holder.cb.toggle();
				// 将CheckBox的选中状况记录下来
				// position-1 是因为xlistview有头部局，所以position默认+1
				MyStudentAdapter.isSelected.put(position - 1,
						holder.cb.isChecked());

				// 调整选定条目
				int allSelectSize = MyStudentAdapter.isSelected.size();
				// Counts the true entries so the header checkbox reflects whether every recorded
				// row is checked.
				Collection<Boolean> isSelectAll = MyStudentAdapter.isSelected
						.values();
				int selectedSize = 0;
				for (boolean currentValue : isSelectAll) {
					if (currentValue) {
						selectedSize++;
					}
				}

				// E.g. 10 recorded entries with 9 true leaves select-all unchecked; checking the
				// tenth row checks it.
				if (selectedSize == allSelectSize) {
					btn_selectAll.setChecked(true);
				} else {
					btn_selectAll.setChecked(false);
				}
			}
		});
		// First load, with an empty keyword.
		getData("");
	}

	/**
	 * Reads the new-class fields, which only submitClassInfoData sends.
	 */
	private void initData() {
		Intent classIntent = getIntent();
		name = classIntent.getStringExtra("name");
		headTeacherId = classIntent.getStringExtra("headmaster");
		assistantId = classIntent.getStringExtra("assistant");
		scheduledId = classIntent.getStringExtra("scheduled");
	}

	// 根据关键字查询相应的数据
	private void getData(String studentName) {
		// Holds only this response's rows, so an empty page can be told apart from the accumulated
		// list.
		final List<HashMap<String, Object>> tempLists=new ArrayList<HashMap<String,Object>>();
		final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		// Not cancelable; every branch of the response handlers dismisses it.
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
		params.put("condition", studentName);
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("classID", classID);
		params.put("pageNo", pageNo);
		// Matches the 10-row check below that decides whether load-more is enabled.
		params.put("pageSize", "10");
		HttpUtil.startHttp(
				AddStudentLstActivity.this,
				HttpUtil.URL + "/organization/notThisclassStudent",
				params, new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						// Fields are read on the callback's thread; all view changes go through
						// runOnUiThread.
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// "0" is success, "-999" sends the user to log in, and any other
								// code shows the server's msg as a toast.
								if (code.equals("0")) {
									progressDialog.dismiss();
									for (int i = 0; i < data.length(); i++) {
										// map is a field overwritten per item; each row is a fresh
										// HashMap with keys head, name, phone, class and id.
										map = new HashMap<String, Object>();
										JSONObject item = data.optJSONObject(i);
										String head = item
												.optString("avatar");
										String id = item.optString("id");
										String name = item
												.optString("name");
										String phone = item
												.optString("phone");
										String className = item
												.optString("className");
										map.put("head", head);
										map.put("name", name);
										map.put("phone", phone);
										map.put("class", className);
										map.put("id", id);
										tempLists.add(map);
									}
									//判断是上拉加载更多还是下拉刷新
									if(isLoadMore){
										if (!tempLists.isEmpty()) {
											lists.addAll(tempLists);
											// 调整选定条目
											int startForSize = MyStudentAdapter.isSelected
													.size();
											for (int i = startForSize; i < tempLists.size()+startForSize; i++) {
												MyStudentAdapter.isSelected.put(i,
														false);
											}
											
											adapter.notifyDataSetChanged();
										}
									}else{
										// Refresh or search discards earlier rows, builds a new
										// adapter and clears the select-all box.
										lists = tempLists;
										adapter = new MyStudentAdapter(
												getApplicationContext(),
												lists);
										mListView.setAdapter(adapter);
										adapter.notifyDataSetChanged();
										btn_selectAll.setChecked(false);
									}
									//如果返回的数据小于每页规定的数量，则不可再加载更多；反之可以继续加载更多
									if(tempLists.size()<10){
										mListView.setPullLoadEnable(false);
									}else{
										mListView.setPullLoadEnable(true);
									}
									stopListRefresh();
								} else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								} else {
									progressDialog.dismiss();
									ToastUtil.MyToast(
											AddStudentLstActivity.this, message);
								}
							}

							// 停止刷新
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
						// Undoing the increment makes the next pull-up retry the same page.
						if (isLoadMore) {
							pageNo--;
							mListView.stopLoadMore();
						} else {
							mListView.stopRefresh();
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.fanhui_rl:
			finish();
			break;
		// 完成
		case R.id.submit:
			// Stays disabled until a response arrives or the selection proves empty, so a double
			// tap sends only one request.
			submit.setClickable(false);
			idJSON = "";
			// Walks lists by index against isSelected at the same index, e.g. checked ids 12 and
			// 15 give "12,15,", and the trim below gives "12,15".
			for (int i = 0; i < lists.size(); i++) {
				if (MyStudentAdapter.isSelected.get(i)) {
					String id = lists.get(i).get("id").toString() + ",";
					System.out.println("id" + id);
					idJSON = idJSON + id;
					System.out.println("idJSON" + idJSON);
				}
			}
			idJSON = idJSON.length() > 0 ? idJSON.substring(0,
					idJSON.length() - 1) : "";
			if (!idJSON.equals("")) {
				// 从添加班级界面通过
				if (TextUtils.isEmpty(classID)) {
					submitClassInfoData(idJSON);
				} else {
					addStudentToClass(idJSON);
				}
			} else {
				Toast.makeText(this, "请选择学生", Toast.LENGTH_SHORT).show();
				submit.setClickable(true);
			}
			break;
		// 全选和反选
		case R.id.selectAll:
			// The checkbox has already toggled when onClick runs, so isChecked gives the new
			// state. Checked marks every loaded row; unchecked clears every marked one.
			if (btn_selectAll.isChecked()) {
				if (lists != null) {
					for (int i = 0; i < lists.size(); i++) {
						MyStudentAdapter.isSelected.put(i, true);
						adapter.notifyDataSetChanged();
					}

				}
			} else {
				if (lists != null) {
					for (int i = 0; i < lists.size(); i++) {
						if (MyStudentAdapter.isSelected.get(i)) {
							MyStudentAdapter.isSelected.put(i, false);
							adapter.notifyDataSetChanged();
						}
					}

				}
			}
			break;
		}

	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a saved new student (RESULT_OK for the request started from the empty view)
		// triggers a reload with no keyword.
		if (requestCode == ADD_STUDENT_REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			getData("");
			
		}
	}

	// 新建班级并添加学生
	private void submitClassInfoData(String idJson) {
		// Sends the class fields from the intent together with the joined ids, creating the class
		// and its roster in one request.
		RequestParams params = new RequestParams();
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("name", name);
		params.put("headmaster", headTeacherId);
		params.put("assistant", assistantId);
		params.put("scheduled", scheduledId);
		params.put("studentIDjson", idJson);
		HttpUtil.startHttp(AddStudentLstActivity.this,
				HttpUtil.URL + "/organization/addClass",
				params, new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						// Re-enables submit as soon as any response arrives, whatever its code.
						submit.setClickable(true);
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// On success it closes the class-creation screens and this one,
								// then broadcasts "updateClass" so a class list can reload.
								if (code.equals("0")) {
									AppManager
											.getAppManager()
											.finishActivity(AddClassActivity.class);
									AppManager
											.getAppManager()
											.finishActivity(
													AddStudentWithSkipActivity.class);
									AddStudentLstActivity.this.finish();
									Intent updateClassIntent = new Intent();
									updateClassIntent.setAction("updateClass");
									sendBroadcast(updateClassIntent);// 刷新班级列表
								} else if (code.equals("-999")) {
									toLogin();
								} else {

									ToastUtil.MyToast(
											AddStudentLstActivity.this, message);
								}
							}
						});

					}

					@Override
					public void onFail() {
						submit.setClickable(true);
					}
				});
	}

	// 给已经存在的班级中添加学生
	private void addStudentToClass(String idJSON) {
		// Same blocking dialog as getData, dismissed on every outcome.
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
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("studentIDjson", idJSON);
		params.put("classID", classID);
		HttpUtil.startHttp(
				AddStudentLstActivity.this,
				HttpUtil.URL + "/organization/divideClass",
				params, new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						submit.setClickable(true);
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONArray("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									AddStudentLstActivity.this.finish();
									AppManager
											.getAppManager()
											.finishActivity(
													AddStudentWithSkipActivity.class);
									AppManager
											.getAppManager()
											.finishActivity(AddClassActivity.class);
									// The broadcast is sent only when the caller set "addType";
									// the class-setup activities are closed either way.
									if (isHomeAdd) {
										Intent updateClassIntent = new Intent();
										updateClassIntent
												.setAction("updateClass");
										sendBroadcast(updateClassIntent);// 刷新班级列表
									}
								} else if (code.equals("-999")) {
									progressDialog.dismiss();
									toLogin();
								} else {

									progressDialog.dismiss();
									ToastUtil.MyToast(
											AddStudentLstActivity.this, message);
								}
							}
						});

					}

					@Override
					public void onFail() {
						// A failed request re-enables submit so the same selection can be sent
						// again.
						submit.setClickable(true);
						progressDialog.dismiss();
					}
				});
	}

}
