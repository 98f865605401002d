/*
 * Draws the selected item in the middle row and its neighbours above and below, skipping rows that
 * fall outside the list. A drag moves the selection by whole rows counted from where the touch
 * began, clamped to the list ends.
 */
package com.bralevo.guard.android.agent.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * 滚轮：竖排三行，中间一行是选中项；上下拖动换选中项。setData 后选中第二项（下标 1），
 * 即 TimePicker 从上一格开始的列表里的当前值。
 */
public class WheelView extends View {

	private static final int VISIBLE_ROWS = 3;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ArrayList<String> data = new ArrayList<String>();
	private int selected;
	private float downY;
	private int downSelected;

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setData(ArrayList<String> data) {
		this.data = data;
		// A one-item list selects index 0 and an empty list gives -1, which draws nothing.
		selected = Math.min(1, data.size() - 1);
		invalidate();
	}

	private float rowHeight() {
		// 40dp per row is used only to ask for a height; drawing divides the real height by three.
		return 40 * getResources().getDisplayMetrics().density;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
				resolveSize((int) (rowHeight() * VISIBLE_ROWS), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float rowH = getHeight() / (float) VISIBLE_ROWS;
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(rowH * 0.45f);
		float textOffset = (paint.descent() + paint.ascent()) / 2;
		for (int row = 0; row < VISIBLE_ROWS; row++) {
			int index = selected + row - VISIBLE_ROWS / 2;
			if (index < 0 || index >= data.size()) {
				continue;
			}
			paint.setColor(index == selected ? Color.BLACK : Color.GRAY);
			canvas.drawText(data.get(index), getWidth() / 2f, rowH * (row + 0.5f) - textOffset, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = event.getY();
			downSelected = selected;
			break;
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Dragging up gives a positive count: with 120px rows, a 250px upward drag rounds to 2
			// and moves the selection two items further along the list.
			int moved = Math.round((downY - event.getY()) / (getHeight() / (float) VISIBLE_ROWS));
			// Clamping keeps the index within the list ends however far the finger travels.
			int index = Math.max(0, Math.min(data.size() - 1, downSelected + moved));
			if (index != selected) {
				selected = index;
				invalidate();
			}
			break;
		default:
			break;
		}
		return true;
	}
}
