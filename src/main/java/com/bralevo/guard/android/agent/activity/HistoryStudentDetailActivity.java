/*
 * Shows one past student's profile. The student's name and id arrive in the launching intent.
 * initView binds the views and sets the title from the name. initData then posts the id with
 * ishistory set to "1" to "/organization/studentDetail" and fills the fields on the UI thread. The
 * classCount from the reply decides whether tapping the class row opens the class history screen.
 * The QR row opens a scan screen with the student id.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

public class HistoryStudentDetailActivity extends UIFragmentActivity implements
		View.OnClickListener {

	private TextView tv_name;
	private TextView tv_sex;
	private TextView tv_tel;
	private TextView tv_address;
	private TextView tv_phone;
	private TextView tv_id;
	private TextView tv_enterTime;
	private TextView tv_school;
	private TextView tv_dangan;
	private TextView tv_className;
	private ImageView ivClassName;

	private String studentID;
	private TextView tv_state;
	private LinearLayout llStudentState;
	private TextView title_text;
	private HistoryStudentDetailActivity mContext;
	/**
	 * Stays 0 until a successful reply sets it, so the class row does nothing before the data
	 * loads or when the student has no classes.
	 */
	private int classCount;
	private static final int REQUESTCODE_CLASS = 6;
	private CircleImageView avatarImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_student_detail_history);
		AppManager.getAppManager().addActivity(this);
		mContext = HistoryStudentDetailActivity.this;
		initView();
		initData();
	}

	private void initData() {
		// studentID is kept in a field because onClick reuses it for the QR and class screens.
		studentID = getIntent().getStringExtra("id");
		RequestParams params = new RequestParams();
		params.put("id", studentID);
		params.put("ishistory", "1");

		HttpUtil.startHttp(HistoryStudentDetailActivity.this,
				HttpUtil.URL + "/organization/studentDetail", params,
				new HttpUtil.HttpCallBack() {
					@Override
					public void onOk(JSONObject obj) {
						final String code = obj.optString("code", "");
						final String message = obj.optString("msg", "");
						final JSONObject data = obj.optJSONObject("data");
						HistoryStudentDetailActivity.this
								.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										// Inside this branch, a new local named code is declared
										// for the student number. The "-999" check below sits
										// outside the branch, so it still reads the response code.
										if (code.equals("0")) {
											String id = data.optString("id",
													"");
											String code = data.optString(
													"code", "");
											// The same student number fills both the id field and
											// the archive field.
											tv_id.setText(code);
											tv_dangan.setText(code);
											classCount = data.optInt(
													"classCount", 0);
											String school_id = data.optString(
													"school_id", "");
											String name = data.optString(
													"name", "");
											tv_name.setText(name);
											String sex_code = data.optString(
													"sex", "");
											// Only "1" picks the first label; any other value,
											// including an empty one, shows the second.
											if (sex_code.equals("1")) {
												tv_sex.setText("男");
											} else {
												tv_sex.setText("女");
											}
											String phone = data.optString(
													"phone", "");
											tv_phone.setText(phone);
											String tel = data
													.optString("tel", "");
											tv_tel.setText(tel);
											String address = data.optString(
													"address", "");
											tv_address.setText(address);
											String avatar = data.optString(
													"avatar", "");
											// The avatar path is appended to the base URL. An
											// empty path gets the default head image, and
											// otherwise Picasso loads it with that image as
											// placeholder.
											String imgUrl = HttpUtil.URL
													+ avatar;
											if (TextUtils.isEmpty(avatar)) {
												avatarImg
														.setImageResource(R.drawable.image_head);
											} else {
												Picasso.with(
														HistoryStudentDetailActivity.this)
														.load(imgUrl)
														.placeholder(
																R.drawable.image_head)
														.into(avatarImg);
											}
											String state = data.optString(
													"state", "");
											// A non-empty state shows the state row; 1, 2 and 3
											// each set their own label, and any other value leaves
											// tv_state's text unchanged.
											if (!TextUtils.isEmpty(state)) {
												llStudentState
														.setVisibility(View.VISIBLE);
												if (state.equals("1")) {
													tv_state.setText("退学");
												} else if (state.equals("2")) {
													tv_state.setText("转学");
												} else if (state.equals("3")) {
													tv_state.setText("结业");
												}
											} else {
												llStudentState
														.setVisibility(View.GONE);
											}
											// With no fallback given, org.json's optString returns
											// an empty string when "enter_time" is missing.
											String enter_time = data
													.optString("enter_time");
											tv_enterTime.setText(enter_time);

											// With no classes the class field shows a placeholder
											// and its arrow is hidden; otherwise the layout's own
											// text stays.
											if (classCount == 0) {
												tv_className.setText("无");
												ivClassName
														.setVisibility(View.INVISIBLE);
											}
										} else if (code.equals("-999")) {
											toLogin();
										} else {
											ToastUtil.MyToast(
													HistoryStudentDetailActivity.this,
													message);
										}
									}
								});
					}

					// On failure nothing changes, so the fields keep their layout text and
					// classCount stays 0.
					@Override
					public void onFail() {
					}
				});
	}

	private void initView() {
		title_text = (TextView) findViewById(R.id.title_textView);
		Intent intent = getIntent();
		String value = intent.getStringExtra("name");
		title_text.setText(value);

		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		avatarImg = (CircleImageView) findViewById(R.id.head);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_sex = (TextView) findViewById(R.id.tv_sex);
		tv_tel = (TextView) findViewById(R.id.tv_tel);
		tv_address = (TextView) findViewById(R.id.tv_address);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_id = (TextView) findViewById(R.id.tv_id);
		tv_enterTime = (TextView) findViewById(R.id.tv_enterTime);
		tv_className = (TextView) findViewById(R.id.tv_class);
		tv_dangan = (TextView) findViewById(R.id.tv_dangan);
		tv_school = (TextView) findViewById(R.id.tv_school);
		tv_state = (TextView) findViewById(R.id.tv_state);
		ivClassName = (ImageView) findViewById(R.id.iv_className);

		// The school row shows the agent name held by the application object, not a value from the
		// reply.
		tv_school.setText(MyApplication.getInstance().getAgentName());
		LinearLayout iv_qrccode = (LinearLayout) findViewById(R.id.ll_qrcode);
		LinearLayout iv_className = (LinearLayout) findViewById(R.id.ll_class);
		llStudentState = (LinearLayout) findViewById(R.id.ll_student_state);
		iv_className.setOnClickListener(this);
		iv_qrccode.setOnClickListener(this);
	}

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_qrcode:
			Intent sao = new Intent(HistoryStudentDetailActivity.this,
					SaosaoActivity.class);
			// The student id is passed to the scan screen under the "url" key.
			sao.putExtra("url", studentID);
			startActivity(sao);
			break;

		case R.id.ll_class:
			// Uses the classCount from the last reply; with 0 the tap is ignored.
			if (classCount != 0) {
				Intent classIntent = new Intent(mContext,
						DelStudentHistoryClassActivity.class);
				classIntent.putExtra("studentId", studentID);
				classIntent.putExtra("type", "1");
				startActivityForResult(classIntent, REQUESTCODE_CLASS);
			}
			break;
		case R.id.fanhui_rl:
			// Finishes through AppManager, which this activity registered with in onCreate.
			AppManager.getAppManager().finishActivity(this);
			break;
		default:
			break;
		}
	}
}
