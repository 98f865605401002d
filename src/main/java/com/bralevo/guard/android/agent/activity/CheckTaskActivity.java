/*
 * Builds a patrol task from three picks: one class, a set of dates and the teachers. Each pick is
 * made on a separate screen started for a result, and onActivityResult routes it back by request
 * code. There the id payload is stored in a field and the readable label is shown in a text view.
 * On 完成 the labels are checked in the order class, date, teacher. Only when all are filled are the
 * stored payloads posted, with the school id, to addPatrolTask. The submit button is disabled
 * while that request runs.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.timessquare.MultiSampleTimesSquareActivity;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.Calendar;

import org.json.JSONObject;

public class CheckTaskActivity extends UIFragmentActivity implements View.OnClickListener
{
	private CheckTaskActivity mContext;

	private TextView agent;
	private TextView submit;
	private Button btnDelete;
	private LinearLayout ll_chooseClass;
	private LinearLayout ll_chooseDate;
	private LinearLayout ll_chooseTeacher;
	
	private TextView tv_className;
	private TextView tv_date;
	private TextView tv_teacher;
	/**
	 * These request codes tell onActivityResult which picker returned, so each must differ from
	 * the other two.
	 */
	private static final int REQUESTCODE_CLASS = 0;
	private static final int REQUESTCODE_DATE = 1;
	private static final int REQUESTCODE_TEACHER = 2;
	final Calendar c = Calendar.getInstance();
	/**
	 * Raw payloads from the pickers, sent unchanged in submit. They are set only in
	 * onActivityResult and stay null until the matching pick returns data.
	 */
	private String classIdJSON;
	private String dateJSON;
	private String teacherIdJSON;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_task);
		AppManager.getAppManager().addActivity(this);
		mContext=this;
		initView();
	}

	private void initView()
	{

		TextView title_text = (TextView) findViewById(R.id.title_textView);
		 title_text.setText("添加巡视任务");

		// 返回
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);// 返回按钮监听

		submit = (TextView) findViewById(R.id.submit);
		submit.setText("完成");
		submit.setVisibility(View.VISIBLE);
		submit.setOnClickListener(this);
		agent=(TextView) findViewById(R.id.agent);
		// The agent name comes from the app-wide instance and is only displayed; submit does not
		// send it.
		agent.setText(MyApplication.getInstance().getAgentName()); //代理商
		tv_className=(TextView) findViewById(R.id.tv_className);
		tv_date=(TextView) findViewById(R.id.tv_date);
		tv_teacher=(TextView) findViewById(R.id.tv_teacher);
		btnDelete=(Button) findViewById(R.id.btn_delete);
		// The delete button is hidden because this screen only creates tasks.
		btnDelete.setVisibility(View.GONE);
		  ll_chooseClass=(LinearLayout) findViewById(R.id.ll_chooseClass);
		  ll_chooseDate=(LinearLayout) findViewById(R.id.ll_chooseDate);
		  ll_chooseTeacher=(LinearLayout) findViewById(R.id.ll_chooseTeacher);
		  ll_chooseClass.setOnClickListener(this);
		  ll_chooseDate.setOnClickListener(this);
		  ll_chooseTeacher.setOnClickListener(this);
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.ll_chooseDate:
			Intent choose_date = new Intent(mContext, MultiSampleTimesSquareActivity.class);
			startActivityForResult(choose_date, REQUESTCODE_DATE);
			break;
		case R.id.ll_chooseClass:
			Intent intent = new Intent(mContext, ChooseClassSingleActivity.class);	
			startActivityForResult(intent, REQUESTCODE_CLASS);
			break;
		case R.id.ll_chooseTeacher:
			Intent intent_teacher = new Intent(mContext, ChooseTeacherActivity.class);	
			startActivityForResult(intent_teacher, REQUESTCODE_TEACHER);
			break;
			
		case R.id.fanhui_rl:
			this.finish();
			break;
		case R.id.submit:
			// Validation reads the labels, not the stored payloads. A picker that returns an empty
			// name therefore fails the matching check.
			if(tv_className.getText().toString().isEmpty())
			{
				ToastUtil.MyToast(CheckTaskActivity.this, "请选择班级");
			}
			else if(tv_date.getText().toString().isEmpty()||tv_date.getText().toString().equals("0天"))
			{
				ToastUtil.MyToast(CheckTaskActivity.this, "请选择日期");
			}
			else if(tv_teacher.getText().toString().isEmpty())
			{
				ToastUtil.MyToast(CheckTaskActivity.this, "请选择老师");
			}
			else
			{
				// The button is disabled before the request so a second tap cannot post a
				// duplicate task. It is turned back on only on failure or a non-zero code; success
				// closes the screen instead.
				submit.setClickable(false);
				submit();
			}
			break;
		}
	}

	private void submit()
	{

		RequestParams params = new RequestParams();
		// classID holds whatever ChooseClassSingleActivity returned: a single class id, or an
		// empty string.
		params.put("schoolID", MyApplication.getInstance().getSchoolID());
		params.put("classID", classIdJSON);
		params.put("date", dateJSON);
		params.put("teacherIDJSON",teacherIdJSON);
		HttpUtil.startHttp(this, HttpUtil.URL + "/organization/addPatrolTask",
				params, new HttpUtil.HttpCallBack()
				{

					@Override
					public void onOk(JSONObject obj)
					{

						final String code = obj.optString("code");
						final String message = obj.optString("msg");
						obj.optJSONArray("data");
						runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								// On code "0" the server message is toasted and the screen closes.
								// "-999" goes to login through toLogin.
								if (code.equals("0"))
								{
									ToastUtil.MyToast(CheckTaskActivity.this, message);
									CheckTaskActivity.this.finish();
								} else if (code.equals("-999"))
								{
									toLogin();
								} else
								{
									submit.setClickable(true);
									ToastUtil.MyToast(CheckTaskActivity.this, message);
								}
							}
						});

					}

					@Override
					public void onFail()
					{
						// After a network failure the button is re-enabled so the user can retry;
						// no message is shown.
						submit.setClickable(true);
					}
				});

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		// Only the Intent's presence decides whether a pick is applied. A picker closed without a
		// result gives null data, which leaves the earlier pick and label in place.
		switch (requestCode)
		{
		case REQUESTCODE_CLASS:
			if(data!=null){
				String nameJSON = data.getStringExtra("nameJSON");
				classIdJSON = data.getStringExtra("idJSON");
				System.out.println(classIdJSON);
				tv_className.setText(nameJSON);
			}
			break;
		case REQUESTCODE_DATE:
			if(data!=null){
				dateJSON = data.getStringExtra("dateJSON");
				String dates = data.getStringExtra("dates");
				// Example: a dates value of "3" shows as "3天".
				tv_date.setText(dates+"天");
			}
			break;
		case REQUESTCODE_TEACHER:
			if(data!=null){
				teacherIdJSON = data.getStringExtra("idJSON");
				String teacherNameJSON = data.getStringExtra("nameJSON");
				tv_teacher.setText(teacherNameJSON);
			}
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
