/*
 * Entry page for changing the account's phone number, offering two routes. ll_by_code opens
 * ChangeAgentPhoneSafeCheckActivity, which checks a code sent to the current number. ll_by_pwd
 * opens ChangeAgentPhoneFinishWithPwdActivity, which checks the current password. This page stays
 * on the back stack while either route runs, and fanhui_rl closes it.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

public class ChangeAgentPhoneActivity extends UIFragmentActivity implements View.OnClickListener{
    private TextView title_text;
    private LinearLayout ll_by_code,ll_by_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_change_phone);
        title_text = (TextView) findViewById(R.id.title_textView);
        title_text.setText("更改手机号");
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);

        ll_by_code = (LinearLayout) findViewById(R.id.ll_by_code);
        ll_by_pwd = (LinearLayout) findViewById(R.id.ll_by_pwd);

        ll_by_code.setOnClickListener(this);
        ll_by_pwd.setOnClickListener(this);
    }
    /**
     * Closes the page the same way the fanhui_rl branch of onClick does.
     */
    public void back(View v) {
        finish();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_by_code:
                // No extras are passed; the next page reads the current number itself from
                // MyApplication.
                Intent intent = new Intent(this, ChangeAgentPhoneSafeCheckActivity.class);
                startActivity(intent);
                break;
            case R.id.ll_by_pwd:
                Intent by_pwd = new Intent(this, ChangeAgentPhoneFinishWithPwdActivity.class);
                startActivity(by_pwd);
                break;
            case R.id.fanhui_rl:
                finish();
                break;
            default:
                break;
        }
    }
}
