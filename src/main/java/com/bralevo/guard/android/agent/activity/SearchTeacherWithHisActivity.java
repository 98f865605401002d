/*
 * Lets the user search the current school's teachers by keyword and shows recent searches as
 * tappable tags. Past queries are kept in the "history" entry of the "search_history" preferences
 * as one comma-terminated string. initView reads that string into the flow layout, save appends to
 * it after each successful search, and cleanHistory wipes it and rebuilds the view. search posts
 * the keyword, school ID and page number to /organization/searchTeacher, turns each returned
 * teacher into a map row and gives the rows to the shared adapter. The rows either replace the
 * adapter contents or are appended, depending on isLoadMore. The search button, history tags,
 * load-more callback and response handlers all read and change pageNo and isLoadMore.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.SwipeMenuListViewAdapter;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.ui.XCFlowLayout;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师搜索历史页面
 *
 */
public class SearchTeacherWithHisActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private XCFlowLayout mFlowLayout;
	private ViewGroup.MarginLayoutParams lp;
	private EditText query;
	private SwipeMenuListViewAdapter adapter;
	/**
	 * Holds at most the ten most recent history entries, oldest first, in the order they are added
	 * to the flow layout.
	 */
	private String[] newArrays;
	/**
	 * Holds only the rows of the latest response, because search assigns a new list on every call.
	 */
	private ArrayList<HashMap<String, Object>> lists;
	private HashMap<String, Object> map;
	private XListView searchStudentLst;
	/**
	 * True while the pending request fetches a next page; it decides whether rows are appended or
	 * replace the adapter contents, and which list indicator is stopped.
	 */
	private boolean isLoadMore = false;
	/**
	 * One-based page sent to the server; it goes up before a load-more request and comes back down
	 * if that request fails.
	 */
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_no_hot);
		query = (EditText) findViewById(R.id.query);
		ImageButton search_btn = (ImageButton) findViewById(R.id.search_btn);
		TextView search_clear = (TextView) findViewById(R.id.search_clear);
		TextView history_clear = (TextView) findViewById(R.id.history_clear);
		search_btn.setOnClickListener(this);
		search_clear.setOnClickListener(this);
		history_clear.setOnClickListener(this);
		mFlowLayout = (XCFlowLayout) findViewById(R.id.flowlayout);
		initView();

	}

	private void initView() {
		// 初始化adapter
		adapter = new SwipeMenuListViewAdapter(this, null);

		lists = new ArrayList<HashMap<String, Object>>();
		searchStudentLst = (XListView) findViewById(R.id.searchStudentLst);

		// Both pull gestures start disabled; load-more is turned on only after a response with at
		// least ten rows.
		searchStudentLst.setPullRefreshEnable(false);
		searchStudentLst.setPullLoadEnable(false);

		searchStudentLst.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

			}

			@Override
			public void onLoadMore() {
				// The page counter moves before the request is sent, and the text still in the box
				// is searched again for that page.
				isLoadMore = true;
				pageNo++;
				if (query.getText() != null) {
					search(query.getText().toString());
				}

			}
		});

		searchStudentLst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows are read from the adapter at position - 1, so the list view's first row is
				// not counted as a data row. Rows with an id are teachers and open the detail
				// page; rows without one are the role rows added by search.
				if (adapter.getList().get(position - 1).get("id") != null) {
					Intent detailIntent = new Intent(
							SearchTeacherWithHisActivity.this,
							TeacherDetailActivity.class);

					detailIntent.putExtra("id",
							adapter.getList().get(position - 1).get("id").toString());

					detailIntent.putExtra("name",
							adapter.getList().get(position - 1).get("name").toString());
					startActivity(detailIntent);
				} else {
					String name = adapter.getList().get(position - 1).get("name")
							.toString();

					// Role rows open the schedule page filtered by that role; any name other than
					// the two checked here falls through to 班主任.
					if (name.equals("通勤老师")) {
						Intent intent = new Intent(
								SearchTeacherWithHisActivity.this,
								TeacherAllScheduledActivity.class);
						intent.putExtra("type", "通勤老师");
						startActivity(intent);

					} else if (name.equals("助教")) {
						Intent intent = new Intent(
								SearchTeacherWithHisActivity.this,
								TeacherAllScheduledActivity.class);
						intent.putExtra("type", "助教");
						startActivity(intent);
					} else {
						Intent intent = new Intent(
								SearchTeacherWithHisActivity.this,
								TeacherAllScheduledActivity.class);
						intent.putExtra("type", "班主任");
						startActivity(intent);

					}

				}

			}
		});

		// 将名字存进数组
		SharedPreferences sp = getSharedPreferences("search_history",
				MODE_PRIVATE);
		String st = sp.getString("history", "");

		// Entries are stored comma-terminated, so "张三,李四," splits into two names because split
		// drops the trailing empty string; an empty preference hides the tag area instead.
		String[] history_arr = st.split(",");
		// 长度控制
		if (!st.isEmpty()) {
			mFlowLayout.setVisibility(View.VISIBLE); 
			// Only the last ten entries are shown: with 12 stored names the copy starts at index 2
			// and takes indexes 2 to 11.
			if (history_arr.length > 10) {
				newArrays = new String[10];
				System.arraycopy(history_arr, history_arr.length - 10, newArrays, 0, 10);
			} else {
				newArrays = new String[history_arr.length];
				System.arraycopy(history_arr, 0, newArrays, 0,
						history_arr.length);
			}
			lp = new ViewGroup.MarginLayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			lp.leftMargin = 5;
			lp.rightMargin = 5;
			lp.topMargin = 5;
			lp.bottomMargin = 5;

			if (newArrays != null && newArrays.length > 0) {
				for (int i = 0; i < newArrays.length; i++) {
					final TextView view = new TextView(this);
					final String name = newArrays[i];
					view.setText(name);
					view.setTextColor(getResources().getColor(R.color.gray));
					view.setClickable(true);
					view.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Unlike the search button, a tag tap does not reset pageNo or
							// isLoadMore before searching.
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
			mFlowLayout.setVisibility(View.GONE); 
		}
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.search_btn:
			// Only a non-empty query starts a new search; resetting pageNo and isLoadMore makes
			// the response replace the adapter contents instead of appending to them.
			if (query.getText() != null && !query.getText().toString().equals("")) {
				// 新的搜索从第一页开始
				pageNo = 1;
				isLoadMore = false;
				lists.clear();
				search(query.getText().toString());
			}
			break;

		case R.id.search_clear:
			// 返回
			finish();
			break;

		case R.id.history_clear:
			// Clearing history also empties the result list and turns off load-more before the
			// stored entries are removed.
			if (adapter != null) {
				adapter.clearList();
				searchStudentLst.setPullLoadEnable(false);
			}

			// 清除
			cleanHistory(v);
			break;

		default:
			break;
		}

	}

	@SuppressWarnings("deprecation")
	public void search(final String name) {
		final Dialog progressDialog = new Dialog(
				SearchTeacherWithHisActivity.this, R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(
				android.R.color.transparent);
		TextView msg = (TextView) progressDialog
				.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		lists = new ArrayList<HashMap<String, Object>>();
		RequestParams params = new RequestParams();
		// The page size is fixed at 10, which is the same threshold the response handler uses to
		// decide whether another page may exist.
		params.put("conditon", name);
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("pageNo", pageNo);
		params.put("pageSize", "10");

		HttpUtil.startHttp(SearchTeacherWithHisActivity.this,
				HttpUtil.URL + "/organization/searchTeacher",
				params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {

				final JSONObject data = obj.optJSONObject("data");
				final String code = obj.optString("code");
				final String message = obj.optString("msg");

				SearchTeacherWithHisActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Code "0" means success, "-999" sends the user to login, and any other
						// code shows the server message.
						if (code.equals("0")) {// 0表示成功
							progressDialog.dismiss();

							JSONArray teacherList = data
									.optJSONArray("teacherList");

							if (teacherList.length() > 0) {
								mFlowLayout.setVisibility(View.GONE); 
								searchStudentLst.setVisibility(View.VISIBLE);
								// A full page of ten teachers turns on load-more; fewer teachers
								// means the last page was reached.
								if (teacherList.length() < 10) {
									searchStudentLst.setPullLoadEnable(false);
								} else {
									searchStudentLst.setPullLoadEnable(true);
								}

								// 搜索成功数据存进sp
								save(name);

								// Each teacher becomes a map keyed head, name, phone, class (taken
								// from jobStr) and id, which are the keys the item click handler
								// reads.
								for (int i = 0; i < teacherList.length(); i++) {
									map = new HashMap<String, Object>();

									JSONObject item = teacherList
											.optJSONObject(i);
									String head = item.optString("avatar");
									String id = item.optString("id");
									String teacherName = item.optString("name");
									String phone = item.optString("phone");
									String jobStr = item.optString("jobStr");

									map.put("head", head);
									map.put("name", teacherName);
									map.put("phone", phone);
									map.put("class", jobStr);
									map.put("id", id);

									lists.add(map);
								}

								// After the teachers, a role row with no id is added for each role
								// name found inside the query; for example, the query "班主任张" adds
								// a 班主任 row.
								map = new HashMap<String, Object>();

								// 班主任，通勤老师，助教
								if (name.indexOf("班主任") != -1) {
									map.put("name", "班主任");

									lists.add(map);
								}
								if (name.indexOf("通勤老师") != -1) {
									map.put("name", "通勤老师");
									lists.add(map);
								}

								if (name.indexOf("助教") != -1) {
									map.put("name", "助教");
									lists.add(map);
								}

								// The load-more switch is decided again from the combined count,
								// so role rows can raise nine teachers to ten rows and turn it on.
								if (lists.size() > 0) {
									if (lists.size() < 10) {
										searchStudentLst
												.setPullLoadEnable(false);
									} else {
										searchStudentLst
												.setPullLoadEnable(true);
									}
									if (isLoadMore) {
										adapter.addList(lists);
									} else {
										adapter.setList(lists);
									}

									searchStudentLst.setAdapter(adapter);
									stopListRefresh();

								} else {
									ToastUtil.MyToast(
											SearchTeacherWithHisActivity.this,
											message);
								}

							} else {
								// When no teachers come back, the query is still saved to history,
								// and the role check runs the other way round.
								mFlowLayout.setVisibility(View.GONE); 
								searchStudentLst.setVisibility(View.VISIBLE);

								// 搜索成功数据存进sp
								save(name);

								// Here the query must be part of a role name, so "助" matches 助教;
								// because of the else-if chain, only the first matching role is
								// added.
								map = new HashMap<String, Object>();

								// 班主任，通勤老师，助教
								if ("班主任".indexOf(name) != -1) {
									map.put("name", "班主任");

									lists.add(map);
								} else if ("通勤老师".indexOf(name) != -1) {
									map.put("name", "通勤老师");
									lists.add(map);

								} else if ("助教".indexOf(name) != -1) {
									map.put("name", "助教");
									lists.add(map);

								}
								if (lists.size() > 0) {
									if (lists.size() < 10) {
										searchStudentLst
												.setPullLoadEnable(false);
									} else {
										searchStudentLst
												.setPullLoadEnable(true);
									}

									if (isLoadMore) {
										adapter.addList(lists);
									} else {
										adapter.setList(lists);
									}
									searchStudentLst.setAdapter(adapter);
									stopListRefresh();
									isLoadMore = false;
								} else {
									// With nothing to show, a load-more only reports that there
									// are no more results and keeps the current rows, while a new
									// search clears the list.
									if (isLoadMore) {
										Toast.makeText(
												SearchTeacherWithHisActivity.this,
												"没有更多的结果", Toast.LENGTH_SHORT)
												.show();
									} else {
										if (adapter != null) {
											adapter.clearList();
											searchStudentLst
													.setPullLoadEnable(false);
										}
										Toast.makeText(
												SearchTeacherWithHisActivity.this,
												"无搜索结果请重新搜索",
												Toast.LENGTH_SHORT).show();
									}
									searchStudentLst.setPullLoadEnable(false);
									stopListRefresh();

									isLoadMore = false;

								}

							}

						} else if (code.equals("-999")) {
							// Code -999 closes the dialog and hands over to toLogin.
							progressDialog.dismiss();
							toLogin();
						} else {
							progressDialog.dismiss();
							Toast.makeText(SearchTeacherWithHisActivity.this,
									message, Toast.LENGTH_SHORT).show();
							// Rolling pageNo back makes the next load-more ask for the same page
							// again.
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
				// A network failure only closes the dialog and rolls back the page; no message is
				// shown.
				if (isLoadMore) {
					pageNo--;
				}
				stopListRefresh();
			}
		});

	}

	public void save(String text) {

		SharedPreferences mysp = getSharedPreferences("search_history",
				MODE_PRIVATE);
		String old_text = mysp.getString("history", "");
		StringBuilder builder = new StringBuilder(old_text);
		builder.append(text + ",");

		// 判断是否存在重复数据
		if (!("," + old_text).contains("," + text + ",")) {
			// A comma is put in front so the first entry can also match: old "a,b," becomes
			// ",a,b,", which contains ",b,", so searching b again leaves history unchanged, while
			// c is appended to give "a,b,c,".
			SharedPreferences.Editor myeditor = mysp.edit();
			myeditor.putString("history", builder.toString());
			myeditor.commit();
		}
	}

	/**
	 * Clears every key in the search_history preferences, then re-runs initView, which finds no
	 * history, hides the tag area and recreates the adapter and row list.
	 */
	public void cleanHistory(View v) {
		SharedPreferences sp = getSharedPreferences("search_history",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
		initView();
	}

	/**
	 * Stops the footer indicator after a load-more and the header indicator otherwise, so it must
	 * run before isLoadMore is reset.
	 */
	private void stopListRefresh() {
		if (isLoadMore) {
			searchStudentLst.stopLoadMore();
		} else {
			searchStudentLst.stopRefresh();
		}

	}
}
