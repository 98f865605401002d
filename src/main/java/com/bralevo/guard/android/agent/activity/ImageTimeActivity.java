package com.bralevo.guard.android.agent.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.MyApplication;
import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Lets the user pick a begin date and an end date from a DatePicker in a dialog at the bottom of
 * the screen, then saves the range for other screens. Tapping either date label opens the dialog,
 * and its confirm button writes the chosen day, formatted as yyyy-MM-dd, into that label. The find
 * button checks that both labels are filled and in order, stores the range in MyApplication,
 * empties classID and jobID there, and closes the screen.
 */
public class ImageTimeActivity extends UIFragmentActivity implements OnClickListener {

private DatePicker datePicker;
private TextView beginTime,endTime,fanhui_tv;
private ImageView fanhui_iv;
private TextView sure;
private Button find;
/**
 * The date label that opened the dialog, so the confirm button knows which label to fill.
 */
private View myView;
private	Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_image_shaixuan);
			TextView title = (TextView) findViewById(R.id.title_textView);
			title.setText("选择时间段");
			beginTime = (TextView) findViewById(R.id.beginTime);
			endTime = (TextView) findViewById(R.id.endTime);
			find = (Button) findViewById(R.id.find);
			find.setVisibility(View.VISIBLE);
			find.setOnClickListener(this);
			endTime.setOnClickListener(this);
			beginTime.setOnClickListener(this);
			RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
			fanhui_rl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.endTime:
			showDialog(v);
			break;
		case R.id.beginTime:
			showDialog(v);
			break;
		case R.id.find:
			// A label that still shows its placeholder text means no date has been picked yet.
			if(beginTime.getText().equals("开始时间")){
				Toast.makeText(this, "请输入开始时间", Toast.LENGTH_SHORT).show();
			}else if(endTime.getText().equals("结束时间")){
				Toast.makeText(this, "请输入结束时间", Toast.LENGTH_SHORT).show();
			}else if(compare_date(beginTime.getText().toString().trim(),endTime.getText().toString().trim())==1){
				Toast.makeText(this, "开始时间不能大于结束时间", Toast.LENGTH_SHORT).show();
			}
			
			else{
				String sBegintime = beginTime.getText().toString();
				String sEndtime = endTime.getText().toString();
				MyApplication.getInstance().beginTime = sBegintime;
				MyApplication.getInstance().endTime = sEndtime;
				// Saving a time range empties the class and job filters, so only the dates apply.
				MyApplication.getInstance().classID = "";
				MyApplication.getInstance().jobID = "";
				finish();
			}
			break;
		case R.id.fanhui_rl:
			finish();
			break;
		default:
			break;
		}
	}
	private void showDate(View vs) {
		Integer year = datePicker.getYear();
		// DatePicker months count from 0, as Calendar months do, so the value passes straight
		// through: a picked March arrives as 2 and is formatted as 03.
		Integer month = datePicker.getMonth();
		Integer day = datePicker.getDayOfMonth();
		Calendar c = new GregorianCalendar();
		c.set(year, month, day, 0, 0);
		String time = DateFormat.format("yyyy-MM-dd", c.getTime()).toString();
		switch (vs.getId()) {
		case R.id.endTime:
			endTime.setText(time);
			break;
		case R.id.beginTime:
			beginTime.setText(time);
			break;

		default:
			break;
		}
	}
	public static int compare_date(String DATE1, String DATE2) {
        
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date dt1 = df.parse(DATE1);
            Date dt2 = df.parse(DATE2);
            if (dt1.getTime() > dt2.getTime()) {
                return 1;
            } else if (dt1.getTime() < dt2.getTime()) {
                return -1;
            } else {
                return 0;
            }
        } catch (Exception exception) {
            // If either string fails to parse, the trace is printed and the method returns 0,
            // which the find check accepts.
            exception.printStackTrace();
        }
        return 0;
    }
	private void showDialog(View vs) {
		// Remember the tapped label; every tap builds a new dialog.
		myView = vs;
		View vDialog = getLayoutInflater().inflate(R.layout.begintime, null);
		 dialog= new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(vDialog,
				new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT));
		
		datePicker = (DatePicker) dialog
				.findViewById(R.id.datepicker);

		fanhui_iv = (ImageView) dialog.findViewById(R.id.fanhui_iv);
		fanhui_iv.setVisibility(View.INVISIBLE);
		fanhui_tv = (TextView) dialog.findViewById(R.id.fanhui_tv);
		fanhui_tv.setText("取消");
		fanhui_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v1) {
				dialog.dismiss();
			}
		});
		sure = (TextView) dialog.findViewById(R.id.submit);
		sure.setVisibility(View.VISIBLE);
		sure.setText("确定");
		sure.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showDate(myView);
				dialog.dismiss();
			}
		});
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// A y offset equal to the screen height pushes the dialog to the bottom edge, and the full
		// width makes it span the screen.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width =  LayoutParams.MATCH_PARENT;
		wl.height = LayoutParams.WRAP_CONTENT;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

}
