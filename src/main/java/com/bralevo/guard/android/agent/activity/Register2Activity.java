/*
 * Runs the password step of registration. Two password fields are validated, and the password is
 * posted with the phone number kept in MyApplication by RegisterActivity after its captcha check.
 * A reply code of "0" opens LoginActivity; any other code shows the server message.
 * HuanXinRegister repeats the chat-account creation used in Register1Activity, dismissing the
 * progress dialog and opening LoginActivity once it succeeds.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.DialogUtil;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.StringUtils;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

public class  Register2Activity extends UIFragmentActivity implements View.OnClickListener{

    private TextView title_textView;
    private EditText register2_edit_pwd1;
    private EditText register2_edit_pwd2;
    private Button register2_btn_register;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.register2);
        initView();
        
    }
    
    public void initView() {
        register2_edit_pwd1 = (EditText) findViewById(R.id.register2_edit_pwd1);
        register2_edit_pwd2 = (EditText) findViewById(R.id.register2_edit_pwd2);
        register2_btn_register =  (Button) findViewById(R.id.register2_btn_register);
        title_textView = (TextView) findViewById(R.id.title_textView);
        title_textView.setText("注册1/2");
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        register2_btn_register.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.register2_btn_register:
            // Connectivity is checked before any field, so when offline only the network message
            // appears and no password rule is reported.
            if (HttpUtil.netState(this)) {
                
                // Both entries are trimmed, so surrounding spaces count neither toward the length
                // rule nor toward the match.
                String pwd1 = register2_edit_pwd1.getText().toString().trim();
                String pwd2 = register2_edit_pwd2.getText().toString().trim();
                
                if(StringUtils.isEmpty(pwd1)){
                    Toast.makeText(this, "密码不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Length is checked before the second field, for example "abc12" (5 characters) is
                // rejected here even if both fields match, while "abc123" (6) continues.
                if(pwd1.length()>=6&&pwd1.length()<=12){
                    if(StringUtils.isEmpty(pwd2)){
                        Toast.makeText(this, "请再次输入密码", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    if(pwd1.equals(pwd2)){
                        // The phone is not entered on this screen; it is read from MyApplication,
                        // where RegisterActivity stored it after its captcha check passed.
                        register(MyApplication.getInstance().getPhone(),pwd1);
                    }else{
                        Toast.makeText(this, "两次密码输入不一致，请重新输入", Toast.LENGTH_SHORT).show();
                    }
                    
                }else{
                    Toast.makeText(this, "请输入6-12位的密码", Toast.LENGTH_SHORT).show();
                }
                
                
            } else {
                ToastUtil.MyToast(this, R.string.internet_fail);
            }
            break;
            
        case R.id.fanhui_rl:
            finish();
            break;
        default:
            break;
        }
        
    }
   
 
    public void register(String phone,String pwd) {
            RequestParams params =new RequestParams();
            params.put("tel", phone);
            params.put("pwd", pwd);
            // "role" is always sent as the integer 1 alongside the phone ("tel") and password
            // ("pwd").
            params.put("role",1);
            HttpUtil.startHttp(this,HttpUtil.URL + "/register/register", params, new HttpUtil.HttpCallBack() {
                @Override
                public void onOk(JSONObject obj) {
                    final String code=obj.optString("code");
                    final String message=obj.optString("msg");
                    obj.optJSONArray("data");
                    // The result handling creates toasts and starts an activity, so it is posted
                    // to the UI thread with runOnUiThread.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Only the exact string "0" counts as success; a reply without "code"
                            // gives an empty string from optString and falls into the message
                            // branch.
                            if(code.equals("0")){
                                ToastUtil.MyToast(Register2Activity.this, message);
                                Intent intent =new Intent(Register2Activity.this,LoginActivity.class);
                                startActivity(intent);
                               
                            }else{
                                ToastUtil.MyToast(Register2Activity.this, message);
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
     * Runs the chat-account call on a new thread. On success it dismisses the dialog and opens
     * LoginActivity. An exception only dismisses the dialog, leaving the user here.
     */
    public void HuanXinRegister( final String username,final String pwd){
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk注册方法
                    EMChatManager.getInstance().createAccountOnServer(username, pwd);
                    DialogUtil.dismissDialog();
                    Intent intent =new Intent(Register2Activity.this,LoginActivity.class);
                    startActivity(intent);
                    overridePendingTransition(
                            R.anim.base_slide_right_in,
                            R.anim.base_slide_remain);
                } catch (final Exception e) {
                    DialogUtil.dismissDialog();
                }
    
            }
        }).start();
    }
}
