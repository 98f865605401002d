/*
 * Shows a teacher's teaching-qualification screen built from values passed in the launching
 * Intent. The teaching years go straight into a text view. The teacher ID and specialty text are
 * kept in fields and forwarded to the next screen when the user taps a row. initView reads the
 * extras and wires the back area and both rows to onClick, which dispatches on the view id to
 * finish or start another activity.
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

import java.util.HashMap;
import java.util.List;

import me.maxwin.view.XListView;

public class EducationZiliActivity extends UIFragmentActivity implements View.OnClickListener{
	 public int pageNo = 1;
	 public List<HashMap<String, Object>> list;
	 public XListView mListView;
	 public TextView submit;
	 public HashMap<String, Object> map;
	 private TextView tv_time,tv_techang;
	 /**
	  * Filled from the Intent extras in initView and read later by onClick, so they hold whatever
	  * the launcher passed, possibly null.
	  */
	 private String teacherID;
	 private String teachingCharacter;
	 private String teachingYear;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 // Registers this activity with the shared AppManager before the layout is set.
		 AppManager.getAppManager().addActivity(this);  
        setContentView(R.layout.activity_education_zili);
        initView();
	}
	private void initView(){
		//获取传过来的teacherID
		teacherID = getIntent().getStringExtra("teacherID");
        TextView title = (TextView) findViewById(R.id.title_textView);
        title.setText("教育资历");
        
        RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
        fanhui_rl.setOnClickListener(this);
        
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_techang = (TextView) findViewById(R.id.tv_techang);
        
        teachingCharacter = getIntent().getStringExtra("teachingCharacter");
        
        teachingYear = getIntent().getStringExtra("teachingYear");
        // When the extra is absent, tv_time keeps the text the layout gives it.
        if(teachingYear!=null){
        	tv_time.setText(teachingYear);
        }
        
        LinearLayout ll_techang = (LinearLayout) findViewById(R.id.ll_techang);
        LinearLayout ll_workExp = (LinearLayout) findViewById(R.id.ll_workExp);
        ll_techang.setOnClickListener(this);
        ll_workExp.setOnClickListener(this);
    }
	@Override
	public void onClick(View v) {
		Intent intent;
		switch(v.getId()){
		case R.id.fanhui_rl:
			finish();
			break;
		case R.id.ll_workExp:
			intent = new Intent(this,EducationExperienceActivity.class);
			// The teacher ID is forwarded as is, even when the launching Intent did not carry one.
			intent.putExtra("teacherID", teacherID);
			startActivity(intent);
			break;
		case R.id.ll_techang:
			intent = new Intent(this,TeacherIntroduceActivity.class);
			// The specialty screen opens only for a non-null, non-empty teachingCharacter;
			// otherwise the tap does nothing.
			if(teachingCharacter!=null&&!teachingCharacter.equals("")){
				intent.putExtra("teachingCharacter", teachingCharacter);//将特长一起传过去
	            startActivity(intent);
			}
			break;
		}
		
	}
}
