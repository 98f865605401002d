/*
 * Runs the first registration step: a phone number, an SMS code and agreement to the terms. "Get
 * code" validates the number and posts it to /register/getCodeforRegister; once the server answers
 * "0", a 60-second countdown disables the button. The countdown runs on a java.util.Timer whose
 * task posts to a Handler, and the Handler updates the button on the main thread. "Enter" posts
 * code and phone to /register/checkCaptcha and, on "0", stores the phone in MyApplication for
 * Register2Activity. The remaining countdown and a timestamp are saved to the static TimeUtils.map
 * in onDestroy, so a new instance can resume the countdown in initTime.
 */
package com.bralevo.guard.android.agent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;
import com.bralevo.guard.android.agent.utils.HttpUtil;
import com.bralevo.guard.android.agent.utils.MatcherUtil;
import com.bralevo.guard.android.agent.utils.StringUtils;
import com.bralevo.guard.android.agent.utils.TimeUtils;
import com.bralevo.guard.android.agent.utils.ToastUtil;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends UIFragmentActivity implements View.OnClickListener {
    private EditText register_edit_mobile;
    private EditText register_edit_code;
    private Button register_btn_code;
    private TextView register_enter;
    private TextView title_textView;
    private CheckBox register_agree_clause;
    /**
     * Last number that passed validation for a code request; set on each "get code" click.
     */
    private String phone;

    private Timer t;
    private TimerTask tt;
    /**
     * Full countdown length in milliseconds; initTimer copies it into time.
     */
    private long lenght = 60 * 1000;//倒计时长度,这里给了60秒
    /**
     * Milliseconds left in the countdown; the Handler lowers it by 1000 per tick, and onDestroy
     * saves it for the next instance.
     */
    private long time;
    private String textafter = "秒后重新获取";
    private String textbefore = "点击获取验证码";
    /**
     * Key in TimeUtils.map for the saved remaining milliseconds; CTIME is the key for the moment
     * they were saved.
     */
    private final String TIME = "time";
    private final String CTIME = "ctime";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.register);
        initView();
        
    }

    public void initView() {
        register_edit_mobile = (EditText) findViewById(R.id.register_edit_mobile);
        register_btn_code = (Button) findViewById(R.id.register_btn_code);
        register_enter = (TextView) findViewById(R.id.register_enter);
        register_agree_clause = (CheckBox) findViewById(R.id.register_agree_clause);
        register_edit_code = (EditText) findViewById(R.id.register_edit_code);
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        title_textView = (TextView) findViewById(R.id.title_textView);
        title_textView.setText("注册1/2");

        register_btn_code.setOnClickListener(this);
        register_enter.setOnClickListener(this);
        initTime();
    }
    
    // 恢复上次离开页面时仍在进行的倒计时
    void initTime() {
        // Resumes a countdown left by an earlier instance: elapsed time since save minus saved
        // remainder gives a value that is zero or less only while time was still left. For
        // example, 40000 ms left and a save 15000 ms ago gives 15000 - 40000 = -25000, so the
        // countdown restarts at 25 seconds.
        if(TimeUtils.map!=null && TimeUtils.map.size()>0 ) {
            long time = System.currentTimeMillis()-TimeUtils.map.get(CTIME)-TimeUtils.map.get(TIME);
            // The map is cleared right after it is read, so only the next instance to open can
            // restore a given saved countdown.
            TimeUtils.map.clear();
            if( time <= 0 ) {
                initTimer();
                this.time = Math.abs(time);
                t.schedule(tt, 0, 1000);
                register_btn_code.setText(this.time / 1000 + textafter);
                register_btn_code.setEnabled(false);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.register_btn_code:
            if (HttpUtil.netState(this)) {

                phone = register_edit_mobile.getText().toString().trim();
                if (StringUtils.isEmpty(phone)) {
                    ToastUtil.MyToast(this, getString(R.string.input_phone));
                    return;
                }
                // An empty number and one that fails MatcherUtil.matchesPhone show the same
                // prompt.
                if (!MatcherUtil.matchesPhone(phone)) {
                    ToastUtil.MyToast(this, getString(R.string.input_phone));
                    return;
                }
                hideSoftInput();
                getCode(phone);
            } else {
                ToastUtil.MyToast(this, R.string.internet_fail);
            }
            break;
        case R.id.register_enter:
            // Checks run in a fixed order, terms box first, then phone, then code, and only the
            // first failing one is reported; fields are compared untrimmed.
            if (register_agree_clause.isChecked()) {
                if (!register_edit_mobile.getText().toString().equals("")) {
                    if (!register_edit_code.getText().toString().equals("")) {
                        checkCode();
                    } else {
                        ToastUtil.MyToast(this, "验证码不能为空");
                    }
                } else {
                    ToastUtil.MyToast(this, "手机号码不能为空");
                }
            } else {
                ToastUtil.MyToast(this, "服务条款需同意");
            }
            break;
        case R.id.fanhui_rl:
            finish();
            break;
        default:
            break;
        }
        
    }
   
    
    private void checkCode() {
        RequestParams params =new RequestParams();
        // The code is sent as the raw Editable without trimming, while the phone is trimmed.
        params.put("code", register_edit_code.getText());
        params.put("tel", register_edit_mobile.getText().toString().trim());


        HttpUtil.startHttp(this,HttpUtil.URL + "/register/checkCaptcha", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(final JSONObject obj) {
                final String code=obj.optString("code");
                final String message=obj.optString("msg");
                obj.optJSONArray("data");
                           runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                if(code.equals("0")){
                                    // The phone is read again from the field rather than from the
                                    // phone field of this class, so it reflects whatever is typed
                                    // when the check succeeds.
                                    MyApplication.getInstance().setPhone(register_edit_mobile.getText().toString().trim());
                                    Intent intent =new Intent(RegisterActivity.this,Register2Activity.class);
                                    startActivity(intent);
                                }else{
                                    ToastUtil.MyToast(RegisterActivity.this, message);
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
     * @Description 获取验证码
     *
     */

    public void getCode(String phone) {
        RequestParams params =new RequestParams();
        params.put("tel", phone.trim());


        HttpUtil.startHttp(this,HttpUtil.URL + "/register/getCodeforRegister", params, new HttpUtil.HttpCallBack() {
            @Override
            public void onOk(final JSONObject obj) {
                final String code=obj.optString("code");
                final String message=obj.optString("msg");
                obj.optJSONArray("data");
                           runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                // The countdown starts only after the server accepts the request,
                                // so a refused request leaves the button enabled for another try.
                                if(code.equals("0")){
                                    initTimer();
                                    // initTimer has just set time to 60000, so the button reads 60
                                    // before the first tick arrives.
                                    register_btn_code.setText(time / 1000 + textafter);
                                    register_btn_code.setEnabled(false);
                                    t.schedule(tt, 0, 1000);
                                    ToastUtil.MyToast(RegisterActivity.this, message);
                                }else{
                                    ToastUtil.MyToast(RegisterActivity.this, message);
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
     * A cancelled Timer or TimerTask cannot be scheduled again, so any old pair is cancelled and a
     * fresh pair is built each time a countdown starts.
     */
    private void initTimer() {
        clearTimer();
        time = lenght;
        t = new Timer();
        tt = new TimerTask() {
            @Override
            public void run() {
                Log.e("yung" , time/1000+"");
                // The TimerTask runs on the Timer's own thread, which must not touch views, so it
                // only sends message 1 to the Handler.
                han.sendEmptyMessage(1);
            }
        };
    }
    
    private void clearTimer() {
        if (tt != null) {
            tt.cancel();
            tt = null;
        }
        if (t != null)
            t.cancel();
        t = null;
    }
    
    /**
     * Each tick shows the current seconds, then subtracts 1000. Starting from 60000, the ticks
     * show 60 down to 0; the tick that shows 0 drops time to -1000, which re-enables the button,
     * puts back textbefore and stops the timer, about 61 ticks in all.
     */
    @SuppressLint("HandlerLeak")
    Handler han = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            register_btn_code.setText(time / 1000 + textafter);
            time -= 1000;
            if (time < 0) {
                register_btn_code.setEnabled(true);
                register_btn_code.setText(textbefore);
                clearTimer();
            }
        }
    };

    /**
     * Only affects text written on later ticks or restores; the button is not redrawn here.
     */
    public void setTextAfter(String text) {
        this.textafter = text;
    }


    /**
     * Updates the button text at once and returns this so calls can be chained; it needs initView
     * to have run, since it uses register_btn_code.
     */
    public RegisterActivity setTextBefore(String text) {
        this.textbefore = text;
        register_btn_code.setText(textbefore);
        return this;
    }

    @Override
    public void onDestroy() {
        // The static map outlives this activity; it holds the remaining milliseconds and the
        // current time, so initTime in a later instance can work out how much of the countdown is
        // left.
        if(TimeUtils.map==null) TimeUtils.map = new HashMap<String, Long>();
        TimeUtils.map.put(TIME, time);
        TimeUtils.map.put(CTIME, System.currentTimeMillis());
        clearTimer();
        super.onDestroy();
    }
}
