/*
 * Stand-in for me.maxwin's XListView (a pull-to-refresh ListView library that no repository
 * serves). Written from the app's calls only: a ListView whose row 0 is a header (refresh) and
 * whose last row is a footer (load more), both plain TextViews built in code. Refresh runs on a
 * tap on the header or a pull down at the top of the list; load more on a tap on the footer or a
 * pull up at the bottom. Pull refresh is on and load more off until the caller changes them.
 */
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private static final String HEADER_HINT = "下拉刷新";
	private static final String HEADER_LOADING = "正在刷新...";
	private static final String FOOTER_HINT = "查看更多";
	private static final String FOOTER_LOADING = "正在加载...";

	private IXListViewListener mListener;
	private TextView mHeaderView;
	private TextView mFooterView;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private String mRefreshTime;
	private float mDownX, mDownY;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		int padding = (int) (12 * getResources().getDisplayMetrics().density);

		mHeaderView = new TextView(context);
		mHeaderView.setGravity(Gravity.CENTER);
		mHeaderView.setPadding(padding, padding, padding, padding);
		mHeaderView.setText(HEADER_HINT);
		mHeaderView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		addHeaderView(wrap(mHeaderView), null, false);

		mFooterView = new TextView(context);
		mFooterView.setGravity(Gravity.CENTER);
		mFooterView.setPadding(padding, padding, padding, padding);
		mFooterView.setText(FOOTER_HINT);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(wrap(mFooterView), null, false);
	}

	/**
	 * The header and footer are added as rows that can't be selected, so a tap on them never
	 * reaches the caller's OnItemClickListener. ListView keeps the space of a hidden row, so each
	 * text sits in a container that shrinks to nothing when the text is hidden.
	 */
	private View wrap(TextView text) {
		LinearLayout container = new LinearLayout(getContext());
		container.addView(text, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		return container;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
		mFooterView.setText(FOOTER_HINT);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void stopRefresh() {
		showHeaderHint();
	}

	public void stopLoadMore() {
		mFooterView.setText(FOOTER_HINT);
	}

	public void setRefreshTime(String time) {
		mRefreshTime = time;
		showHeaderHint();
	}

	private void showHeaderHint() {
		if (mRefreshTime == null) {
			mHeaderView.setText(HEADER_HINT);
		} else {
			mHeaderView.setText(HEADER_HINT + "\n最近更新: " + mRefreshTime.trim());
		}
	}

	private void startRefresh() {
		if (mEnablePullRefresh && mListener != null) {
			mHeaderView.setText(HEADER_LOADING);
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (mEnablePullLoad && mListener != null) {
			mFooterView.setText(FOOTER_LOADING);
			mListener.onLoadMore();
		}
	}

	/** A vertical drag longer than 60dp at the top refreshes, at the bottom loads more. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			float pull = 60 * getResources().getDisplayMetrics().density;
			if (Math.abs(dy) > pull && Math.abs(dy) > Math.abs(dx)) {
				if (dy > 0 && getFirstVisiblePosition() == 0) {
					startRefresh();
				} else if (dy < 0 && getLastVisiblePosition() == getCount() - 1) {
					startLoadMore();
				}
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
