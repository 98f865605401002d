/*
 * Lets the user pick a new assistant for one class. On creation it loads the school's teachers
 * from the server, shows the current assistant (matched by an id from the launching intent) in a
 * header, and lists the other teachers in a grid. Tapping a grid cell posts that teacher's id as
 * the class's assistant and closes the screen on success. Each reply is handled inside
 * runOnUiThread, where code "0" means success, "-999" sends the user to login, and any other code
 * shows the server message as a toast.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.ChangeHeadTeacherAdapter;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.CircleImageView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChangeAssistantActivity extends UIFragmentActivity implements View.OnClickListener {
    private GridView gv_teacher;
    /**
     * Rows backing the grid, one map per teacher with keys head, name, phone, class and id. A
     * row's position here is its grid position, which the item click handler relies on.
     */
    private ArrayList<HashMap<String, Object>> lstImageItem;
    private ChangeHeadTeacherAdapter mAdapter;
    private Context mContext;
    /**
     * Holds the row being built; a fresh map is made for each parsed teacher so rows already in
     * the list are not overwritten.
     */
    private HashMap<String, Object> map;
    private TextView title_text;
    /**
     * Stays 1 here; together with pageSize 999 the teacher list is asked for in one page.
     */
    private int pageNo = 1;
    private CircleImageView headteacher_avatar;
    private TextView headteacher_name;
    /**
     * Id of the current assistant, read from the "headmasterID" extra; used to pick out the header
     * row and drop it from the grid.
     */
    private String assistantID;
    private String classID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_change_headteacher);
        mContext = this;
        // initView must run before initData: the load callback writes into the header views and
        // compares against assistantID, both set in initView.
        initView();
        initData();

    }

    private void initView() {
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        assistantID = getIntent().getStringExtra("headmasterID");
        classID = getIntent().getStringExtra("classID");
        title_text = (TextView) findViewById(R.id.title_textView);
        title_text.setText("助教更换");
        TextView now_teacher = (TextView) findViewById(R.id.now_teacher);
        now_teacher.setText("现任助教");
        headteacher_avatar = (CircleImageView) findViewById(R.id.headTeacher_touxiang);
        headteacher_name = (TextView) findViewById(R.id.headTeacher_name);
        gv_teacher = (GridView) findViewById(R.id.gv_teacher);
        // 绑定一个点击事件
        gv_teacher.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes lstImageItem directly, so the grid's adapter must be built
                // from this same list; the stored id is a String and comes back through toString.
                changeAssistant(lstImageItem.get(position).get("id").toString());
            }
        });
    }

    private void changeAssistant(String id) {
        // Non-cancellable, so the user cannot back out while the update is in flight; both the
        // success and failure paths dismiss it.
        final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.mydialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        tv.setText("数据加载中...");
        progressDialog.show();

        RequestParams params = new RequestParams();
        // The update call changes one class field at a time: "key" names the field ("assistant")
        // and "value" carries the chosen teacher id.
        params.put("classID", classID);
        params.put("key", "assistant");
        params.put("value", id);
        HttpUtil.startHttp(this, HttpUtil.URL + "/organization/updateClass", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                obj.optJSONObject("data");
                ChangeAssistantActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        // Code "0" shows the server message and closes the screen; "-999" goes to
                        // login; any other code shows the message and leaves the screen open for
                        // another pick.
                        if(code.equals("0")){
                            progressDialog.dismiss();
                            ToastUtil.MyToast(ChangeAssistantActivity.this, message);
                            ChangeAssistantActivity.this.finish();
                        }else if(code.equals("-999")){
                            progressDialog.dismiss();
                            ChangeAssistantActivity.this.toLogin();
                        }else {
                            progressDialog.dismiss();
                            ToastUtil.MyToast(ChangeAssistantActivity.this, message);
                        }

                    }
                });
            }

            @Override
            public void onFail() {
                // On a failed request only the dialog is closed; no message is shown and the grid
                // stays usable.
                progressDialog.dismiss();
            }
        });

    }

    private void initData() {
        // A new list on each load, so the grid never shows rows from an earlier load.
        lstImageItem = new ArrayList<HashMap<String, Object>>();
        final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.mydialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView tv = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        tv.setText("数据加载中...");
        progressDialog.show();

        RequestParams params = new RequestParams();
        params.put("schoolID", MyApplication.getInstance().getSchoolID());
        params.put("pageNo", pageNo);
        // pageNo 1 with pageSize 999 asks for the school's whole teacher list in one reply.
        params.put("pageSize", "999");
        HttpUtil.startHttp(this, HttpUtil.URL + "/organization/myTeacher", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                final JSONArray data = obj.optJSONArray("data");

                ChangeAssistantActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(code.equals("0")){
                            progressDialog.dismiss();
                            // Each row is added before the match test, so the current assistant is
                            // added and then taken out again; remove(i) relies on i being that
                            // row's index in lstImageItem.
                            for(int i = 0; i < data.length(); i++){
                                map = new HashMap<String, Object>();
                                JSONObject item = data.optJSONObject(i);
                                String id = item.optString("id");
                                String head = item.optString("avatar");
                                String name = item.optString("name");
                                String phone = item.optString("phone");
                                String className = item.optString("className");
                                map.put("head", head);
                                map.put("name", name);
                                map.put("phone", phone);
                                map.put("class", className);
                                map.put("id", id);
                                lstImageItem.add(map);
                                // Example: for reply ids 7, 9, 12 and assistantID 9, the header
                                // shows teacher 9 and the grid gets 7 and 12.
                                if(id.equals(assistantID)){
                                    String path = HttpUtil.HeadUrl + head;
                                    // The bundled default head is set directly only when the
                                    // combined path is empty; otherwise Picasso loads the URL and
                                    // shows the default head as a placeholder while loading.
                                    if (TextUtils.isEmpty(path)) {
                                        headteacher_avatar.setImageResource(R.drawable.image_head);
                                    }else {
                                        Picasso.with(ChangeAssistantActivity.this).load(path).placeholder(R.drawable.image_head).into(headteacher_avatar);
                                    }
                                    headteacher_name.setText(name);
                                    lstImageItem.remove(i);
                                }
                            }
                            // The adapter is made only after the loop, so it receives the finished
                            // list without the current assistant.
                            mAdapter = new ChangeHeadTeacherAdapter(mContext, lstImageItem);
                            gv_teacher.setAdapter(mAdapter);
                            mAdapter.notifyDataSetChanged();
                        }else if(code.equals("-999")){
                            progressDialog.dismiss();
                            ChangeAssistantActivity.this.toLogin();
                        }else {
                            progressDialog.dismiss();
                            ToastUtil.MyToast(ChangeAssistantActivity.this, message);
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
    /**
     * Has the View-click handler shape and closes the screen, the same as the back row.
     */
    public void back(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back row registers this listener; grid taps go through the item listener set in
        // initView.
        switch (v.getId()) {
            case R.id.fanhui_rl:
                finish();
                break;
        }
    }

    /**
     * Renames a student: the id comes from the "studentId" extra, "key" names the field and
     * "value" carries the new name. On code "0" the screen closes, on "-999" it goes to login,
     * otherwise the message is shown.
     */
    private void submit(String name) {
        String studentID = getIntent().getStringExtra("studentId");
        RequestParams params = new RequestParams();
        params.put("studentID", studentID);
        params.put("key", "name");
        params.put("value", name);
        HttpUtil.startHttp(this, HttpUtil.URL + "/organization/updateStudent", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");

                ChangeAssistantActivity.this.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if(code.equals("0")){
                            finish();
                        }else if(code.equals("-999")){
                            ChangeAssistantActivity.this.toLogin();
                        }else {
                            ToastUtil.MyToast(ChangeAssistantActivity.this, message);
                        }

                    }
                });
            }

            @Override
            public void onFail() {

            }
        });

    }
}
