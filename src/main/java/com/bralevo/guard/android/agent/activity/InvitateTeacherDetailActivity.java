/*
 * Shows one staff member's profile, fetched from the server by the id passed in the intent, and
 * links to screens for background, experience, awards and a phone-number QR screen. onCreate calls
 * initView before initData because the response handler writes into the views and reads isHistory,
 * both of which initView sets. On the UI thread the response fills name, sex, phone, class, job
 * and avatar, and keeps teaching_year and teaching_character for the experience screen. Code -999
 * sends the user to login, and any other non-zero code shows the server's msg.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil.HttpCallBack;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

/**
 * 教职员的个人信息
 */
public class InvitateTeacherDetailActivity extends UIFragmentActivity implements
		OnClickListener {
	private TextView title_text, tv_name, tv_sex, tv_phone, tv_agent, tv_job,
			tv_class;
	private CircleImageView cv_avatar;

	/**
	 * teachingYear and teachingCharacter stay null until the server answers, so tapping experience
	 * before that sends neither extra.
	 */
	private String teacherId, isHistory, teachingYear, teachingCharacter;
	private InvitateTeacherDetailActivity mContext;
	private LinearLayout llJob;
	private static ProgressDialog pd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.invitate_teacher_detail);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		initView();
		initData();
	}

	/** 网络请求 获取教师信息 */
	private void initData() {
		// Read right away rather than in the callback, so the click handlers can pass the id on
		// before the response arrives.
		teacherId = getIntent().getStringExtra("id");
		String url = HttpUtil.URL + "/public/MsgteacherDetail";
		RequestParams params = new RequestParams();
		params.put("teacherID", teacherId);
		HttpUtil.startHttp(this, url, params, new HttpCallBack() {
			@Override
			public void onOk(JSONObject obj) {
				final String code = obj.optString("code");
				final String message = obj.optString("msg");
				final JSONObject data = obj.optJSONObject("data");
				System.out.println("data===" + data);
				InvitateTeacherDetailActivity.this.runOnUiThread(new Runnable() {

					@Override
					public void run() {
						String name, sex, phone, classname, jobStr, avatar;
						if (code.equals("0")) {
							System.out.println("data" + String.valueOf(data));
							name = data.optString("name");
							tv_name.setText(name);
							// The server's name replaces the title that initView took from the
							// intent.
							title_text.setText(name);
							sex = data.optString("sex");
							// Sex "1" shows male and "2" shows female; anything else, including an
							// empty or missing value, shows 暂无.
							if (sex.equals("1")) {
								tv_sex.setText("男");
							} else if (sex.equals("2")) {
								tv_sex.setText("女");
							} else {
								tv_sex.setText("暂无");
							}
							teachingYear = data.optString("teaching_year");
							teachingCharacter = data
									.optString("teaching_character");

							phone = data.optString("phone");
							tv_phone.setText(phone);
							classname = data.optString("className");
							tv_class.setText(classname);
							// Without an isHistory extra the job text comes from jobStr; with any
							// non-empty value it comes from job.
							if (TextUtils.isEmpty(isHistory)) {
								jobStr = data.optString("jobStr");
							} else {
								jobStr = data.optString("job");
							}
							// An empty job hides the whole job row instead of showing a blank
							// value.
							if (TextUtils.isEmpty(jobStr)) {
								llJob.setVisibility(View.GONE);
							} else {
								tv_job.setText(jobStr);
							}
							avatar = data.optString("avatar");
							// The avatar value is a path appended to HttpUtil.HeadUrl.
							ImageLoader.getInstance().displayImage(
									HttpUtil.HeadUrl + avatar,
									cv_avatar);
						} else if (code.equals("-999")) {
							toLogin();
						} else {
							ToastUtil.MyToast(
									InvitateTeacherDetailActivity.this, message);
						}
					}
				});
			}

			@Override
			public void onFail() {
			}
		});

	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		Intent mIntent = getIntent();
		if (getIntent().hasExtra("name"))
			title_text.setText(mIntent.getStringExtra("name").toString());
		isHistory = mIntent.getStringExtra("isHistory");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		LinearLayout iv_qrccode = (LinearLayout) findViewById(R.id.ll_qrcode);
		fanhui_rl.setOnClickListener(this);

		cv_avatar = (CircleImageView) findViewById(R.id.avatar);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_agent = (TextView) findViewById(R.id.tv_agent);
		// The agent name comes from the app-wide instance, not from the server response.
		tv_agent.setText(MyApplication.getInstance().getAgentName());
		tv_job = (TextView) findViewById(R.id.tv_job);
		tv_class = (TextView) findViewById(R.id.tv_class);

		LinearLayout ll_bg = (LinearLayout) findViewById(R.id.ll_bg);
		LinearLayout ll_exp = (LinearLayout) findViewById(R.id.ll_exp);
		LinearLayout ll_huojiang = (LinearLayout) findViewById(R.id.ll_huojiang);
		llJob = (LinearLayout) findViewById(R.id.ll_job);
		ll_huojiang.setOnClickListener(this);
		ll_bg.setOnClickListener(this);
		ll_exp.setOnClickListener(this);
		iv_qrccode.setOnClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.ll_qrcode:
			intent = new Intent(mContext, SaosaoActivity.class);
			String phoneNum = tv_phone.getText().toString().trim();
			// 电话号码保存在url中
			intent.putExtra("url", phoneNum);
			Log.e("phoneNum", phoneNum);
			startActivity(intent);
			break;
		case R.id.ll_bg:// 基本信息
			intent = new Intent(mContext, EducationActivity.class);
			intent.putExtra("teacherID", teacherId);
			startActivity(intent);
			break;
		case R.id.ll_exp:// 经验资历
			intent = new Intent(mContext, EducationZiliActivity.class);
			// These extras are added only when non-empty, so the experience screen finds them
			// absent rather than blank.
			if (teachingYear != null && !(teachingYear.equals(""))) {
				intent.putExtra("teachingYear", teachingYear);
			}
			if (teachingCharacter != null && !teachingCharacter.equals("")) {
				intent.putExtra("teachingCharacter", teachingCharacter);
			}
			intent.putExtra("teacherID", teacherId);
			startActivity(intent);
			break;
		case R.id.ll_huojiang:// 获奖经历
			Intent honorIntent = new Intent(mContext, EducationHonorActivity.class);
			honorIntent.putExtra("teacherID", teacherId);
			startActivity(honorIntent);
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}

}
