/*
 * Holds the shown month, an optional earliest pickable day and a selected range, all at midnight
 * so dates compare by whole day. onDraw and onTouchEvent both map the 42 date cells through
 * dateAt, starting on the Sunday on or before the 1st. A tap on a pickable date goes to select,
 * which updates the range, redraws and calls the listener; clickLeftMonth and clickRightMonth move
 * the shown month and return its label, the left step stopping at the earliest day's month.
 */
package com.bralevo.guard.android.agent.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;
import java.util.Date;

/**
 * 月历：一行星期（日到六）加六行日期，前后月份的日子灰色显示、不可选。打开时显示本月并选中今天。
 * 单选时点一天即选中这一天；多选时第一下定起点，第二下定终点（早的在前），再点又重新开始。
 * 每次点选都回调 OnItemClick(起点, 终点, 点的这一天)，单选时起点终点都是这一天。
 */
public class CalendarView extends View {

	private static final String[] WEEK = { "日", "一", "二", "三", "四", "五", "六" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Calendar month = Calendar.getInstance(); // 显示的月份（1 日零点）
	private Date minDate; // 最早可选的一天
	/**
	 * Kept ordered start then end; in single mode both are the same day.
	 */
	private Date selectedStartDate, selectedEndDate;
	private boolean selectMore = false;
	/**
	 * True only in multi mode between the first and second tap of a range.
	 */
	private boolean waitingEnd = false;
	private OnItemClickListener onItemClickListener;

	public interface OnItemClickListener {
		void OnItemClick(Date selectedStartDate, Date selectedEndDate, Date downDate);
	}

	public CalendarView(Context context) {
		this(context, null);
	}

	public CalendarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		selectedStartDate = selectedEndDate = dayOf(new Date());
		month.setTime(selectedStartDate);
		month.set(Calendar.DAY_OF_MONTH, 1);
	}

	public void setSelectMore(boolean selectMore) {
		this.selectMore = selectMore;
		// Switching modes drops any half-made range so the next tap starts fresh.
		waitingEnd = false;
	}

	public boolean isSelectMore() {
		return selectMore;
	}

	/** 设定最早可选的日期：更早的日子灰色不可选，也翻不到它所在月份之前 */
	public void setCalendarData(Date date) {
		minDate = dayOf(date);
		if (month.getTime().before(firstOfMonth(minDate))) {
			month.setTime(firstOfMonth(minDate));
		}
		invalidate();
	}

	/** 显示的年月，如 "2015-1" */
	public String getYearAndmonth() {
		return month.get(Calendar.YEAR) + "-" + (month.get(Calendar.MONTH) + 1);
	}

	/** 上一月，返回新的年月 */
	public String clickLeftMonth() {
		// Works on a copy so the shown month stays put when the step would go before minDate's
		// month.
		Calendar prev = (Calendar) month.clone();
		prev.add(Calendar.MONTH, -1);
		if (minDate == null || !prev.getTime().before(firstOfMonth(minDate))) {
			month.setTime(prev.getTime());
			invalidate();
		}
		return getYearAndmonth();
	}

	/** 下一月，返回新的年月 */
	public String clickRightMonth() {
		month.add(Calendar.MONTH, 1);
		invalidate();
		return getYearAndmonth();
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The height is resolved from the width, giving square cells unless the parent fixes the
		// height.
		setMeasuredDimension(width, resolveSize(width, heightMeasureSpec));
	}

	/** 第 cell 格（0..41）的日期 */
	private Date dateAt(int cell) {
		Calendar c = (Calendar) month.clone();
		// If the 1st is a Wednesday, DAY_OF_WEEK minus SUNDAY is 3, so cell 0 is three days
		// earlier and cell 3 is the 1st.
		c.add(Calendar.DAY_OF_MONTH, cell - (month.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY));
		return c.getTime();
	}

	private boolean isPickable(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Comparing the month field alone is enough because the 42 cells cover at most three
		// adjacent months.
		return c.get(Calendar.MONTH) == month.get(Calendar.MONTH)
				&& (minDate == null || !date.before(minDate));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float cellW = getWidth() / 7f, cellH = getHeight() / 7f;
		paint.setTextSize(Math.min(cellW, cellH) * 0.4f);
		paint.setTextAlign(Paint.Align.CENTER);
		// Half of ascent plus descent shifts the baseline so the text sits vertically centred on
		// the cell centre.
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		Date today = dayOf(new Date());
		for (int i = 0; i < 7; i++) {
			paint.setColor(Color.GRAY);
			canvas.drawText(WEEK[i], cellW * (i + 0.5f), cellH / 2 - textOffset, paint);
		}
		for (int cell = 0; cell < 42; cell++) {
			Date date = dateAt(cell);
			float cx = cellW * (cell % 7 + 0.5f), cy = cellH * (cell / 7 + 1.5f);
			boolean selected = isPickable(date) && !date.before(selectedStartDate)
					&& !date.after(selectedEndDate);
			if (selected) {
				paint.setColor(0xFF2A8CE6);
				canvas.drawCircle(cx, cy, Math.min(cellW, cellH) * 0.45f, paint);
			}
			// Colour order: selected white on the circle, unpickable light grey, today in the
			// accent blue, otherwise black.
			paint.setColor(selected ? Color.WHITE : !isPickable(date) ? Color.LTGRAY
					: date.equals(today) ? 0xFF2A8CE6 : Color.BLACK);
			Calendar c = Calendar.getInstance();
			c.setTime(date);
			canvas.drawText(String.valueOf(c.get(Calendar.DAY_OF_MONTH)), cx, cy - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			int col = (int) (event.getX() * 7 / getWidth());
			// Minus one skips the weekday row, so taps on it give row -1 and are ignored.
			int row = (int) (event.getY() * 7 / getHeight()) - 1;
			if (row >= 0 && row < 6 && col >= 0 && col < 7) {
				Date downDate = dateAt(row * 7 + col);
				if (isPickable(downDate)) {
					select(downDate);
				}
			}
			performClick();
		}
		// Consuming every event, ACTION_DOWN included, is what lets ACTION_UP reach this view.
		return true;
	}

	private void select(Date downDate) {
		// In multi mode, tapping the 10th sets start and end to the 10th and waits; tapping the
		// 5th then gives the 5th to the 10th, and a third tap starts over.
		if (selectMore && waitingEnd) {
			if (downDate.before(selectedStartDate)) {
				selectedEndDate = selectedStartDate;
				selectedStartDate = downDate;
			} else {
				selectedEndDate = downDate;
			}
			waitingEnd = false;
		} else {
			selectedStartDate = selectedEndDate = downDate;
			waitingEnd = selectMore;
		}
		invalidate();
		if (onItemClickListener != null) {
			onItemClickListener.OnItemClick(selectedStartDate, selectedEndDate, downDate);
		}
	}

	private static Date dayOf(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTime();
	}

	private static Date firstOfMonth(Date date) {
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		c.set(Calendar.DAY_OF_MONTH, 1);
		return c.getTime();
	}
}
