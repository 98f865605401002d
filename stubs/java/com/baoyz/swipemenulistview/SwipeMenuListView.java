/*
 * Stand-in for the SwipeMenuListView library (com.baoyz), which no repository serves. The app
 * uses a fork built on me.maxwin's XListView (so it has the header row and the refresh/load-more
 * calls) whose menu listener returns void. Here a row's menu opens when the row is swiped to the
 * left or long-pressed (after the caller's own OnItemLongClickListener, unless that one returns
 * true): the SwipeMenuCreator fills a SwipeMenu, whose items are shown as buttons in a popup over
 * the right end of the row. A tap on a button closes the popup and calls
 * OnMenuItemClickListener.onMenuItemClick with the data position (the row's position without the
 * header), the menu and the button's index.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.List;

import me.maxwin.view.XListView;

public class SwipeMenuListView extends XListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	public interface OnSwipeListener {
		void onSwipeStart(int position);

		void onSwipeEnd(int position);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;
	private OnSwipeListener mOnSwipeListener;
	private OnItemLongClickListener mOnItemLongClickListener;
	private float mDownX, mDownY;

	public SwipeMenuListView(Context context) {
		super(context);
		init();
	}

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		super.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mOnItemLongClickListener != null
						&& mOnItemLongClickListener.onItemLongClick(parent, view, position, id)) {
					return true;
				}
				return openMenu(view, position);
			}
		});
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	public void setOnSwipeListener(OnSwipeListener listener) {
		mOnSwipeListener = listener;
	}

	/** The caller's listener runs first; the menu opens when it does not consume the press. */
	@Override
	public void setOnItemLongClickListener(OnItemLongClickListener listener) {
		mOnItemLongClickListener = listener;
	}

	/** A drag to the left longer than 60dp, more sideways than up or down, opens that row's menu. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			int position = pointToPosition((int) mDownX, (int) mDownY);
			if (-dx > 60 * getResources().getDisplayMetrics().density
					&& Math.abs(dx) > 2 * Math.abs(dy) && position != INVALID_POSITION) {
				// the row must not take the swipe for a tap
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.dispatchTouchEvent(cancel);
				cancel.recycle();
				openMenu(getChildAt(position - getFirstVisiblePosition()), position);
				return true;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** Opens the menu of the row at list position {@code position}; false if it has none. */
	private boolean openMenu(View row, int position) {
		final int dataPosition = position - getHeaderViewsCount();
		int dataCount = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		if (row == null || mMenuCreator == null || dataPosition < 0 || dataPosition >= dataCount) {
			return false;
		}
		final SwipeMenu menu = new SwipeMenu();
		mMenuCreator.create(menu);
		List<SwipeMenuItem> items = menu.getMenuItems();
		if (items.isEmpty()) {
			return false;
		}

		int height = row.getHeight() > 0 ? row.getHeight() : ViewGroup.LayoutParams.WRAP_CONTENT;
		LinearLayout buttons = new LinearLayout(getContext());
		buttons.setOrientation(LinearLayout.HORIZONTAL);
		final PopupWindow popup = new PopupWindow(buttons,
				ViewGroup.LayoutParams.WRAP_CONTENT, height, true);
		for (int i = 0; i < items.size(); i++) {
			SwipeMenuItem item = items.get(i);
			TextView button = new TextView(getContext());
			button.setGravity(Gravity.CENTER);
			int padding = (int) (8 * getResources().getDisplayMetrics().density);
			button.setPadding(padding, 0, padding, 0);
			button.setBackgroundDrawable(item.getBackground());
			if (item.getTitle() != null) {
				button.setText(item.getTitle());
			}
			button.setTextColor(item.getTitleColor());
			if (item.getTitleSize() > 0) {
				button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
			}
			button.setCompoundDrawablesWithIntrinsicBounds(null, item.getIcon(), null, null);
			final int index = i;
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					popup.dismiss();
					if (mOnMenuItemClickListener != null) {
						mOnMenuItemClickListener.onMenuItemClick(dataPosition, menu, index);
					}
				}
			});
			buttons.addView(button, new LinearLayout.LayoutParams(
					item.getWidth() > 0 ? item.getWidth() : ViewGroup.LayoutParams.WRAP_CONTENT,
					height));
		}
		popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		popup.setOutsideTouchable(true);
		popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (mOnSwipeListener != null) {
					mOnSwipeListener.onSwipeEnd(dataPosition);
				}
			}
		});
		if (mOnSwipeListener != null) {
			mOnSwipeListener.onSwipeStart(dataPosition);
		}
		buttons.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// over the right end of the row
		popup.showAsDropDown(row, row.getWidth() - buttons.getMeasuredWidth(), -row.getHeight());
		return true;
	}
}
