/*
 * Uses the same layout and month paging as the single-date picker, but puts the calendar in
 * multi-select mode and writes each selection into now. A tap in range mode stores the start and
 * end days, each as yyyy-MM-dd, joined by "-", and shows the same text as a toast. In single mode
 * it stores and toasts only the tapped day. The back bar finishes without setting a result.
 */
package com.bralevo.guard.android.agent.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.ui.CalendarView;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Same screen as ChooseDateActivity but in multi-select mode. It returns the chosen range, or
 * today's date when none is tapped, in the "date" extra.
 */
public class ChooseMultDateActivity extends UIFragmentActivity implements
		View.OnClickListener {
	private CalendarView calendar;
	private ImageButton calendarLeft;
	@SuppressWarnings("unused")
	private TextView calendarCenter;
	private ImageButton calendarRight;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format;
	/**
	 * Shared by the tap listener, which writes it, and onClick, which returns it; it is set to
	 * today's date before any tap.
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
		// With multi-select on, OnItemClick always takes the range branch, which sets now to the
		// range.
		calendar.setSelectMore(true);
		Date curDate = new Date(System.currentTimeMillis());
		now = format.format(curDate);
		calendarLeft = (ImageButton) findViewById(R.id.calendarLeft);
		calendarCenter = (TextView) findViewById(R.id.calendarCenter);
		calendarRight = (ImageButton) findViewById(R.id.calendarRight);
		try {
			// The calendar opens on a fixed parsed date; a parse failure is only logged, and
			// setCalendarData is skipped.
			Date date = format.parse("2015-01-01");
			calendar.setCalendarData(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		// The header shows the first two '-'-separated parts of the year-month string plus 月, so
		// that string must contain at least one '-'.
		String[] ya = calendar.getYearAndmonth().split("-");
		calendarCenter.setText(ya[0] + "-" + ya[1] + "月");
		// Each arrow pages the calendar by one month and relabels the header from the string the
		// page call returns.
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
				if (calendar.isSelectMore()) {
					Toast.makeText(
							ChooseMultDateActivity.this.getApplicationContext(),
							format.format(selectedStartDate) + "-"
									+ format.format(selectedEndDate),
							Toast.LENGTH_SHORT).show();
					// A range value is 21 characters: two 10-character yyyy-MM-dd days plus the
					// joining '-'. A caller that splits it on '-' therefore gets six parts, not
					// two.
					now = format.format(selectedStartDate) + "-"
							+ format.format(selectedEndDate);
				} else {
					Toast.makeText(
							ChooseMultDateActivity.this.getApplicationContext(),
							format.format(downDate), Toast.LENGTH_SHORT)
							.show();
					// Single-select branch: one yyyy-MM-dd day, the same form the single-date
					// picker returns.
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
		case R.id.submit:
			Intent intent = new Intent();
			// Returns now, which each tap updates.
			intent.putExtra("date", now);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
