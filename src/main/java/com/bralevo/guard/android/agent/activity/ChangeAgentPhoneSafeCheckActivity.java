/*
 * First step of the code-verified route. It checks that the current user controls the phone number
 * stored in MyApplication. bt_getCode asks getCodeforBackPWD to send a code to that number, and
 * the next view posts the number plus the typed code to checkCaptcha. On code "0" it opens
 * ChangeAgentPhoneFinishActivity. Both actions first require the stored number to match
 * isPhoneNumber. The typed code is checked only for length before sending.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.regex.Pattern;

import org.json.JSONObject;

public class ChangeAgentPhoneSafeCheckActivity extends UIFragmentActivity implements View.OnClickListener{

    private TextView title_text;
    private TextView next;
    private EditText ed_code;
    /**
     * Read once in onCreate from application state, not typed by the user.
     */
    private String tel;
    /**
     * Holds the last typed code. The server's reply code in the callbacks is a separate local of
     * the same name that shadows this field.
     */
    private String code;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_safe_check);
        title_text = (TextView) findViewById(R.id.title_textView);
        title_text.setText("安全校验");
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        Button bt_getCode = (Button) findViewById(R.id.bt_getCode);
        bt_getCode.setOnClickListener(this);
        next = (TextView) findViewById(R.id.register_btn_next);
        next.setOnClickListener(this);
        ed_code = (EditText) findViewById(R.id.ed_code);
        RelativeLayout ll_phone = (RelativeLayout) findViewById(R.id.ll_phone);
        // The phone row is hidden because the number comes from MyApplication, not from user
        // input.
        ll_phone.setVisibility(View.GONE);

        tel = MyApplication.getInstance().getPhone();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_getCode:
                // The stored number is validated again here. A malformed number means no request
                // is sent and a toast is shown instead.
                if(isPhoneNumber(tel)){
                    getCode(tel);
                }else {
                    ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,"手机号码输入有误，请重新输入");
                }
                break;
            case R.id.register_btn_next:
                if (isPhoneNumber(tel)){
                    code = ed_code.getText().toString();
                    // Only the length is checked. "12345a" passes here, and the server decides
                    // whether it is valid.
                    if(code.length()==6){
                        checkCode(tel,code);
                    }else {
                        ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,"验证码为六位数字，请重新输入");
                    }
                }else {
                    ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,"手机号码输入有误，请重新输入");
                }
                break;
            case R.id.fanhui_rl:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Sends the number and the typed code for checking. The captcha parameter is renamed so it is
     * not confused with the reply's code string.
     */
    private void checkCode(String tel,String captcha) {
        RequestParams params = new RequestParams();
        params.put("tel",tel);
        params.put("code",captcha);
        HttpUtil.startHttp(this, HttpUtil.URL + "/register/checkCaptcha", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");
                obj.optJSONObject("data");
                ChangeAgentPhoneSafeCheckActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code.equals("0")) {
                            ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,message);
                            Intent intent = new Intent(ChangeAgentPhoneSafeCheckActivity.this, ChangeAgentPhoneFinishActivity.class);
                            // The number is attached as the "tel" extra. This page stays open
                            // underneath the next step.
                            intent.putExtra("tel",tel);
                            startActivity(intent);
                        } else if(code.equals("-999")){
                            toLogin();
                        } else {
                            ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,message);
                        }
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * Requests a code for the stored number. Both success and failure replies just show the
     * server's msg, while "-999" goes to toLogin.
     */
    private void getCode(String tel) {
        RequestParams params = new RequestParams();
        params.put("tel",tel);
        HttpUtil.startHttp(this, HttpUtil.URL + "/register/getCodeforBackPWD", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(JSONObject obj) {
                final String code = obj.optString("code");
                final String message = obj.optString("msg");

                obj.optJSONObject("data");
                ChangeAgentPhoneSafeCheckActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (code.equals("0")) {
                            ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,message);
                        } else if(code.equals("-999")){
                            toLogin();
                        }else {
                            ToastUtil.MyToast(ChangeAgentPhoneSafeCheckActivity.this,message);
                        }
                    }
                });
            }

            @Override
            public void onFail() {

            }
        });
    }

    /**
     * @Description: 验证是否是手机号码
     */
    private boolean isPhoneNumber(String input) {
        // Eleven digits: a leading 1, a second digit from 3 to 9, then nine more. "15000000000"
        // matches. "12000000000" fails on its second digit, and any 10- or 12-digit input fails
        // the length.
        String regex = "^1[3-9](\\d{9})$";
        return  Pattern.matches(regex,input);
    }

}
