/*
 * Account management screen with two entries: the code-verification row opens SafeCheckActivity
 * and the old-password row opens ResetPwdWithPwdActivity. It registers itself with AppManager,
 * reuses the activity_change_phone layout, and both the back row and back(View) just finish.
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

/*
 * 账户管理
 */
public class AccountManageActivity extends UIFragmentActivity implements
        View.OnClickListener {

    private TextView title_text;// 标题
    private TextView submit;
    private LinearLayout ll_by_code, ll_by_pwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 将activity加入AppManager堆栈，在AppManager管理
        AppManager.getAppManager().addActivity(this);

        // The layout must contain title_textView, fanhui_rl, ll_by_code and ll_by_pwd; otherwise
        // findViewById returns null and the calls that follow throw.
        setContentView(R.layout.activity_change_phone);

        title_text = (TextView) findViewById(R.id.title_textView);
        title_text.setText("账号管理");

        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);

        ll_by_code = (LinearLayout) findViewById(R.id.ll_by_code);
        ll_by_pwd = (LinearLayout) findViewById(R.id.ll_by_pwd);
        ll_by_code.setOnClickListener(this);
        ll_by_pwd.setOnClickListener(this);
    }

    // 返回
    public void back(View v) {
        // Same effect as the fanhui_rl case in onClick.
        finish();
    }

    @Override
    public void onClick(View v) {
        // Assigned only in the ll_by_code case; the ll_by_pwd case builds its own Intent and
        // fanhui_rl just finishes.
        Intent intent;
        switch (v.getId()) {

            case R.id.ll_by_code:// 通过验证码

                intent = new Intent(this, SafeCheckActivity.class);
                startActivity(intent);

                break;
            case R.id.ll_by_pwd:// 通过旧密码
                Intent by_pwd = new Intent(this, ResetPwdWithPwdActivity.class);
                startActivity(by_pwd);
                break;
            case R.id.fanhui_rl:// 返回
                finish();
                break;

        }

    }
}
