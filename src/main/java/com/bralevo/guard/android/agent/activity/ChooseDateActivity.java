/*
 * Shows a month calendar in single-date mode and returns one day as a yyyy-MM-dd string. onCreate
 * wires the header arrows to page the calendar one month at a time and relabels the header from
 * the string each page call returns. The field now starts as today and is replaced by each tapped
 * day. The save button puts it in the "date" extra with RESULT_OK, while the back bar finishes
 * without setting a result.
 */
package com.bralevo.guard.android.agent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CalendarView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ChooseDateActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private CalendarView calendar;
	private ImageButton calendarLeft;
	@SuppressWarnings("unused")
	private TextView calendarCenter;
	private ImageButton calendarRight;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format;
	/**
	 * Value handed back on save; both onCreate and the tap listener write it through format, so it
	 * is always yyyy-MM-dd.
	 */
	private String now;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_date);
		TextView title_text = (TextView) findViewById(R.id.title_textView);
		title_text.setText("选择日期");
		RelativeLayout fanhui_rl = (RelativeLayout) findViewById(R.id.fanhui_rl);
		fanhui_rl.setOnClickListener(this);
		TextView submit = (TextView) findViewById(R.id.submit);
		submit.setText("保存");
		submit.setVisibility(RelativeLayout.VISIBLE);
		submit.setOnClickListener(this);
		format = new SimpleDateFormat("yyyy-MM-dd");
		calendar = (CalendarView) findViewById(R.id.calendar);
		calendar.setSelectMore(false);
		Date curDate = new Date(System.currentTimeMillis());
		now = format.format(curDate);
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		try {
			// The calendar opens on a fixed parsed date; the catch only logs, so setCalendarData
			// is skipped if parsing fails.
			Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The header takes the first two '-'-separated parts of the year-month string, so parts
		// [a, b] show as "a-b月". A string with no '-' would throw ArrayIndexOutOfBoundsException
		// here.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "-" + ya[1] + "月");
		calendarLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickLeftMonth().split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1] + "月");
			}
		});
		calendarRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String[] ya = calendar.clickRightMonth().split("-");
				calendarCenter.setText(ya[0] + "-" + ya[1] + "月");
			}
		});
		calendar.setOnItemClickListener(new CalendarView.OnItemClickListener() {
			@Override
			public void OnItemClick(Date selectedStartDate,
					Date selectedEndDate, Date downDate) {
				// The tapped day replaces now only while the calendar reports single-select mode,
				// which setSelectMore(false) requests; the range arguments are not read.
				if (!calendar.isSelectMore()) {
					now = format.format(downDate).toString();
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.fanhui_rl:
			finish();
			break;
		// Saving returns now even when no day was tapped.
		case R.id.submit:
			Intent intent = new Intent();
			intent.putExtra("date", now);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
