/*
 * Shows a search screen that lists recent queries and server-provided hot words as tappable tags,
 * and runs a student and class search against the server. onCreate binds the views, then initView
 * reads the comma-separated history from the "search_history" preferences and initHot fetches the
 * hot words. Tapping a tag or the search button calls search, which posts the query with the
 * school ID, fills the student and class lists from the response and, on success, adds the query
 * to history through save. The result rows are kept in fields so the item click handlers can read
 * the chosen row by its position, and clearing history wipes the preferences and reruns initView.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.SearchClassAdapter;
import com.bralevo.guard.android.agent.adapter.SearchStudentAdapter;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.ui.XCFlowLayout;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索界面
 */
public class SearchActivity extends UIFragmentActivity implements
		View.OnClickListener {

	/**
	 * 搜索输入框
	 */
	private EditText query;
	/**
	 * 标签布局
	 */
	private XCFlowLayout mFlowLayout;
	/**
	 * 标签布局
	 */
	private XCFlowLayout mFlowLayout1;

	/**
	 * 学生
	 */
	private ListView searchStudentLst;
	/**
	 * 学生的适配器
	 */
	private SearchStudentAdapter adapter;

	/**
	 * 班级
	 */
	private ListView searchClassLst;
	/**
	 * 班级的适配器
	 */
	private SearchClassAdapter classAdapter;

	/**
	 * 热搜词集合
	 */

	private ArrayList<String> hotArrays;
	/**
	 * 历史查询保存记录
	 */
	private String newArrays[];

	/**
	 * 当前页
	 */
	private int pageNo = 1;
	/**
	 * Containers hidden after a search: llSearch on any "0" response, hot only when a student or
	 * class list is present.
	 */
	private LinearLayout hot;
	private LinearLayout llSearch;
	/**
	 * Scratch map reused while parsing search results; each row gets a fresh instance before it is
	 * added to its list.
	 */
	private HashMap<String, Object> map;
	/**
	 * Student rows from the latest search, in adapter order, so the item click handler can fetch a
	 * row's "id" by its position.
	 */
	private ArrayList<HashMap<String, Object>> lists;
	/**
	 * Class rows from the latest search; each stores the server's "name" under "className" next to
	 * its "id", and the class click handler reads both.
	 */
	private ArrayList<HashMap<String, Object>> classLists;
	/**
	 * Shared margin parameters for tag views; setHot and initView each replace it with a new
	 * instance that has 5-pixel margins on every side.
	 */
	private ViewGroup.MarginLayoutParams lp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		query = (EditText) findViewById(R.id.query);
		ImageButton search_btn = (ImageButton) findViewById(R.id.search_btn);
		TextView search_clear = (TextView) findViewById(R.id.search_clear);
		TextView history_clear = (TextView) findViewById(R.id.history_clear);
		search_btn.setOnClickListener(this);
		search_clear.setOnClickListener(this);
		history_clear.setOnClickListener(this);
		mFlowLayout = (XCFlowLayout) findViewById(R.id.flowlayout);
		mFlowLayout1 = (XCFlowLayout) findViewById(R.id.flowlayout1);
		hot = (LinearLayout) findViewById(R.id.hot);
		llSearch=(LinearLayout) findViewById(R.id.ll_serch);
		// initView runs before initHot, and both attach tag listeners that write into query, which
		// is already bound at this point.
		initView();
		initHot();

	}

	/**
	 * 热搜
	 */
	private void initHot() {
		// A fresh list is made before each request so hot words never pile up across calls; onFail
		// does nothing, so a failed request leaves the list empty and shows no tags.
		hotArrays = new ArrayList<String>();
		RequestParams params = new RequestParams();
		HttpUtil.startHttp(SearchActivity.this,
				HttpUtil.URL + "/public/hotkey", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final JSONArray data = obj.optJSONArray("data");
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						// Posted to the UI thread because setHot creates TextViews and adds them
						// to the layout.
						runOnUiThread(new Runnable() {
							public void run() {
								// Code "0" means success, "-999" sends the user to the login
								// screen, and any other code shows the server's msg as a toast.
								if (code.equals("0")) {
									if (data != null) {
										for (int i = 0; i < data.length(); i++) {
											JSONObject item = data
													.optJSONObject(i);
											String word = item.optString("word");
											hotArrays.add(word);
										}
										setHot();

									}
								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(SearchActivity.this,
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

	/**
	 * 将热搜词显示为可点击的标签
	 */
	private void setHot() {

		// MarginLayoutParams takes raw pixel values, so these margins are 5 pixels whatever the
		// screen density.
		lp = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = 5;
		lp.rightMargin = 5;
		lp.topMargin = 5;
		lp.bottomMargin = 5;
		// 为了显示效果，动态添加控件到布局当中
		if (hotArrays != null && hotArrays.size() > 0) {
			for (int i = 0; i < hotArrays.size(); i++) {
				TextView view = new TextView(this);
				final String name = hotArrays.get(i);
				view.setText(name);
				view.setTextColor(getResources().getColor(R.color.gray));
				view.setClickable(true);
				// Tapping a tag copies its word into the input box and searches at once, so a
				// successful result also stores that word in history.
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						query.setText(name);
						search(name);
					}
				});
				view.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.edittext_shape));
				mFlowLayout1.addView(view, lp);
			}
		}
	}

	private void initView() {
		searchStudentLst = (ListView) findViewById(R.id.searchStudentLst);
		searchStudentLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(SearchActivity.this,
						AttendanceHistoryActivity.class);
				// The position indexes lists, which was built in the same order as the adapter's
				// rows.
				intent.putExtra("studentID", lists.get(position).get("id")
						.toString());
				startActivity(intent);
			}
		});
		searchClassLst = (ListView) findViewById(R.id.searchClassLst);
		searchClassLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				intent.setClass(SearchActivity.this,
						AttendanceActivity.class);
				intent.putExtra("ClassName", classLists.get(position)
						.get("className").toString());
				intent.putExtra("classID", classLists.get(position)
						.get("id").toString());
				startActivity(intent);
			}
		});

		/**
		 * 历史查询显示
		 */
		SharedPreferences mysp = getSharedPreferences("search_history", MODE_PRIVATE);
		// History is one string with a comma after each query, for example "math,tom,"; split
		// drops the trailing empty piece and gives ["math","tom"]. An empty string still splits
		// into one empty element, so the isEmpty check is used rather than the array length.
		String history = mysp.getString("history", "");

		String history_arr[] = history.split(",");
		if (!history.isEmpty()) {
			mFlowLayout.setVisibility(View.VISIBLE);
			// 最多显示10条历史记录
			if (history_arr.length > 10) {
				// Keeps the 10 most recent entries, which sit at the end because save appends;
				// with 12 entries the copy starts at index 2.
				newArrays = new String[10];
				System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
			} else {
				newArrays = new String[history_arr.length];
				// Ten or fewer entries are copied whole, oldest first.
				System.arraycopy(history_arr, 0, newArrays, 0, history_arr.length);
			}

			// [-2, -2]按照默认大小显示， [-1, -1]显示大小为父控件大小
			lp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			lp.topMargin = 5;
			lp.bottomMargin = 5;
			// 为了显示效果，动态添加控件到布局当中
			if (newArrays != null && newArrays.length > 0) {
				for (int i = 0; i < newArrays.length; i++) {
					TextView view = new TextView(this);
					final String name = newArrays[i];
					view.setText(name);
					view.setTextColor(getResources().getColor(R.color.gray));
					view.setClickable(true);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							query.setText(name);
							search(name);
						}
					});
					view.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.edittext_shape));
					mFlowLayout.addView(view, lp);
				}
			}
		} else {
			// After cleanHistory the stored string is empty, so this branch hides the history
			// tags.
			mFlowLayout.setVisibility(View.GONE);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_btn:
			// The text may be empty; it is still sent as the search condition.
			if (query.getText() != null) {
				search(query.getText().toString());
			}
			break;
		case R.id.search_clear:
			finish();
			break;
		case R.id.history_clear:
			cleanHistory(v);
			break;
		default:
			break;
		}
	}

	public void search(final String name) {
		// The user cannot cancel this dialog, so each response path must close it: onOk dismisses
		// it first and onFail dismisses it too.
		final Dialog progressDialog = new Dialog(SearchActivity.this,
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
		// 学校
		params.put("schoolID", MyApplication.getInstance()
				.getSchoolID());
		// 查询条件
		params.put("conditon", name);

		// pageNo never changes in this class, so every search asks for the first page of 10 rows.
		params.put("pageNo", pageNo);
		params.put("pageSize", "10");
		HttpUtil.startHttp(SearchActivity.this,
				HttpUtil.URL + "/organization/searchStudent", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final JSONObject data = obj.optJSONObject("data");
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						progressDialog.dismiss();
						System.out.println("data" + data);
						// A refusal may come without data; its code is still handled below.
						if (data != null || !code.equals("0")) {

							// data is null only when the code is not "0", and then these lists go
							// unused; the ternaries keep the lookups from throwing.
							final JSONArray studentList = data == null ? null : data
									.optJSONArray("studentList");
							final JSONArray classList = data == null ? null : data
									.optJSONArray("classList");

							runOnUiThread(new Runnable() {
								public void run() {
									if (code.equals("0")) {

										if (data.equals(null)
												|| data.equals("")) {
										} else {
											// Only a successful search is saved to history, and
											// save skips entries already stored.
											save(name);
										}
										llSearch.setVisibility(View.GONE);
										if (studentList == null
												|| studentList.equals("")) {

										} else {
											// A new list for each search replaces the old one, so
											// click positions match the adapter that is set below.
											lists = new ArrayList<HashMap<String, Object>>();
											// 查询布局
											mFlowLayout.setVisibility(View.GONE);
											// 热点TextView
											hot.setVisibility(View.GONE);
											mFlowLayout1.setVisibility(View.GONE);
											// 学生列表
											searchStudentLst
													.setVisibility(View.VISIBLE);
											for (int i = 0; i < studentList
													.length(); i++) {
												map = new HashMap<String, Object>();
												JSONObject item = studentList
														.optJSONObject(i);
												String head = item
														.optString("avatar");
												String id = item
														.optString("id");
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
												lists.add(map);
											}
											adapter = new SearchStudentAdapter(
													getApplicationContext());
											adapter.setList(lists);
											searchStudentLst.setAdapter(adapter);
										}

										// Student and class results are handled separately, so one
										// response can show both lists at once.
										if (classList == null
												|| classList.equals("")) {

										} else {
											classLists = new ArrayList<HashMap<String, Object>>();
											mFlowLayout.setVisibility(View.GONE);
											mFlowLayout1.setVisibility(View.GONE);
											hot.setVisibility(View.GONE);
											searchClassLst
													.setVisibility(View.VISIBLE);
											for (int i = 0; i < classList
													.length(); i++) {
												map = new HashMap<String, Object>();
												JSONObject item = classList
														.optJSONObject(i);
												String headmaster = item
														.optString("headmaster");
												String id = item
														.optString("id");
												String name = item
														.optString("name");
												String teacherName = item
														.optString("teacherName");
												map.put("headmaster",
														headmaster);
												// Stored under "className" because the item click
												// handler reads this key for the "ClassName" extra.
												map.put("className", name);
												map.put("teacherName",
														teacherName);
												map.put("id", id);
												classLists.add(map);
											}

											classAdapter = new SearchClassAdapter(
													getApplicationContext());
											classAdapter.setList(classLists);
											searchClassLst.setAdapter(classAdapter);
										}
									} else if (code
											.equals("-999")) {
										progressDialog.dismiss();
										toLogin();
									} else {
										progressDialog.dismiss();
										ToastUtil.MyToast(SearchActivity.this,
												message);
									}
								}
							});
						}
					}

					@Override
					public void onFail() {
						// A failed request closes the dialog and leaves the screen as it was.
						progressDialog.dismiss();

					}
				});
	}

	/**
	 * 保存历史查询
	 * 
	 * @param text
	 */
	public void save(String text) {
		SharedPreferences mysp = getSharedPreferences("search_history", MODE_PRIVATE);
		// 取出原有内容
		String old_text = mysp.getString("history", "");
		// The new entry is built before the duplicate check but written only if the check passes.
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(text + ",");
		// 重新保存数据
		// 防止重复插入，先判断文件里面是否已经存在要插入的内容
		if (!("," + old_text).contains("," + text + ",")) {
			SharedPreferences.Editor myeditor = mysp.edit();
			myeditor.putString("history", builder.toString());
			myeditor.commit();
		}
	}

	// 清空历史记录
	public void cleanHistory(View v) {
		SharedPreferences sp = getSharedPreferences("search_history",
				Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		// Rerunning initView rebinds the list click handlers and, finding no history, hides the
		// history tags.
		initView();
	}
}
