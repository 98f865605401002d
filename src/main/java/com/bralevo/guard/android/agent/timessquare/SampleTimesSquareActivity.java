/*
 * Single-date picker that returns the chosen day to its caller. The calendar spans one year back
 * to one year ahead, with today preselected. Tapping the title_bar_btn_search view formats the
 * selection as yyyy-MM-dd, shows it in a toast, puts it in the "date" extra and finishes with
 * RESULT_OK; leaving any other way sets no result.
 */
package com.bralevo.guard.android.agent.timessquare;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.bralevo.guard.android.agent.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import com.squareup.timessquare.CalendarPickerView;

public class SampleTimesSquareActivity extends Activity {
  private static final String TAG = "SampleTimesSquareActivi";
  private AlertDialog theDialog;
  
  private CalendarPickerView dialogView;

  private CalendarPickerView calendar;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sample_calendar_picker);

    Calendar nextYear = Calendar.getInstance();
    nextYear.add(Calendar.YEAR, 1);
    
    Calendar lastYear = Calendar.getInstance();
    lastYear.add(Calendar.YEAR, -1);
      
    calendar = (CalendarPickerView) findViewById(R.id.calendar_view);
    calendar.init(lastYear.getTime(), nextYear.getTime())
        .inMode(CalendarPickerView.SelectionMode.SINGLE)
        .withSelectedDate(new Date());

    findViewById(R.id.title_bar_btn_search).setOnClickListener(new View.OnClickListener() {
	      @Override public void onClick(View view) {

	    	  long dateTime = calendar.getSelectedDate().getTime();
	    	  
	    	  // SimpleDateFormat uses the default time zone, so the string names the selected day
	    	  // as seen in local time.
	    	  SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
	    	  Date date0 = new Date(dateTime);
	    	  String dateStr = simpleDateFormat.format(date0);
	    	  
	    	  Toast.makeText(getApplicationContext(), dateStr,  
	    				 Toast.LENGTH_SHORT).show();
	    	  
	    	  Intent intent = new Intent();  
	    	  intent.putExtra("date", dateStr); 
	    	  setResult(RESULT_OK, intent);  
	          finish(); 
	    	  
	      }
	    });
  }

  @Override public void onConfigurationChanged(Configuration newConfig) {
    // While a dialog is showing, its fixed dimensions are released before the configuration change
    // is applied and fixed again on a posted runnable, so they are taken from the new layout.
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
}
