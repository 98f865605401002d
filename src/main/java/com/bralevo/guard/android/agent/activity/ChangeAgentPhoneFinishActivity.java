/*
 * Final step of the code-verified route: the user enters the new phone number twice and it is
 * submitted. onClick first checks network state, then checks that both fields are non-empty,
 * equal, and a valid phone number. Only then does it call changePhone. changePhone shows a
 * non-cancelable loading dialog while updateUserNo runs. On code "0" it opens LoginActivity and
 * finishes every tracked activity, so the user must sign in again with the new number.
 */
package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.StringUtils;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * @Description: 输入新手机号码并确认修改的页面
 */
public class ChangeAgentPhoneFinishActivity extends UIFragmentActivity implements View.OnClickListener {
    /**
     * Despite the pwd names, these two fields hold the new phone number and its repeat.
     */
    private EditText register2_edit_pwd1;
    private EditText register2_edit_pwd2;
    private Button register2_btn_register;
    private RelativeLayout fanhui_rl;
    private TextView title_textView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        this.setContentView(R.layout.change_agent_phone);
        initView();
    }

    public void initView() {
        register2_edit_pwd1 = (EditText) findViewById(R.id.register2_edit_pwd1);
        register2_edit_pwd2 = (EditText) findViewById(R.id.register2_edit_pwd2);
        register2_btn_register = (Button) findViewById(R.id.register2_btn_register);
        title_textView = (TextView) findViewById(R.id.title_textView);
        title_textView.setText("更改手机号");

        fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        register2_btn_register.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.register2_btn_register:
                // The network check comes before any field is read, so an offline user sees only
                // the connection message.
                if (HttpUtil.netState(this)) {
                    // Trimming means " 13800000000 " and "13800000000" count as the same entry in
                    // the equality check below.
                    String phone1 = register2_edit_pwd1.getText().toString().trim();
                    String phone2 = register2_edit_pwd2.getText().toString().trim();

                    if(StringUtils.isEmpty(phone1)){
                        Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
                        // break leaves the switch on the first failed check, so only one toast
                        // shows per tap.
                        break;
                    }
                    if(StringUtils.isEmpty(phone2)){
                        Toast.makeText(this,"请再次输入手机号码",Toast.LENGTH_SHORT).show();
                        break;
                    }
                    // Equality is checked before format. With two different invalid inputs, the
                    // user sees the mismatch message, not the format message.
                    if (phone1.equals(phone2)) {
                        if(StringUtils.isPhone(phone1)){
                            changePhone(phone1);
                        }else {
                            Toast.makeText(this,"请输入正确的手机号",Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this,"两次手机号码输入不一致，请重新输入",Toast.LENGTH_SHORT).show();
                    }
                } else {
                    ToastUtil.MyToast(this,R.string.internet_fail);
                }
                break;
            case R.id.fanhui_rl:
                // Closes the page through AppManager instead of calling finish directly, since
                // AppManager tracks this activity from onCreate.
                AppManager.getAppManager().finishActivity();
                break;

            default:
                break;
        }
    }

    private void changePhone(String phone) {
        final Dialog progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.mydialog);
        // A non-cancelable dialog keeps the back key from dismissing it, so the user cannot tap
        // submit again while the request is pending.
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("修改手机号码中...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        // Only the new number is sent. The user is identified by whatever session HttpUtil
        // carries.
        params.put("tel",phone);
        HttpUtil.startHttp(this, HttpUtil.URL + "/register/updateUserNo", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                obj.optJSONObject("data");
                ChangeAgentPhoneFinishActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code.equals("0")) {
                            progressDialog.dismiss();
                            ToastUtil.MyToast(ChangeAgentPhoneFinishActivity.this,message);
                            // LoginActivity is started before finishAllActivity, so the new screen
                            // is already pending when the tracked stack, this page included, is
                            // closed.
                            Intent login = new Intent(ChangeAgentPhoneFinishActivity.this, LoginActivity.class);
                            startActivity(login);
                            ChangeAgentPhoneFinishActivity.this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                            AppManager.getAppManager().finishAllActivity();
                        } else if(code.equals("-999")){
                            toLogin();
                        } else {
                            progressDialog.dismiss();
                            ToastUtil.MyToast(ChangeAgentPhoneFinishActivity.this,message);
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                // On transport failure, the dialog is closed with no message, leaving the user on
                // this page to retry.
                progressDialog.dismiss();
            }
        });
    }
}
