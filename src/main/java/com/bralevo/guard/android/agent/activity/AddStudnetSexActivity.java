/*
 * Lets the user pick a sex and hands the choice back to the caller that started this screen for a
 * result. On start, the "sex" extra preselects a radio button: "女" checks woman, any other
 * non-empty value checks man, and null or "" leaves both unchecked. The submit button returns "男"
 * or "女" with RESULT_OK, while the back row just finishes.
 */
package com.bralevo.guard.android.agent.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

public class AddStudnetSexActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private TextView title_text;
    private TextView submit;
    private RadioButton man,woman;
    private String sex,schoolID;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppManager.getAppManager().addActivity(this);
        setContentView(R.layout.activity_change_sex);
        title_text = (TextView) findViewById(R.id.title_textView);
        title_text.setText("性别");

        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);

        man=(RadioButton) findViewById(R.id.man);
        woman=(RadioButton) findViewById(R.id.woman);
        String sexExtra=getIntent().getStringExtra("sex");
        // For example, an extra of "男", or of any unexpected text, checks man; only the exact
        // string "女" checks woman.
        if(sexExtra!=null&&!sexExtra.equals("")){
        	if(sexExtra.equals("女")){
        		woman.setChecked(true);
        	}else{
        		man.setChecked(true);
        	}
        }
        
        submit = (TextView) findViewById(R.id.submit);
       
        submit.setVisibility(View.VISIBLE);
        submit.setOnClickListener(this);

       
    }

	public void back(View v) {
		finish();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.submit:
			// Only man.isChecked() is tested. If neither button is checked, as happens when no
			// extra was given, the result is "女".
			if(man.isChecked()){
				submit("男");
			}else{
				submit("女");
			}
			break;
		}
	}
	private void submit(String sex) {
		Intent intent=new Intent();
		intent.putExtra("sex", sex);
		// The result is set before finish() so the caller's onActivityResult receives the "sex"
		// extra. Leaving through the back row sets no result, so the caller sees RESULT_CANCELED.
		setResult(RESULT_OK, intent);
		finish();
	}

}
