/*
 * Lists a teacher's education background entries in a pull-to-refresh, load-more XListView,
 * fetched page by page from "/teacher/backgroudList". initData posts teacherID and the current
 * pageNo, and then parses each returned item into a HashMap of string fields on the UI thread. The
 * pageNo and isLoadMore fields are shared between the list callbacks and the response handler.
 * Refresh resets them to page 1 in replace mode. Load-more advances the page and appends to the
 * existing adapter. onRestart repeats the fetch with whatever page and mode are current.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.EducationBgAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import me.maxwin.view.XListView;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 教育背景的列表
 *
 */
public class EducationActivity extends UIFragmentActivity implements View.OnClickListener{
	private TextView title_text;
	private ArrayList<HashMap<String, Object>> lstImageItem;
	private EducationBgAdapter mAdapter;
	private XListView mListView;
	private HashMap<String, Object> map;
	private String teacherID;
	private EducationActivity mContext;
    /**
     * Holds the page number sent with the next request; it starts at 1 and is only raised by
     * onLoadMore.
     */
    private int pageNo = 1;
    /**
     * Selects how a response is applied: false builds a fresh adapter, and true appends to the
     * adapter built earlier.
     */
    private boolean isLoadMore = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_education_background);
		mContext = this;
		initView();
		initData();
	}
	private void initData() {
		Intent intent = this.getIntent();
		teacherID = intent.getStringExtra("teacherID");
		// A new list is made on each call, so every response is parsed into a list holding only
		// that page's rows.
		lstImageItem = new ArrayList<HashMap<String, Object>>();

		// The dialog cannot be cancelled by the user; every branch of onOk and onFail dismisses
		// it.
		final Dialog progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("teacherID", teacherID);
		params.put("pageNo", pageNo);
		HttpUtil.startHttp(this, HttpUtil.URL + "/teacher/backgroudList", params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
                EducationActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
                            // A page with fewer than 10 rows turns off pull-to-load. For example,
                            // 7 rows means no further page is offered.
                            if (data != null && data.length() < 10){
                                mListView.setPullLoadEnable(false);
                            }
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject item = data.optJSONObject(i);
									String id = item.optString("id");
									String teacherId = item.optString("teacherId");
									String startTime = item.optString("startTime");
									String endTime = item.optString("endTime");
									String school = item.optString("school");
									String major = item.optString("major");
									String education = item.optString("education");
									String createTime = item.optString("createTime");
									String updateTime = item.optString("updateTime");
									map.put("id", id);
									map.put("teacherId", teacherId);
									map.put("startTime", startTime);
									map.put("endTime", endTime);
									map.put("school", school);
									map.put("major", major);
									map.put("education", education);
									map.put("createTime", createTime);
									map.put("updateTime", updateTime);
									lstImageItem.add(map);
								}
								// Only a first-page load creates the adapter. The load-more path
								// below relies on mAdapter having been set by an earlier
								// first-page response.
								if (!isLoadMore) {
									mAdapter = new EducationBgAdapter(mContext);
									mAdapter.setList(lstImageItem);
								}
								// An empty page skips both setAdapter and stopListRefresh, so the
								// displayed rows stay as they were.
								if (lstImageItem.size() > 0) {
									if (isLoadMore) {
										mAdapter.addList(lstImageItem);
										mListView.setAdapter(mAdapter);
									} else {
										mAdapter.setList(lstImageItem);
										mListView.setAdapter(mAdapter);
									}
									stopListRefresh();
								}
							}
						} else if (code.equals("-999")) {
							progressDialog.dismiss();
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(EducationActivity.this, message);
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
	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("教育背景");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		mListView = (XListView) findViewById(R.id.check_class_detail_lst);
		mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                isLoadMore = false;
                pageNo = 1;
                initData();
                mListView.stopRefresh();
                // The pattern produces the refresh timestamp shown in the list header as year,
                // month, day and then time of day.
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日    HH:mm:ss     ");
                Date curDate = new Date(System.currentTimeMillis());
                String time = formatter.format(curDate);
                mListView.setRefreshTime(time);
            }

            @Override
            public void onLoadMore() {
                // The flag is set before initData, so the response handler appends this page
                // instead of replacing the adapter.
                isLoadMore = true;
                pageNo = pageNo + 1;
                initData();
                mListView.stopLoadMore();
            }

        });
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;

		default:
			break;
		}
	}
	@Override
	protected void onRestart() {
		// The fetch reuses the current pageNo and isLoadMore. After a load-more, the returning
		// screen requests that same later page again.
		initData();
		super.onRestart();
	}

    /**
     * Ends whichever indicator matches the current mode: load-more when appending, pull-refresh
     * otherwise.
     */
    private void stopListRefresh() {
        if (isLoadMore) {
            // 停止加载更多
            mListView.stopLoadMore();
        } else {
            // 停止刷新
            mListView.stopRefresh();
        }
    }
}
