/*
 * Fetches the family phone numbers of one student and shows them in a list. onCreate sets the
 * title and back area, then initData posts the studentId extra as studentID to the /parent/family
 * endpoint through HttpUtil. The callback reads code, msg and data, then switches to the UI
 * thread. There, code "0" turns each data entry into a row map for FamilyPhoneAdapter, "-999"
 * calls toLogin, and any other code shows msg in a toast.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.FamilyPhoneAdapter;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FamilyPhoneActivity extends UIFragmentActivity implements View.OnClickListener {
	private TextView title_text;
	private ListView family_phone_lst;
	private FamilyPhoneAdapter adapter;
	/**
	 * Recreated empty on each initData call and filled only on the UI thread by the success
	 * branch.
	 */
	List<HashMap<String, Object>> lists;
	/**
	 * Reassigned for every item, so each row added to lists is its own map and later items do not
	 * overwrite earlier ones.
	 */
	HashMap<String, Object> map;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_phone);
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("亲情号码");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		family_phone_lst = (ListView) findViewById(R.id.family_phone_lst);
		initData();
	}
	private void initData() {
		lists = new ArrayList<HashMap<String, Object>>();
		String studentId =  getIntent().getStringExtra("studentId");
		RequestParams params = new RequestParams();
		params.put("studentID", studentId);
		String url = HttpUtil.URL + "/parent/family";
		HttpUtil.startHttp(this, url, params, new HttpUtil.HttpCallBack() {

			@Override
			public void onOk(JSONObject obj) {
				// optString returns an empty string for a missing key, so the equals checks on
				// code below never see null.
				final String code = obj.optString("code");
				System.out.println("code:" + code);
				final String message = obj.optString("msg");
				System.out.println("message:" + message);
				final JSONArray data = obj.optJSONArray("data");
				System.out.println("data:" + data);
				// The list and adapter are touched only inside this Runnable, because the callback
				// itself may not run on the UI thread.
				FamilyPhoneActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if (code.equals("0")) {
							// The null check sits in the loop condition, so a missing or non-array
							// data field gives zero rows and an empty adapter.
							for (int i = 0; data != null && i < data.length(); i++) {
								map = new HashMap<String, Object>();
								JSONObject item = data.optJSONObject(i);
								System.out.println("item" +item);
								// 解析数据
								String id = item.optString("id");
								String head = item.optString("avatar");
								String relationship = item.optString("identity");
								String is_admin = item.optString("is_admin");
								String phone = item.optString("phone");
								map.put("id", id);
								map.put("head", head);
								map.put("relationship", relationship);
								map.put("is_admin", is_admin);
								map.put("phone", phone);
								lists.add(map);
							}
							// A fresh adapter is built over the filled list each time a response
							// succeeds.
							adapter = new FamilyPhoneAdapter(getApplicationContext(), lists);
							family_phone_lst.setAdapter(adapter);
							adapter.notifyDataSetChanged();
						} else {
							if (code.equals("-999")) {
								toLogin();
							} else {
								ToastUtil.MyToast(FamilyPhoneActivity.this, message);
							}

						}
					}
				});

			}

			@Override
			public void onFail() {
			}
		});
	}

	// 返回
	public void back(View v) {
		// Finishes the screen, the same as tapping the back area in onClick.
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		}
	}

}
