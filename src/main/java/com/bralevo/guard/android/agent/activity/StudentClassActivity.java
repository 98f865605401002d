/*
 * Lists the classes of one student, fetched from /organization/studentClassList with the studentId
 * and type extras, and opens ClassInfoShowActivity for the tapped class. initData runs once from
 * onCreate. Its response fills lists with id/name maps on the UI thread and builds a new adapter
 * over that same list, which the item click handler indexes directly. The title is fixed to 班级,
 * and the back row closes the page.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.StudnetClassAdapter;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择班级界面
 * 
 */
public class StudentClassActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private TextView title_text;// 标题
	private ListView family_phone_lst;
	private StudnetClassAdapter adapter;
	List<HashMap<String, Object>> lists;
	HashMap<String, Object> map;
	/**
	 * Defaults to "0" and is replaced only when the launching intent carries a type extra; it is
	 * sent unchanged with the request.
	 */
	private String type = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_family_phone);

		if (getIntent().getStringExtra("type")!=null) {
			type = getIntent().getStringExtra("type");
		}
		
		title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("班级");

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);

		fanhui_rl.setOnClickListener(this);
		family_phone_lst = (ListView) findViewById(R.id.family_phone_lst);
		family_phone_lst.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Positions index lists directly, so lists must be the list the adapter was built
				// on; id and name were stored as strings by initData, which makes the casts hold.
				String classID = (String) lists.get(position).get("id");
				String className = (String) lists.get(position).get("name");
				Intent classInfo = new Intent(StudentClassActivity.this,
						ClassInfoShowActivity.class);
				classInfo.putExtra("classID", classID);
				classInfo.putExtra("className", className);
				startActivity(classInfo);
			}

		});

		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		lists = new ArrayList<HashMap<String, Object>>();
		String studentId = getIntent().getStringExtra("studentId");

		// 学生Id,类型
		RequestParams params = new RequestParams();
		params.put("studentID", studentId);
		params.put("type", type);

		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/studentClassList", params,
				new HttpUtil.HttpCallBack() {

					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code");
						System.out.println("code:" + code);
						final String message = obj.optString("msg");
						System.out.println("message:" + message);
						final JSONArray data = obj.optJSONArray("data");
						System.out.println("data:" + data);
						StudentClassActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Code "0" fills the list from the data array, "-999" hands over
								// to toLogin, and other codes show the server message in a toast;
								// an empty array produces an empty list.
								if (code.equals("0")) {
									for (int i = 0; i < data.length(); i++) {
										map = new HashMap<String, Object>();
										JSONObject item = data.optJSONObject(i);
										String id = item.optString("id");
										String name = item
												.optString("name"); 

										map.put("id", id);
										map.put("name", name);
										lists.add(map);
									}

									adapter = new StudnetClassAdapter(
											StudentClassActivity.this, lists);
									family_phone_lst.setAdapter(adapter);
									adapter.notifyDataSetChanged();

								} else if (code.equals("-999")) {
									toLogin();
								} else {
									ToastUtil.MyToast(
											StudentClassActivity.this, message);
								}
							}

						});

					}

					// A network failure is ignored, so the list stays empty and no message is
					// shown.
					@Override
					public void onFail() {
					}
				});
	}

	/**
	 * 返回
	 * 
	 * @param v
	 */
	public void back(View v) {
		// Closes the page, just as the back row's click handler does.
		finish();
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();

		switch (id) {
		case R.id.fanhui_rl:// 返回按钮
			finish();
			break;

		default:
			break;
		}
	}
}
