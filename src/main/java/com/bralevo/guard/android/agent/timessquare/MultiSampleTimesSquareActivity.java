/*
 * Lets the user pick several days on a calendar and returns them to the caller. onCreate reads an
 * optional list of yyyy-MM-dd strings from the "dates" extra. If that list is present, those days
 * are preselected in a range from one year back to one year ahead; otherwise the range starts
 * today, with today selected. On submit, the chosen days are joined with commas into "dateJSON",
 * their count goes into "dates" as a string, and the activity finishes with RESULT_OK; tapping
 * fanhui_rl finishes without a result.
 */
package com.bralevo.guard.android.agent.timessquare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.utils.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import com.squareup.timessquare.CalendarPickerView;

public class MultiSampleTimesSquareActivity extends Activity implements View.OnClickListener{
  private static final String TAG = "MultiSampleTimesSquareActivity";
  private AlertDialog theDialog;
  private String date;
  /**
   * Input strings from the "dates" extra, expected in yyyy-MM-dd form; this is null when the
   * caller sends none.
   */
  private List<String> dateArray;//标记选择过的日期
  /**
   * First holds the parsed input days used for preselection, then is reassigned to the picker's
   * current selection on submit.
   */
  private List<Date> dates;	//标记选择过的日期数组
  private CalendarPickerView dialogView;

  private CalendarPickerView calendar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sample_calendar_picker);
    
    RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
	fanhui_rl.setOnClickListener(this);
	
	TextView submit = (TextView) findViewById(R.id.submit);
	submit.setText("完成");
	submit.setVisibility(View.VISIBLE);
	submit.setOnClickListener(this);
	
	TextView title_textView = (TextView) findViewById(R.id.title_textView);
	title_textView.setText("选择日期");
	
	
    Calendar nextYear = Calendar.getInstance();
    nextYear.add(Calendar.YEAR, 1);
      
    calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
    
    //获取选择过的日期
    dateArray = (List<String>) getIntent().getSerializableExtra("dates");
    
    if(dateArray!=null){//如果日期数组不为空，初始化选择过的日期

        Calendar lastYear = Calendar.getInstance();
        lastYear.add(Calendar.YEAR, -1);
    	
	       // A string that fails to parse ends the loop: days parsed before it stay in dates and
	       // are still preselected, while later ones are dropped.
	       try{
	    	    dates = new ArrayList<Date>();//选中
	    	    
	    	    for (int i = 0; i < dateArray.size(); i++) {
	    	    	
		    	    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		    	    dates.add(sdf.parse(dateArray.get(i)));
				}
	    	    
	            } catch (Exception e){
	            	Log.e("parse error",e.getMessage());
	            }
	       
	      //在设置的日期区间内进行日期初始化    
	       calendar.init(lastYear.getTime(), nextYear.getTime()) 
		          .inMode(CalendarPickerView.SelectionMode.MULTIPLE) 
		          .withSelectedDates(dates); 
    }else{
        calendar.init(new Date(), nextYear.getTime()) 
        		.inMode(CalendarPickerView.SelectionMode.MULTIPLE) 
        		.withSelectedDate(new Date());
    }
    
    // A view keeps only one click listener, so this replaces the listener set to the activity
    // above; submit is handled here, which is why onClick only reacts to fanhui_rl.
    findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
  	      @Override public void onClick(View view) {

  	    	  dates = calendar.getSelectedDates();//选择的日期
  	    	  
  	    	  // With nothing selected, the activity stays open and only shows a toast, so the
  	    	  // caller never receives an empty selection.
  	    	  if(dates.size()!=0){
  	    		  
  	    	  String dateJSON = "";
  	    	  
				for (int i = 0; i < dates.size(); i++) {
					
	  	    	  long dateTime = dates.get(i).getTime();
	  	    	  
	  	    	  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	  	    	  Date date0 = new Date(dateTime);
	  	    	  String dateStr = simpleDateFormat.format(date0);
	  	    	  
	  	    	  date= dateStr + ",";
	  	    	  
			      dateJSON = dateJSON + date;
				}
  	    	  
  	    	  if(dateJSON.length() >0){
  	    		  
  	    		  // Drops the trailing comma: two selected days build "d1,d2," and leave "d1,d2".
  	    		  dateJSON = dateJSON.substring(0,dateJSON.length()-1);
  	    		  
  	    	  }else{
  	    		  dateJSON ="";
  	    	  }
  	    	  Intent intent = new Intent();  
  	    	  intent.putExtra("dateJSON", dateJSON); 
  	    	  intent.putExtra("dates", dates.size()+""); 
  	    	  setResult(RESULT_OK, intent);  
  	          finish(); 
  	          
  	    	  }else{
  	    		  
  	    		  ToastUtil.MyToast(MultiSampleTimesSquareActivity.this, "请选择正确的天数!");
  	    		  
  	    	  }

  	      }
  	    });
  }

  @Override 
  public void onConfigurationChanged(Configuration newConfig) {
    // While a dialog is showing, its fixed dimensions are released before the new configuration is
    // applied, then fixed again on a posted runnable. That runnable runs only after this call
    // returns, so the view can be remeasured first.
    boolean reFix = theDialog != null && theDialog.isShowing();
    if (reFix) {
      Log.d(TAG, "Config change: unfix the dimens so I'll get remeasured!");
      dialogView.unfixDialogDimens();
    }
    super.onConfigurationChanged(newConfig);
    if (reFix) {
      dialogView.post(new Runnable() {
        @Override public void run() {
          Log.d(TAG, "Config change done: re-fix the dimens!");
          dialogView.fixDialogDimens();
        }
      });
    }
  }

@Override
public void onClick(View v) {
	
	switch (v.getId()) {
	case R.id.fanhui_rl:
		finish();
		break;

	default:
		break;
	}
	
}
}
