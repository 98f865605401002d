/*
 * Runs the registration step that checks an invitation code. The entered code is posted through
 * HttpUtil.startHttp, and the JSON reply's "code" field picks the next move: "0" opens
 * Register2Activity, "-999" calls toLogin(), and any other value shows the server's "msg". A
 * separate path, register(), posts phone, verification code and password to userRegister while a
 * progress dialog is shown. On success it hands off to HuanXinRegister, which creates the chat
 * account and then opens LoginActivity.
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
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class  Register1Activity extends  UIFragmentActivity implements View.OnClickListener{

     
    
	private EditText register1_edit_code;
    private Button  register1_btn_next;//下一步Button
    private TextView title_textView;
    

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.register1);
        initView();
        
    }
    
    public void initView() {
        register1_edit_code = (EditText) findViewById(R.id.register1_edit_code);
        register1_btn_next = (Button) findViewById(R.id.register1_btn_next);
        title_textView = (TextView) findViewById(R.id.title_textView);
        title_textView.setText("注册");
        register1_btn_next.setOnClickListener(this);
        // The back area just finishes this activity, returning to whichever screen started it.
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.register1_btn_next:
          
            // Only a null or zero-length code is rejected here; the text is not trimmed, so a code
            // made of spaces still reaches the server.
            if (register1_edit_code.getText()==null || register1_edit_code.getText().toString().equals("")) {
                Toast.makeText(getApplicationContext(), "激活码不能为空", Toast.LENGTH_SHORT).show();
            }else{
                String code =register1_edit_code.getText().toString();
                checkInvetecode(code);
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
     * Sends the code as the single "code" parameter; the reply's "data" array is read but not
     * used.
     */
    private void checkInvetecode(String code) {
        RequestParams params =new RequestParams();
        params.put("code", code);


        HttpUtil.startHttp(this,HttpUtil.URL + "/register/checkInvetecode", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(final JSONObject obj) {
                final String code=obj.optString("code");
                final String message=obj.optString("msg");
                obj.optJSONArray("data");
                           // Toasts and startActivity touch the UI, so the branch on the reply is
                           // posted with runOnUiThread rather than run inside the callback.
                           runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if(code.equals("0")){
                                    ToastUtil.MyToast(Register1Activity.this, message);
                                    Intent intent =new Intent(Register1Activity.this,Register2Activity.class);
                                    startActivity(intent);
                                    
                                }else if(code.equals("-999")){
                                    toLogin();
                                }else {
                                    ToastUtil.MyToast(Register1Activity.this, message);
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
	 * Shows the progress dialog first; every branch below is responsible for dismissing it, either
	 * directly or through HuanXinRegister.
	 */
	public void register(final String phone,final String code,final String pwd) {
		DialogUtil.showProgressDialog(this);
		RequestParams params = new RequestParams();

        // 上送参数
        params.put("name", phone.trim());
        params.put("verifyCode", code.trim());
        params.put("password", pwd.trim());
        // All three user values are trimmed before sending, so surrounding spaces never reach the
        // server; "type" is always sent as "1".
        params.put("type","1");
        
        HttpUtil.getInstance(MyApplication.getInstance()).post(
                HttpUtil.URL + "userRegister",
                params, new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        // Only a 200 reply is parsed; the body bytes are turned into a String with
                        // the platform default charset and then into JSON.
                        if(statusCode==200){
                            String msg=new String(responseBody);
                            System.out.println("msg======="+msg);
                            try {
                                JSONObject jsonObject = new JSONObject(msg);
                                // getString throws JSONException when "message" or "code" is
                                // absent, which lands in the catch below and closes the dialog.
                                String message =jsonObject.getString("message");
                                // This endpoint reports success as "1", unlike the /register
                                // endpoints, which use "0".
                                if(jsonObject.getString("code").equals("1")){
                                    // The dialog is left open here on purpose; HuanXinRegister
                                    // dismisses it once the chat account call returns or fails.
                                    HuanXinRegister(phone,pwd);
                                    ToastUtil.MyToast(Register1Activity.this, message);
                                }else{
                                    DialogUtil.dismissDialog();
                                    ToastUtil.MyToast(Register1Activity.this, message);
                                    Intent intent =new Intent(Register1Activity.this,LoginActivity.class);
                                    startActivity(intent);
                                    overridePendingTransition(
                                            R.anim.base_slide_right_in,
                                            R.anim.base_slide_remain);
                                }
                            } catch (JSONException e) {
                                DialogUtil.dismissDialog();
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        DialogUtil.dismissDialog();
                        ToastUtil.MyToast(Register1Activity.this, R.string.Server_busy);
                    }
                });
    }
    
    
    
    /**
     * Creates the chat-server account on a new thread, keeping the SDK's network call off the UI
     * thread. On success it closes the dialog and opens LoginActivity with a slide-in animation.
     * On any exception it only closes the dialog, so the user stays on this screen.
     */
    public void HuanXinRegister( final String username,final String pwd){
        new Thread(new Runnable() {
            public void run() {
                try {
                    // 调用sdk注册方法
                    EMChatManager.getInstance().createAccountOnServer(username, pwd);
                    DialogUtil.dismissDialog();
                    Intent intent =new Intent(Register1Activity.this,LoginActivity.class);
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
