/*
 * Tab indicator strip for a three-page ViewPager. Its first child is laid out at one third of the
 * strip's width and moved by scrolling the whole group as the pager scrolls. onPageSelected gives
 * the matching tab label the common_top_bar_blue color and the other two black. setViewPager must
 * be called with the pager and the three labels before any page event reaches the listener.
 */
package com.bralevo.guard.android.agent.ui;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.Scroller;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;

public class ViewPagerTabThree extends ViewGroup {

	private int mWidth;
	private int mHeight;

	private Context mContext;

	private Scroller mScroller;

	private ViewPager mViewPager;
	private TextView mvelocity_frag1_tab;
	private TextView mvelocity_frag2_tab;
	private TextView mvelocity_frag3_tab;

	private PageListener mPageListener = new PageListener();

	public ViewPagerTabThree(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mScroller = new Scroller(mContext);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (getChildCount() > 0) {
			// Only the first child gets a position: the left edge, with a third of the measured
			// width.
			getChildAt(0).layout(0, 0, mWidth / 3, mHeight);
		}

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Stores the spec sizes as the strip's width and height, which feed both onLayout and the
		// scroll offset.
		mWidth = MeasureSpec.getSize(widthMeasureSpec);
		mHeight = MeasureSpec.getSize(heightMeasureSpec);
	}

	/**
	 * 设置viewpager
	 * 
	 * @param viewPager
	 */
	public void setViewPager(ViewPager viewPager,
			TextView mvelocity_frag1_tab,
			TextView mvelocity_frag2_tab,
			TextView mvelocity_frag3_tab) {
		this.mViewPager = viewPager;
		this.mvelocity_frag1_tab = mvelocity_frag1_tab;
		this.mvelocity_frag2_tab = mvelocity_frag2_tab;
		this.mvelocity_frag3_tab = mvelocity_frag3_tab;
		mViewPager.setOnPageChangeListener(mPageListener);
	}

	private class PageListener implements ViewPager.OnPageChangeListener {

		/**
		 * page 所滑到的position positionOffset 0 -> 1 left page 到 right page
		 */
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// A negative scrollX draws content further right. With width 300, position 1 and
			// offset 0.5, the call is scrollTo(-100 - 50), which puts the indicator 150 px from
			// the left, halfway between the second and third tabs.
			ViewPagerTabThree.this.scrollTo(-position * mWidth / 3 - Math.round(positionOffset * mWidth / 3), 0);
		}

		/**
		 * 设置选中的page
		 */
		@Override
		public void onPageSelected(int position) {
			System.out.println("position======"+position);
			// Positions outside 0 to 2 leave all three colors unchanged.
			if (position==0) {
				
				mvelocity_frag1_tab.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
				mvelocity_frag2_tab.setTextColor(getResources().getColor(R.color.black));
				mvelocity_frag3_tab.setTextColor(getResources().getColor(R.color.black));
				
			}
			if (position==1) {
						
				mvelocity_frag1_tab.setTextColor(getResources().getColor(R.color.black));
				mvelocity_frag2_tab.setTextColor(getResources().getColor(R.color.common_top_bar_blue));
				mvelocity_frag3_tab.setTextColor(getResources().getColor(R.color.black));

			}
			if (position==2) {
						
				mvelocity_frag1_tab.setTextColor(getResources().getColor(R.color.black));
				mvelocity_frag2_tab.setTextColor(getResources().getColor(R.color.black));
				mvelocity_frag3_tab.setTextColor(getResources().getColor(R.color.common_top_bar_blue));

			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

	}

	@Override
	public void computeScroll() {
		super.computeScroll();
		// While the Scroller still has an animation in progress, each frame copies its position
		// into the scroll and asks for another frame.
		if (mScroller.computeScrollOffset()) {
			scrollTo(mScroller.getCurrX(), mScroller.getCurrY());
			postInvalidate();
		}
	}

}
