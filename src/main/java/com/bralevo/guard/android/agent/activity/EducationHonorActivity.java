/*
 * Lists a teacher's honor records, fetched from "/teacher/honorList" with the teacherID extra. It
 * reuses the education background layout and list view and retitles the screen. Pull-to-refresh
 * and load-more are off, so the list reloads only through getData, from onCreate or onRestart.
 * Each successful response maps items to "id", "name" and "time" entries, and a new
 * HonorListViewAdapter is bound over them.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.HonorListViewAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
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

public class EducationHonorActivity extends UIFragmentActivity implements View.OnClickListener{
    public XListView mListView;
    public HashMap<String, Object> map;
    public List<HashMap<String, Object>> list;
    private HonorListViewAdapter mAdapter;

    /**
     * pageNo is never sent with the honor request, so every fetch asks for the same unpaged list.
     */
    public int pageNo = 1;
    public TextView submit;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_education_background);
        initView();
        getData();
    }

    private void getData() {
    	// The teacher id is read on every call, so a reload after onRestart uses the same extra as
    	// the first load.
    	String teacherID = this.getIntent().getStringExtra("teacherID");
        // The list is rebuilt per call, and the adapter made below shows only the latest response.
        list = new ArrayList<HashMap<String, Object>>();
        final Dialog progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
		RequestParams params = new RequestParams();
		params.put("teacherID", teacherID);
		HttpUtil.startHttp(this, HttpUtil.URL + "/teacher/honorList", params, new HttpUtil.HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONArray data = obj.optJSONArray("data");
                EducationHonorActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (code.equals("0")) {
							progressDialog.dismiss();
                            // Fewer than 10 rows keeps load-more off; initView has already
                            // disabled it.
                            if (data != null && data.length() < 10){
                                mListView.setPullLoadEnable(false);
                            }
							if (data != null) {
								for (int i = 0; i < data.length(); i++) {
									map = new HashMap<String, Object>();
									JSONObject item = data.optJSONObject(i);
									String id = item.optString("id");
									String time = item.optString("time");
									String name = item.optString("name");
									map.put("id", id);
									map.put("name", name);
									map.put("time", time);
									list.add(map);
								}
								// The adapter is replaced on each successful response rather than
								// updated.
								mAdapter = new HonorListViewAdapter(EducationHonorActivity.this);
								mAdapter.setList(list);
								mListView.setAdapter(mAdapter);
							}
						} else if (code.equals("-999")) {
							progressDialog.dismiss();
							toLogin();
						} else {
							progressDialog.dismiss();
							ToastUtil.MyToast(EducationHonorActivity.this, message);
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
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_textView);
        title.setText("获奖记录");

        // The view id is shared with the education background screen because both use the same
        // layout file.
        mListView = (me.maxwin.view.XListView) findViewById(R.id.check_class_detail_lst);
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request codes are handled here; the result only goes to the superclass.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fanhui_rl:
                finish();
                break;
        }

    }
	@Override
	protected void onRestart() {
		// Refetches on return, so honors changed on another screen appear without a manual
		// refresh.
		getData();
		super.onRestart();
	}
}
