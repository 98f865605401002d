/*
 * Lists the current school's classes, page by page, in a pull-to-refresh list with a swipe menu.
 * initData posts schoolID, pageNo and a pageSize of 10 to /organization/myClass behind a modal
 * progress dialog. Each returned class becomes a map of classID, className and studentcount, and
 * the page either replaces or extends the adapter's list depending on isLoadMore. Pull-to-refresh,
 * onRestart and a return from the delete dialog all reset to page 1, while load-more advances
 * pageNo. Tapping a row opens ClassInfoActivity, and swiping shows a delete item.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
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
import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.ClassAdapter;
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

public class ClassManageActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private TextView title_text;
	private ClassManageActivity mContext;
	final Calendar c = Calendar.getInstance();
	private SwipeMenuListView mListView;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private HashMap<String, Object> map;
	private ClassAdapter mAdapter;
	/**
	 * pageNo is 1-based; isLoadMore picks between appending and replacing the list and which
	 * indicator stopListRefresh stops.
	 */
	private int pageNo = 1;
	private boolean isLoadMore = false;
	private TextView tvMainClassOrganzation;
	private TextView tvBranchOrganzation;
	private TextView submit;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_class_manage);
		mContext = this;
		initView();
		initData();
		
	}

	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("班级管理");
		LinearLayout addclass = (LinearLayout)findViewById(R.id.addclass_ll);
		addclass.setOnClickListener(this);
		tvMainClassOrganzation = (TextView) findViewById(R.id.tv_main_organzation);
		tvBranchOrganzation = (TextView) findViewById(R.id.tv_branch_organzation);
		if(!TextUtils.isEmpty(MyApplication.getInstance().getMainAgentName())){
			tvMainClassOrganzation.setText(MyApplication.getInstance().getMainAgentName());
		}
		if(!TextUtils.isEmpty(MyApplication.getInstance().getAgentName())){
			tvBranchOrganzation.setText(MyApplication.getInstance().getAgentName());
		}
		mListView = (SwipeMenuListView) findViewById(R.id.class_lst);
		mAdapter = new ClassAdapter(mContext);
		mListView.setHeaderDividersEnabled(false);
		mListView.setFooterDividersEnabled(false);
		// Load-more starts off and is switched on only after a page returns 10 or more items.
		mListView.setPullLoadEnable(false);
		mListView.setPullRefreshEnable(true);
		ListViewEmptyViewHelper listViewEmptyViewHelper = new ListViewEmptyViewHelper(mListView);
		// When the list is empty this message is shown, and tapping it opens AddClassActivity.
		listViewEmptyViewHelper.tvMsg.setText(Html.fromHtml("您还没有班级，快去<font color='red'>添加</font>吧!"));
		listViewEmptyViewHelper.tvMsg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent =new Intent(ClassManageActivity.this,AddClassActivity.class);
				startActivity(intent);
				
			}
		});
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The pull-to-refresh list puts its header at position 0, so the first class, at
				// position 1, is read from list index 0.
				String classID = mAdapter.getList().get(position - 1)
						.get("classID").toString();
				String className = mAdapter.getList().get(position - 1)
						.get("className").toString();
				Intent classInfo = new Intent(mContext, ClassInfoActivity.class);
				classInfo.putExtra("classID", classID);
				classInfo.putExtra("className", className);
				startActivity(classInfo);

			}
		});
		mListView.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				isLoadMore = false;
				pageNo = 1;
				// 加载数据
				initData();
				// The formatted current time is shown as the last-refresh label on the list
				// header.
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy年MM月dd日    HH:mm:ss     ");
				Date curDate = new Date(System.currentTimeMillis());
				String time = formatter.format(curDate);
				mListView.setRefreshTime(time);
			}

			@Override
			public void onLoadMore() {
				isLoadMore = true;
				pageNo++;
				// 加载数据
				initData();
			}
		});

		SwipeMenuCreator creator = new SwipeMenuCreator() {

			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(
						getApplicationContext());
				// set item background
				deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F,
						0x25)));
				// The delete button width is 90 dp converted to pixels, e.g. 180 px on a screen
				// with density 2.0.
				deleteItem.setWidth(dp2px(90));
				deleteItem.setTitle("删除");
				deleteItem.setTitleColor(Color.parseColor("#FFFFFF"));
				deleteItem.setTitleSize(18);
				menu.addMenuItem(deleteItem);
			}
		};
		mListView.setMenuCreator(creator);
		mListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {

					@Override
					public void onMenuItemClick(int position, SwipeMenu menu,
							int index) {
						// studentcount is stored as a string, so only an exact "0" allows
						// deletion; a class with "3" students only gets a toast.
						if (mAdapter.getList().get(position).get("studentcount").equals("0")) {
							Intent intent = new Intent(mContext,
									DialogDelStudentActivity.class);
							String idJSON = mAdapter.getList()
									.get(position).get("classID")
									.toString();
							intent.putExtra("idJSON", idJSON);
							intent.putExtra("type", "delClass");
							// Request code 1 is matched in onActivityResult, which reloads page 1
							// whatever result the dialog returns.
							startActivityForResult(intent, 1);
						} else {
							ToastUtil.MyToast(ClassManageActivity.this, "学生数量不为零，无法删除");
						}
						
					}
				});
	}

	private void initData() {
		// Each call builds a new list for just this page; whether it replaces or extends the
		// adapter's data is decided after the loop.
		lstImageItem = new ArrayList<HashMap<String, Object>>();
		// The dialog cannot be cancelled by the user; it is dismissed on success, on an error code
		// other than "-999", and in onFail.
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
		params.put("pageNo", pageNo);
		// The page size of 10 matches the threshold at the end of the success path that decides
		// whether load-more stays enabled.
		params.put("pageSize", "10");
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/myClass", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(final JSONObject obj) {
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONArray data = obj.optJSONArray("data");
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								if (code.equals("0")) {
									progressDialog.dismiss();
									for (int i = 0; i < data.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject item = data
												.optJSONObject(i);
										String id = item.optString("id");
										String className = item
												.optString("name");
										String studentcount = item.optString("studentcount");
										map.put("className", className);
										map.put("studentcount", studentcount);
										map.put("classID", id);
										lstImageItem.add(map);
									}
									// On load-more the page is appended after the rows already
									// shown; otherwise the adapter's list is replaced and the
									// adapter is set on the list again.
									if (isLoadMore) {
										mAdapter.addList(lstImageItem);
										mAdapter.notifyDataSetChanged();
									} else {
										mAdapter.setList(lstImageItem);
										mListView.setAdapter(mAdapter);
									}
									stopListRefresh();
									// A page of 7 items turns load-more off. A full page of 10
									// keeps it on, so if no more classes exist the next load
									// returns 0 items and turns it off then.
									mListView.setPullLoadEnable(data.length() >= 10);
								} else {
									if (code.equals("-999")) {
										toLogin();
									} else {
										progressDialog.dismiss();
										ToastUtil.MyToast(mContext, message);
									}
								}
							}
						});
					}

					@Override
					public void onFail() {
						progressDialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.addclass_ll:
			Intent intent =new Intent(this,AddClassActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
		
	}
	/**
	 * Converts density-independent pixels to whole pixels for this screen, truncating any
	 * fraction.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
				getResources().getDisplayMetrics());
	}
	/**
	 * Closes the screen, the same effect as tapping the back area in onClick.
	 */
	public void back(View v) {
		finish();
	}
	@Override
	protected void onRestart() {
		// Resets to page 1 so returning to this screen reloads the list from the start instead of
		// appending to it.
		isLoadMore = false;
		pageNo = 1;
		initData();
		super.onRestart();
	}
	/**
	 * Stops whichever indicator started the load: the footer for load-more, the header for
	 * refresh.
	 */
	private void stopListRefresh() {
		if (isLoadMore)
			mListView.stopLoadMore();
		else
			mListView.stopRefresh();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Request code 1 comes from the delete dialog; the list is reloaded from page 1 so a
			// removed class disappears.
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
