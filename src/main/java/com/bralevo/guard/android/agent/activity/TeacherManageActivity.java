/*
 * Shows a school's staff as a paged, pull-to-refresh list that can be swiped to delete, with data
 * fetched from the server. The shared fields isLoadMore and pageNo must be set before each call to
 * initData. They decide whether a response replaces or extends the adapter's list and which
 * refresh indicator is stopped. On failure they are rolled back. Returning from other screens via
 * onRestart, or from the delete dialog via request code 1, resets to page 1 and reloads.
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

/**
 * 教职员管理界面
 *
 */
public class TeacherManageActivity extends UIFragmentActivity implements View.OnClickListener{
	private ListView lst;
	/**
	 * Holds only the rows parsed from the latest response. initData replaces it with a new list on
	 * every call, so when loading more, the adapter receives just the new page to append.
	 */
	private ArrayList<HashMap<String,Object>> lstImageItem; //存放数据
	private TeacherManageActivity mContext;
	private TextView title_text;
	private Button title_right_search_btn;

	private SwipeMenuListView mListView;
	private SwipeMenuListViewAdapter mAdapter;

	final Calendar c = Calendar.getInstance();
	/**
	 * Read by the response callbacks to choose between appending and replacing, to pick
	 * stopLoadMore or stopRefresh, and to decide whether a failed request rolls back pageNo.
	 */
	private boolean isLoadMore = false;
	private int pageNo = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_student_manage);
		mContext = this;
		initView();
		initData();
	}

	/**
	 * Shows a non-cancelable loading dialog, then requests page pageNo with page size 10 for the
	 * current school. The dialog is dismissed in every response branch and on failure.
	 */
	private void initData() {
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		final Dialog progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView tv_msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		tv_msg.setText("数据加载中...");
		progressDialog.show();

		RequestParams params = new RequestParams();
        params.put("schoolID", MyApplication.getInstance().getSchoolID());
        params.put("pageNo", pageNo);
        params.put("pageSize", "10");

		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/myTeacher", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
                final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
			
				// The parsed results are applied through runOnUiThread because the adapter and the
				// list view are changed here.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
							// Each JSON entry becomes a new map with the keys head, name, phone,
							// class (read from jobStr) and id. The item-click and swipe-menu
							// handlers read id and name back by these keys.
							for(int i = 0 ;i<data.length(); i++){
								map = new HashMap<String, Object>();
								JSONObject item = data.optJSONObject(i);
								String head = item.optString("avatar");
								String id = item.optString("id");
								String name = item.optString("name");
								String phone = item.optString("phone");
								String className = item.optString("jobStr");
								map.put("head", head);
								map.put("name", name);
								map.put("phone", phone);
								map.put("class", className);
								map.put("id", id);
								lstImageItem.add(map);
							}
							if (isLoadMore){
								mAdapter.addList(lstImageItem);
							}else {
								mAdapter.setList(lstImageItem);
							}
							// A short page ends paging: with page size 10, a reply of 7 rows
							// disables pull-to-load. Exactly 10 rows keep it enabled, even if the
							// next page turns out to be empty.
							if (data.length()<10){
								mListView.setPullLoadEnable(false);
							}else {
								mListView.setPullLoadEnable(true);
							}

							// The adapter is attached only on a fresh load. When appending, the
							// adapter already in the list is kept and its data grows.
							if (!isLoadMore) {
								mListView.setAdapter(mAdapter);
							}

							stopListRefresh();

						}else if(code.equals("-999")){
							progressDialog.dismiss();
							toLogin();
						} else {
                            progressDialog.dismiss();
                            ToastUtil.MyToast(TeacherManageActivity.this, message);
                            // Undoes the increment made in onLoadMore so the same page is
                            // requested next time. For example, a failure while loading page 3
                            // leaves pageNo at 2.
                            if (isLoadMore) {
                                pageNo--;
                            }
                            stopListRefresh();
                        }
					}

					private void stopListRefresh() {
						if (isLoadMore){
							mListView.stopLoadMore();
						}else {
							mListView.stopRefresh();
						}

					}
				});
			}

			@Override
			public void onFail() {
				// Rolls back pageNo like the error branch does, but shows no toast, so the only
				// visible effect is that the indicator stops.
				progressDialog.dismiss();
				if (isLoadMore) {
					pageNo--;
					mListView.stopLoadMore();
				} else {
					mListView.stopRefresh();
				}
			}
		});
	}

	/**
	 * Reassigned to a fresh map for every parsed row, so rows added to the list never share one
	 * map.
	 */
	HashMap<String, Object> map;
	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout)findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) this.findViewById(R.id.title_textView);
		TextView add_tv = (TextView)findViewById(R.id.add_tv);
		add_tv.setText("添加教职员");
		title_text.setText("教职员管理");
		title_right_search_btn = (Button) findViewById(R.id.title_bar_btn_search);
		title_right_search_btn.setVisibility(View.VISIBLE);
		title_right_search_btn.setOnClickListener(this);
		LinearLayout add = (LinearLayout) findViewById(R.id.add_ll);
		add.setOnClickListener(this);
		LinearLayout del = (LinearLayout) findViewById(R.id.del_ll);
		del.setOnClickListener(this);

		mListView = (SwipeMenuListView) findViewById(R.id.student_lstview);
		mAdapter = new SwipeMenuListViewAdapter(mContext, null);

		mListView.setPullLoadEnable(true);
		mListView.setPullRefreshEnable(true);

        ListViewEmptyViewHelper listViewEmptyViewHelper = new ListViewEmptyViewHelper(mListView);
        listViewEmptyViewHelper.tvMsg.setText(Html.fromHtml("还没有教职工，快去<font color='red'>添加</font>吧!"));
        listViewEmptyViewHelper.tvMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent_add = new Intent(TeacherManageActivity.this, AddTeacherActivity.class);
                startActivity(intent_add);
            }
        });

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// List positions are one ahead of adapter indices here: tapping row 1 reads index
				// 0. Only the id and name of the tapped row are passed to the detail screen.
				String teacherId = mAdapter.getList().get(position-1).get("id").toString();
				String name = mAdapter.getList().get(position-1).get("name").toString();
				Intent detail = new Intent(mContext,TeacherDetailActivity.class);
				detail.putExtra("id", teacherId);
				detail.putExtra("name", name);
				startActivity(detail);
			}
		});

		// Refresh resets to page 1 and stamps the header with the current time. Load more advances
		// pageNo before requesting, and a failed request undoes that.
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isLoadMore = false;
				pageNo = 1;
				initData();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				pageNo++;
				initData();
			}
		});

		// step 1. create a MenuCreator
		SwipeMenuCreator creator = new SwipeMenuCreator() {

			// Builds one red, 90dp-wide delete action, so index 0 in the menu-click callback is
			// always this item.
			@Override
			public void create(SwipeMenu menu) {

				// create "delete" item
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9,
						0x3F, 0x25)));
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
		mListView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				switch (index) {
					case 0:
						// delete
						Intent intent = new Intent(mContext,
								DialogDelStudentActivity.class);
						// Here the menu callback's position is used directly as the adapter index.
						// Request code 1 makes onActivityResult reload the list when the dialog
						// closes.
						intent.putExtra("idJSON", mAdapter.getList()
								.get(position).get("id").toString());
						intent.putExtra("type", "delTeacher");
						startActivityForResult(intent, 1);
						break;
				}
			}
		});

		// set SwipeListener
		mListView.setOnSwipeListener(new SwipeMenuListView.OnSwipeListener() {

			@Override
			public void onSwipeStart(int position) {
			}

			@Override
			public void onSwipeEnd(int position) {
			}
		});
	}

	/**
	 * Routes the back area, add, delete and search buttons. Each button except back opens a
	 * separate screen without waiting for a result.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.add_ll:
			Intent intent_add = new Intent(TeacherManageActivity.this, AddTeacherActivity.class);
			startActivity(intent_add);
			break;
		case R.id.del_ll:
			Intent intent_del = new Intent(TeacherManageActivity.this, DelTeacherActivity.class);
			startActivity(intent_del);
			break;
		case R.id.fanhui_rl:
			this.finish();
			break;
		case R.id.title_bar_btn_search:
			Intent intent = new Intent(this, SearchTeacherWithHisActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * Converts density-independent pixels using the screen metrics. For example, dp2px(90) at a
	 * density of 2.0 gives 180. The cast truncates any fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}

	/**
	 * Posts the given id string as teacherIDJSON for the current school. On code 0 it removes the
	 * row at position from the adapter locally, without reloading. Failure gives no feedback.
	 */
	private void del(final String idJSON, final int position) {

		RequestParams rp = new RequestParams();
        rp.put("schoolID", MyApplication.getInstance().getSchoolID());
        rp.put("teacherIDJSON", idJSON);

		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/deleteTeacher", rp, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
                final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
			
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							mAdapter.deleteItem(position);
                            ToastUtil.MyToast(TeacherManageActivity.this, message);
						}else if(code.equals("-999")){
							toLogin();
						} else {
                            ToastUtil.MyToast(TeacherManageActivity.this, message);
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
			// Reloads from page 1 each time the activity returns from being stopped, such as after
			// the add, detail or search screens, so that changes made there appear.
			isLoadMore = false;
			pageNo = 1;
			initData();
			
		super.onRestart();
	}

	/**
	 * 从删除教师界面返回
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request code 1 triggers a full reload regardless of resultCode, so a cancelled delete
		// dialog also refreshes the list.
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
