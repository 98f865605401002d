/*
 * Wheel-based picker that fills three WheelViews from the current time once its XML layout is
 * inflated. The year wheel gets a blank entry and this year, the second wheel gets twelve hour
 * labels starting one hour back, and the hidden third wheel gets sixty minute labels starting one
 * minute back. The wheels live in static fields, so each new instance overwrites the same shared
 * references.
 */
package com.bralevo.guard.android.agent.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.bralevo.guard.android.agent.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 类描述：时间选择控件
 */

public class TimePicker extends LinearLayout {
	public static WheelView mWheelYear;
	public static WheelView mWheelMonth;
	public static WheelView mWheelDay;

	public TimePicker(Context context) {
		this(context, null);
	}

	public TimePicker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * This only runs when the picker is inflated from XML; if it is built in code through the
	 * constructors, the static wheels stay unset.
	 */
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		LayoutInflater.from(getContext()).inflate(R.layout.time_picker, this);

		mWheelYear = (WheelView) findViewById(R.id.year);
		mWheelMonth = (WheelView) findViewById(R.id.month);
		mWheelDay = (WheelView) findViewById(R.id.day);
		mWheelDay.setVisibility(View.GONE);	//隐藏分钟滚轮

		mWheelYear.setData(getYearData());	//初始化年
		mWheelMonth.setData(getMonthData());//初始化时
		mWheelDay.setData(getDayData());//初始化分
		
	}

	
	/**
	 * 初始化年
	 * @return ArrayList<String>
	 */
	private ArrayList<String> getYearData() { 

		ArrayList<String> list = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();//获得一个日历的实例 

		int year = cal.get(Calendar.YEAR);

		list.add(0,"");
		list.add(1, year+"");
		
		return list;
	}

	
	/**
	 * 初始化时
	 * @return ArrayList<String>
	 */
	private ArrayList<String> getMonthData() {
		ArrayList<String> list = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();//获得一个日历的实例 

		int hour =cal.get(Calendar.HOUR);
		
		//初始化时，从上一个小时开始
		if(hour == 1){
			list.add(0,"12"); 
		}else if(hour == 0){
			list.add(0,"11"); 
		}else{
			list.add(0,(hour-1) + "");
		}
		
		//初始化其他时
		int m=1;
        int initArrayInt = Integer.parseInt(list.get(0));
        
		// Calendar.HOUR runs from 0 to 11. For HOUR 5, the list starts at "4", continues 5 to 12,
		// then wraps to 1 through 3, giving twelve labels. HOUR 1 starts at "12" and HOUR 0 at
		// "11".
		for (int i = 1; i < 12; i++) {
			
			if(initArrayInt+i>12){
				list.add(m + "");
				m++;
			}else{
				list.add((initArrayInt+i) + "");
			}
		}
		return list;
	}
	

	/**
	 * 初始化分
	 * @return ArrayList<String>
	 */
	private ArrayList<String> getDayData() {

		ArrayList<String> list = new ArrayList<String>();
		Calendar cal = Calendar.getInstance();//获得一个日历的实例 

		int minute = cal.get(Calendar.MINUTE);
		
		//初始化分，从上一分钟开始
		if(minute == 1){
			list.add(0,"60"); 
		}else if(minute == 0){
			list.add(0,"59"); 
		}else{
			list.add(0,(minute-1) + "");
		}
		
		//初始化其他分
		int m=1;
        int initArrayInt = Integer.parseInt(list.get(0));
        
		for (int i = 1; i < 60; i++) {
			
			if(initArrayInt+i>60){
				list.add(m + "");
				m++;
			}else{
				list.add((initArrayInt+i) + "");
			}
		}
		
		//遍历数组，将60替换为00
		for (int i = 0; i < list.size(); i++) {
			
			String day = list.get(i);
			if(day.equals("60")){
				list.remove(i);
				list.add(i, "00");
			}
		}
		return list;
	}
}
