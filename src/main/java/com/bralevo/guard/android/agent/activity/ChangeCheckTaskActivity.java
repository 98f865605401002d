/*
 * Edits an existing patrol task identified by the "patrolId" intent extra. It loads the task's
 * class, teachers and dates from the server into the form, lets the user replace each through a
 * picker activity started for result, and posts the held values when the finish button is tapped.
 * Picker results arrive in onActivityResult and overwrite the strings (classIdJSON, dateJSON,
 * teacherIdJSON) that submit sends. A delete button opens a confirmation activity, and the screen
 * closes when that returns RESULT_OK.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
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

import java.io.Serializable;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.json.JSONObject;

public class ChangeCheckTaskActivity extends UIFragmentActivity implements View.OnClickListener {

    final Calendar c = Calendar.getInstance();
    private TextView tv_className;
    private LinearLayout ll_chooseClass;
    private LinearLayout ll_chooseDate;
    private LinearLayout ll_chooseTeacher;
    private TextView agent;
    private TextView tv_date;
    private TextView tv_teacher;
    /**
     * Request codes that route picker results in onActivityResult; they must stay distinct from
     * one another.
     */
    private static final int REQUESTCODE_CLASS = 0;
    private static final int REQUESTCODE_DATE = 1;
    private static final int REQUESTCODE_TEACHER = 2;
    private static final int DELETE_CHECK_REQUEST_CODE = 3;
    /**
     * The activity itself, used as the Context when building picker Intents.
     */
    private ChangeCheckTaskActivity mContext;
    private String teacherId;
    /**
     * Filled from the loaded task; submit sends classIdJSON instead, which is set only by the
     * class picker result.
     */
    private String classId;
    /**
     * Comma-separated dates, either the loaded "time" value or the "dateJSON" returned by the date
     * picker; submit sends it as it stands.
     */
    private String dateJSON;
    private String classIdJSON;
    private String patrolId;
    private Button btnDelete;
    private String teacherIdJSON;
    /**
     * The loaded dates split into entries, handed to the date picker as the "dates" extra.
     */
    private List<String> dateList;
    private String teacherNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_check_task);
        AppManager.getAppManager().addActivity(this);
        mContext =this;
        // initView must run first because it reads patrolId, which initData sends as the task id.
        initView();
        initData();
    }

    private void initData() {
        RequestParams params = new RequestParams();
        params.put("id",patrolId);
        HttpUtil.startHttp(this, HttpUtil.URL + "/organization/patrolTaskDetail", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                final JSONObject data = obj.optJSONObject("data");
                System.out.println(data);
                ChangeCheckTaskActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(code.equals("0")){
                            if(data!=null){
                                String className = data.optString("className");
                                tv_className.setText(className);
                                classId = data.optString("classId");
                                teacherIdJSON = data.optString("teacherId");
                                teacherNames = data.optString("teacherNames");
                                tv_teacher.setText(teacherNames);
                                dateJSON  = data.optString("time");
                                // Example: "d1,d2,d3" splits into three entries and the label
                                // shows 3天. An empty time string still splits into one empty
                                // entry, so the count shown is 1.
                                String[] split = dateJSON.split(",");
                                // Arrays.asList gives a fixed-size list over the split array; its
                                // implementation is Serializable, which the cast when starting the
                                // date picker needs.
                                dateList = Arrays.asList(split);
                                int length = split.length;
                                tv_date.setText(length+"天");
                            }
                        }else if(code.equals("-999")){
                            ChangeCheckTaskActivity.this.toLogin();
                        }else {
                            ToastUtil.MyToast(ChangeCheckTaskActivity.this, message);
                        }
                    }
                });
            }
            // On a failed load nothing is shown and the form keeps its empty fields.
            @Override
            public void onFail() {
            }
        });
    }

    private void initView() {
        patrolId = getIntent().getStringExtra("patrolId");
        System.out.println("patrolId"+patrolId);
        TextView title = (TextView) findViewById(R.id.title_textView);
        title.setText("修改巡视任务");
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        TextView submit = (TextView) findViewById(R.id.submit);
        ImageView iv = (ImageView) findViewById(R.id.choose_class);
        btnDelete = (Button) findViewById(R.id.btn_delete);
        iv.setVisibility(View.GONE);
        // The title-bar submit view is shown, relabelled and routed to this listener as the finish
        // action.
        submit.setText("完成");
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        agent = (TextView) findViewById(R.id.agent);
        // The agent name comes from the application object and is only displayed; it is not part
        // of the update request.
        agent.setText(MyApplication.getInstance().getAgentName());
        tv_className = (TextView) findViewById(R.id.tv_className);
        tv_date = (TextView) findViewById(R.id.tv_date);
        tv_teacher = (TextView) findViewById(R.id.tv_teacher);
        ll_chooseDate = (LinearLayout) findViewById(R.id.ll_chooseDate);
        ll_chooseTeacher = (LinearLayout) findViewById(R.id.ll_chooseTeacher);
        ll_chooseClass = (LinearLayout) findViewById(R.id.ll_chooseClass);
        ll_chooseClass.setOnClickListener(this);
        ll_chooseDate.setOnClickListener(this);
        ll_chooseTeacher.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        switch (v.getId()) {

            // Passes the currently loaded dates, which are null until the detail reply has
            // arrived.
            case R.id.ll_chooseDate: {
                intent = new Intent(mContext, MultiSampleTimesSquareActivity.class);
                intent.putExtra("dates",(Serializable)dateList);
                startActivityForResult(intent, REQUESTCODE_DATE);
                break;
            }
            case R.id.ll_chooseClass: {
                intent = new Intent(mContext, ChooseClassActivity.class);
                startActivityForResult(intent, REQUESTCODE_CLASS);
                break;
            }
            case R.id.ll_chooseTeacher: {
                intent = new Intent(mContext, ChooseTeacherActivity.class);
                startActivityForResult(intent, REQUESTCODE_TEACHER);
                break;
            }
            // The shared delete dialog gets the patrol id as "idJSON" and "delCheck" as its type;
            // its result is checked under DELETE_CHECK_REQUEST_CODE.
            case R.id.btn_delete:
                intent = new Intent(mContext, DialogDelStudentActivity.class);
                intent.putExtra("idJSON",patrolId);
                intent.putExtra("type","delCheck");
                startActivityForResult(intent, DELETE_CHECK_REQUEST_CODE);
                break;
            case R.id.fanhui_rl:
                finish();
                break;
            case R.id.submit:
                // The checks test the displayed text rather than the stored ids; the first empty
                // field shows its toast and stops the submit.
                if(tv_className.getText().toString().isEmpty()){
                    ToastUtil.MyToast(ChangeCheckTaskActivity.this,"请选择班级");
                    break;
                }
                if(tv_date.getText().toString().isEmpty()){
                    ToastUtil.MyToast(ChangeCheckTaskActivity.this,"请选择日期");
                    break;
                }
                if(tv_teacher.getText().toString().isEmpty()){
                    ToastUtil.MyToast(ChangeCheckTaskActivity.this,"请选择老师");
                    break;
                }
                submit();
                break;
        }
    }

    private void submit() {
        // Sends the strings held at this moment: loaded values for dates and teachers unless a
        // picker replaced them.
        RequestParams params = new RequestParams();
        params.put("id",patrolId);
        params.put("classID",classIdJSON);
        params.put("date",dateJSON);
        params.put("teacherIDJSON",teacherIdJSON);
        HttpUtil.startHttp(this, HttpUtil.URL + "/organization/updatePatrolTask", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                obj.optJSONArray("data");
                ChangeCheckTaskActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only code "0" closes the screen; other codes keep the edited form open.
                        if(code.equals("0")){
                            finish();
                        }else if(code.equals("-999")){
                            ChangeCheckTaskActivity.this.toLogin();
                        }else {
                            ToastUtil.MyToast(ChangeCheckTaskActivity.this, message);
                        }
                    }
                });
            }
            @Override
            public void onFail() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are matched by request code alone; for the pickers a null Intent leaves the
        // current values and labels untouched.
        switch (requestCode) {
            case REQUESTCODE_CLASS:
                if (data != null) {
                    String nameJSON = data.getStringExtra("nameJSON");
                    classIdJSON = data.getStringExtra("idJSON");
                    System.out.println(classIdJSON);
                    tv_className.setText(nameJSON);
                }
                break;

            case REQUESTCODE_DATE:
                if (data != null) {
                    dateJSON = data.getStringExtra("dateJSON");
                    String dates = data.getStringExtra("dates");
                    // The picker's "dates" extra is used as the count label, in the same form the
                    // loaded task produces.
                    tv_date.setText(dates+"天");
                }
                break;
            case REQUESTCODE_TEACHER:
                if (data != null) {
                    teacherIdJSON = data.getStringExtra("idJSON");
                    String teacherNameJSON  = data.getStringExtra("nameJSON");
                    tv_teacher.setText(teacherNameJSON);
                }
                break;
            case DELETE_CHECK_REQUEST_CODE:
                // Any result other than RESULT_OK from the delete dialog keeps this screen open.
                if(resultCode == RESULT_OK){
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



}
