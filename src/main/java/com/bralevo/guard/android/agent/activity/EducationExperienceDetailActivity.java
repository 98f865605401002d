/*
 * Shows one work experience record. initView reads the "id" extra and looks up the six text views.
 * getData then posts that id to "/teacher/experienceDetail" and fills the views from the
 * response's "data" object. The order in onCreate matters, because getData uses both experienceId
 * and the text views set up by initView. Only the back area is wired for clicks.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 工作经验详情
 *
 */
public class EducationExperienceDetailActivity extends UIFragmentActivity implements View.OnClickListener{
    private ListView education_experience;
    public HashMap<String, Object> map;
    public List<HashMap<String, Object>> list;
    private View myView;
    public int pageNo = 1;
    private Dialog dialog;
    /**
     * Comes from the "id" extra put by the experience list screen, and is the only request
     * parameter.
     */
    private String experienceId;
    private TextView tv_beginTime;
    private TextView tv_endTime;
    private TextView tv_class;
    private TextView tv_school;
    private TextView tv_introduce;
    private TextView tv_zhineng;
    public TextView submit;
    private LinearLayout ll_beginTime;
    private LinearLayout ll_endTime;
    private LinearLayout ll_class;
    private LinearLayout ll_school;
    private LinearLayout ll_introduce;
    private LinearLayout ll_zhineng;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_experience_detail);
        initView();
        getData();
    }

    /**
     * Besides binding views, this captures experienceId, so it must run before getData.
     */
    private void initView() {
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.title_textView);
        title.setText("工作经验");
        Intent intent =getIntent();
        experienceId=intent.getStringExtra("id");
        tv_beginTime=(TextView)findViewById(R.id.tv_beginTime);
        tv_endTime=(TextView)findViewById(R.id.tv_endTime);
        tv_class=(TextView)findViewById(R.id.tv_class);
        tv_school=(TextView)findViewById(R.id.tv_school);
        tv_introduce=(TextView)findViewById(R.id.tv_introduce);
        tv_zhineng=(TextView)findViewById(R.id.tv_zhineng);
        
    }

    /**
     * A non-cancellable progress dialog stays up until onOk or onFail dismisses it.
     */
    private void getData() {
        list = new ArrayList<HashMap<String, Object>>();
        // 获取数据
        final Dialog progressDialog = new Dialog(this,R.style.progress_dialog);
		progressDialog.setContentView(R.layout.mydialog);
		progressDialog.setCancelable(false);
		progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
		msg.setText("数据加载中...");
		progressDialog.show();
        RequestParams params = new RequestParams();
        // add is used here rather than put; with a string value, both send the id as a single
        // request parameter.
        params.add("id", experienceId);
        HttpUtil.startHttp(this, HttpUtil.URL + "/teacher/experienceDetail", params,
                new HttpUtil.HttpCallBack() {
                    @Override
                    public void onOk(JSONObject obj) {
                        final String code = obj.optString("code");
                        final String message = obj.optString("msg");
                        // The "data" object is read only on code "0". Codes "-999" and others
                        // follow the same login-or-toast handling as the list screens.
                        if (code.equals("0")) {
                        	final JSONObject data = obj.optJSONObject("data");
                        	progressDialog.dismiss();
                        	// A null "data" leaves every field blank but still dismisses the
                        	// dialog.
                        	if (data !=null) {
                        		// Each optString call returns an empty string for an absent key,
                        		// so missing fields show as empty text.
                        		String startTime = data.optString("startTime");
                                String endTime = data.optString("endTime");
                                String position = data.optString("position");
                                String clazz = data.optString("clazz");
                                String content = data.optString("content");
                                String school = data.optString("school");
                                tv_beginTime.setText(startTime);
                                tv_endTime.setText(endTime);
                                tv_school.setText(school);
                                // The "position" field goes to tv_zhineng and "clazz" goes to
                                // tv_class; the field names and view names do not line up one to
                                // one.
                                tv_zhineng.setText(position);
                                tv_class.setText(clazz);
                                tv_introduce.setText(content);
							}
                        } else if (code.equals("-999")){
                            progressDialog.dismiss();
                            toLogin();
                        } else {
                        	progressDialog.dismiss();
                        	ToastUtil.MyToast(EducationExperienceDetailActivity.this, message);
                        }
                    }

                    @Override
                    public void onFail() {
                    	progressDialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {
        // Only the back area is handled, and it closes the screen.
        switch (v.getId()) {
            case R.id.fanhui_rl:
                finish();
                break;
        }
    }

}
