/*
 * Shows one patrol record. The id and type from the launching Intent are posted to the
 * attendance-detail endpoint. On success, the returned name, address, teacher name and creation
 * time fill four read-only text views. initView must run before initData, because the response
 * callback writes into the views it looks up.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class CheckStudentDetailActivity extends UIFragmentActivity implements View.OnClickListener{
	private TextView tv_name;
	private TextView tv_address;
	private TextView tv_time;
	/**
	 * These four views are written only from the response callback, so they stay blank if the
	 * request fails or returns a non-zero code.
	 */
	private TextView tv_teacher;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_detail);
		AppManager.getAppManager().addActivity(this);
		initView();
		initData();
	}

	private void initView()
	{
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("巡视详情");
		// 返回
		RelativeLayout fanhui_rl = (RelativeLayout)findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);//返回按钮监听
		
		tv_name=(TextView) findViewById(R.id.tv_name);
		tv_address=(TextView) findViewById(R.id.tv_address);
		tv_time=(TextView) findViewById(R.id.tv_time);
		tv_teacher=(TextView) findViewById(R.id.tv_teacher);
	}
	
	private void initData()
	{
		// Both extras come from the launching screen and are sent on without any checks.
		String id=getIntent().getStringExtra("id");
		String type=getIntent().getStringExtra("type");
		
		RequestParams params = new RequestParams();
		params.put("id", id);
		params.put("type", type);

		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/attentdetail",
				params, new HttpUtil.HttpCallBack()
				{

					@Override
					public void onOk(JSONObject obj)
					{
						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						final JSONObject data = obj.optJSONObject("data");
						// View updates are posted with runOnUiThread so the text views are touched
						// only on the main thread.
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// Code "0" means success. "-999" hands off to the login flow
								// through toLogin. Any other code shows the server's msg as a
								// toast.
								if (code.equals("0"))
								{
									String name=data.optString("name");
									String address=data.optString("address");
									String teacherName=data.optString("teacherName");
									String createTime=data.optString("createTime");
									tv_name.setText(name);
									tv_address.setText(address);
									tv_teacher.setText(teacherName);
									tv_time.setText(createTime);
								} else if (code.equals("-999"))
								{
									toLogin();
								} else
								{
									ToastUtil.MyToast(CheckStudentDetailActivity.this, message);
								}
							}
						});

					}

					@Override
					public void onFail()
					{

					}
				});

	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			this.finish();
			break;
			
		default:
			break;
		}
	}

}
