/*
 * Password-verified route for changing the phone number, in two chained requests. onClick checks
 * the current password and the new number entered twice. checkOldPwd then opens a loading dialog
 * and posts the password to checkPW. If that returns code "0", changePhone sends the number to
 * updateUserNo. One dialog field stays open across both requests and is dismissed on whichever
 * branch ends the chain. Success sends the user to LoginActivity and finishes every tracked
 * activity.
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

public class ChangeAgentPhoneFinishWithPwdActivity extends UIFragmentActivity implements View.OnClickListener{
    /**
     * ed_phone1 and ed_phone2 are bound to views whose ids are named ed_newpwd1 and ed_newpwd2.
     * They hold the new number and its repeat.
     */
    private EditText ed_phone1,ed_pwd;
    private EditText ed_phone2;
    private Button next;
    private RelativeLayout fanhui_rl;
    private TextView title_textView;
    /**
     * Created in checkOldPwd and reused by changePhone. changePhone depends on checkOldPwd having
     * run first so this is non-null.
     */
    private Dialog progressDialog;
    /**
     * Stored as fields, not locals, because checkOldPwd's callback later reads phone1 to start
     * changePhone.
     */
    private String phone1 ,phone2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.change_phone_withpwd);
        initView();
    }
    public void initView() {
        ed_phone1 = (EditText) findViewById(R.id.ed_newpwd1);
        ed_phone2 = (EditText) findViewById(R.id.ed_newpwd2);
        ed_pwd = (EditText) findViewById(R.id.ed_pwd);
        next = (Button) findViewById(R.id.resetPwd_next);
        title_textView = (TextView) findViewById(R.id.title_textView);
        title_textView.setText("更改手机号码");

        fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        next.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.resetPwd_next:
                phone1 = ed_phone1.getText().toString().trim();
                phone2 = ed_phone2.getText().toString().trim();
                // The password is checked first and without trimming. A password of only spaces
                // passes here and is sent unchanged.
                if(StringUtils.isEmpty(ed_pwd.getText().toString())){
                    Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtils.isEmpty(phone1)){
                    Toast.makeText(this,"手机号码不能为空",Toast.LENGTH_SHORT).show();
                    break;
                }
                if(StringUtils.isEmpty(phone2)){
                    Toast.makeText(this,"请再次输入手机号码",Toast.LENGTH_SHORT).show();
                    break;
                }

                // Same order as the code route: equality first, then the phone format from
                // StringUtils.isPhone.
                if (phone1.equals(phone2)) {
                    if(StringUtils.isPhone(phone1)){
                        checkOldPwd(ed_pwd.getText().toString());
                    }else {
                        Toast.makeText(this,"请输入正确的手机号码",Toast.LENGTH_SHORT).show();
                    }
                }else {
                    Toast.makeText(this,"两次手机号码输入不一致，请重新输入",Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.fanhui_rl:
                AppManager.getAppManager().finishActivity();
                break;
            default:
                break;
        }
    }

    /**
     * Second request of the chain, reached only from checkOldPwd's success branch, with the
     * loading dialog still showing.
     */
    private void changePhone(String phone) {

        RequestParams params = new RequestParams();
        params.put("tel",phone);
        HttpUtil.startHttp(this, HttpUtil.URL + "/register/updateUserNo", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                obj.optJSONObject("data");
                ChangeAgentPhoneFinishWithPwdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code.equals("0")) {
                            progressDialog.dismiss();
                            ToastUtil.MyToast(ChangeAgentPhoneFinishWithPwdActivity.this,message);
                            Intent login = new Intent(ChangeAgentPhoneFinishWithPwdActivity.this, LoginActivity.class);
                            startActivity(login);
                            ChangeAgentPhoneFinishWithPwdActivity.this.overridePendingTransition(R.anim.base_slide_right_in, R.anim.base_slide_remain);
                            // The login screen is started before the tracked stack is cleared, so
                            // the user lands on login with no way back into the old session.
                            AppManager.getAppManager().finishAllActivity();
                        } else if(code.equals("-999")){
                            // Unlike the code-verified route, every branch here closes the dialog
                            // itself before moving on.
                            progressDialog.dismiss();
                            toLogin();
                        } else {
                            progressDialog.dismiss();
                            ToastUtil.MyToast(ChangeAgentPhoneFinishWithPwdActivity.this,message);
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

    // Verifies the current password first; on success the new phone number is submitted.
    void checkOldPwd(String pwd){
        // A new dialog replaces the field on each attempt. The previous one was already dismissed
        // by whichever branch ended that attempt.
        progressDialog = new Dialog(this, R.style.progress_dialog);
        progressDialog.setContentView(R.layout.mydialog);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
        msg.setText("修改手机号码中...");
        progressDialog.show();
        RequestParams params = new RequestParams();
        // Only the password is sent. The server checks it against the signed-in user's session.
        params.put("password",pwd);
        HttpUtil.startHttp(this, HttpUtil.URL + "/register/checkPW", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                obj.optJSONObject("data");
                ChangeAgentPhoneFinishWithPwdActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code.equals("0")) {
                            // The dialog is left open on purpose here; changePhone dismisses it
                            // once the second request finishes.
                            changePhone(phone1);
                        }  else if(code.equals("-999")){
                            progressDialog.dismiss();
                            toLogin();
                        } else {
                            progressDialog.dismiss();
                            ToastUtil.MyToast(ChangeAgentPhoneFinishWithPwdActivity.this,message);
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
}
