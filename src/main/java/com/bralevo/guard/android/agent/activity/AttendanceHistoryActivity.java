/*
 * Shows a student's attendance history as four swipeable pages under a row of four tab labels with
 * a sliding cursor. The student id from the intent reaches all four page fragments through one
 * shared argument bundle, and a pager adapter serves them in a fixed order. Tab taps and swipes
 * both keep the highlighted label in step with the current page. A tap recolours the labels and
 * moves the pager, a swipe recolours them through onPageSelected, and onPageScrolled slides the
 * cursor by the scrolled fraction.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.adapter.MyAttendancePagerAdapter;
import com.bralevo.guard.android.agent.fragment.FragmentHistory1;
import com.bralevo.guard.android.agent.fragment.FragmentHistory2;
import com.bralevo.guard.android.agent.fragment.FragmentHistory3;
import com.bralevo.guard.android.agent.fragment.FragmentHistory4;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 签到历史记录
 */
public class AttendanceHistoryActivity extends UIFragmentActivity implements View.OnClickListener{
	final Calendar c = Calendar.getInstance();
	private AttendanceHistoryActivity mContext;
	private TextView title_text,type0,type1,type2,type3;
	
	private FragmentHistory1 fragmenthistory1;
	private FragmentHistory2 fragmenthistory2;
	private FragmentHistory3 fragmenthistory3;
	private FragmentHistory4 fragmenthistory4;
	
	private List<Fragment> pagerList;
	private MyAttendancePagerAdapter<Fragment> myAttendancePagerAdapter;	
	private int screesW;//屏幕宽度
	private ViewPager viewpager;//标签页容器
	private ImageView cursor;//游标
	private int selectColor;
	private int unSelectColor;
	private LinearLayout.LayoutParams layoutParams;
	private String studentID;//学生id
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_attendance_history);
		AppManager.getAppManager().addActivity(this);
		mContext = this;
		
		initView();
	}
	
	private void initView() {
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		// Read before the fragments are built, because the id is copied into their argument bundle
		// below; a missing extra puts null into the bundle.
		studentID = getIntent().getStringExtra("studentID");
		title_text = (TextView) findViewById(R.id.title_textView);
		
		title_text.setText("历史考勤");
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		selectColor = mContext.getResources().getColor(R.color.course_select_color);
		unSelectColor = mContext.getResources().getColor(R.color.gray);
		cursor = (ImageView) findViewById(R.id.cursor);
		type0 = (TextView) findViewById(R.id.type0);
		type1 = (TextView) findViewById(R.id.type1);
		type2 = (TextView) findViewById(R.id.type2);
		type3 = (TextView) findViewById(R.id.type3);
		
		// The first label starts highlighted to match page 0, which the pager shows first.
		type0.setTextColor(selectColor);
		type1.setTextColor(unSelectColor);
		type2.setTextColor(unSelectColor);
		type3.setTextColor(unSelectColor);
		
		type0.setOnClickListener(this);
		type1.setOnClickListener(this);
		type2.setOnClickListener(this);
		type3.setOnClickListener(this);
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		screesW = metrics.widthPixels;
		layoutParams = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		// The cursor spans a quarter of the screen width, one slot per tab; on a 1080-pixel-wide
		// screen it is 270 pixels wide.
		layoutParams.width = screesW/4;
		layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
		cursor.setLayoutParams(layoutParams);
		
		// All four fragments are created together, so the null check on the first covers the rest.
		// They share one Bundle instance holding the student id, and the list order is the page
		// order the tab labels use.
		if(null==fragmenthistory1) {
			Bundle bundle = new Bundle();
			bundle.putString("studentID", studentID);
			fragmenthistory1 = new FragmentHistory1();
			fragmenthistory2 = new FragmentHistory2();
			fragmenthistory3 = new FragmentHistory3();
			fragmenthistory4 = new FragmentHistory4();
			
			fragmenthistory1.setArguments(bundle);
			fragmenthistory2.setArguments(bundle);
			fragmenthistory3.setArguments(bundle);
			fragmenthistory4.setArguments(bundle);
			
			pagerList = new ArrayList<Fragment>();
			pagerList.add(fragmenthistory1);
			pagerList.add(fragmenthistory2);
			pagerList.add(fragmenthistory3);
			pagerList.add(fragmenthistory4);
			myAttendancePagerAdapter = new MyAttendancePagerAdapter<Fragment>(getSupportFragmentManager(), pagerList);
		}
		viewpager.setAdapter(myAttendancePagerAdapter);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				layoutParams = (LinearLayout.LayoutParams) cursor.getLayoutParams();
				// The left margin is the page index plus the scrolled fraction, times the cursor's
				// laid-out width. With a 270-pixel cursor, halfway from page 1 to page 2 (position
				// 1, offset 0.5) gives 1.5 × 270 = 405 pixels.
				layoutParams.leftMargin = (int) (cursor.getWidth()*(position+positionOffset));
				cursor.setLayoutParams(layoutParams);
			}
			@Override
			public void onPageScrollStateChanged(int state) {
				
			}
			@Override
			public void onPageSelected(int position) {
				if(position==0){
					type0.setTextColor(selectColor);
					type1.setTextColor(unSelectColor);
					type2.setTextColor(unSelectColor);
					type3.setTextColor(unSelectColor);
				}else if(position==1){
					type0.setTextColor(unSelectColor);
					type1.setTextColor(selectColor);
					type2.setTextColor(unSelectColor);
					type3.setTextColor(unSelectColor);
				}else if(position==2){
					type0.setTextColor(unSelectColor);
					type1.setTextColor(unSelectColor);
					type2.setTextColor(selectColor);
					type3.setTextColor(unSelectColor);
				}else{
					type0.setTextColor(unSelectColor);
					type1.setTextColor(unSelectColor);
					type2.setTextColor(unSelectColor);
					type3.setTextColor(selectColor);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// A tab tap recolours the labels immediately, then moves the pager. Moving to a different
		// page also fires onPageSelected, which applies the same colours again and slides the
		// cursor through onPageScrolled.
		switch (v.getId()) {
		case R.id.type0:
			type0.setTextColor(selectColor);
			type1.setTextColor(unSelectColor);
			type2.setTextColor(unSelectColor);
			type3.setTextColor(unSelectColor);
			viewpager.setCurrentItem(0);break;
		case R.id.type1:
			type0.setTextColor(unSelectColor);
			type1.setTextColor(selectColor);
			type2.setTextColor(unSelectColor);
			type3.setTextColor(unSelectColor);
			viewpager.setCurrentItem(1);break;
		case R.id.type2:
			type0.setTextColor(unSelectColor);
			type1.setTextColor(unSelectColor);
			type2.setTextColor(selectColor);
			type3.setTextColor(unSelectColor);
			viewpager.setCurrentItem(2);break;
		case R.id.type3:
			type0.setTextColor(unSelectColor);
			type1.setTextColor(unSelectColor);
			type2.setTextColor(unSelectColor);
			type3.setTextColor(selectColor);
			viewpager.setCurrentItem(3);break;
		case R.id.fanhui_rl:
			finish();
			break;
		}
	}

	
}
