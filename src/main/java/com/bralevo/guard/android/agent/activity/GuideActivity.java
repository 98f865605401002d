/*
 * Pages through a fixed set of guide images in a ViewPager, with one ImageView per drawable built
 * up front and kept in views. The pager adapter adds and removes those same views. The page
 * listener shows the start button only on the last page, and tapping it finishes the screen.
 */
package com.bralevo.guard.android.agent.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralevo.guard.android.agent.R;
import com.bralevo.guard.android.agent.framework.AppManager;
import com.bralevo.guard.android.agent.ui.UIFragmentActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页：几张引导图，最后一页“立即体验”。
 * 从“关于”页打开，看完回到那里。
 */
public class GuideActivity extends UIFragmentActivity implements View.OnClickListener {

	/**
	 * Array order is page order; adding a drawable adds a page and moves the start button to the
	 * new last page.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private ViewPager viewPager;
	private TextView btn_start;
	private List<View> views;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
		setContentView(R.layout.activity_guide);

		views = new ArrayList<View>();
		for (int i = 0; i < GUIDE_IMAGES.length; i++) {
			ImageView image = new ImageView(this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(GUIDE_IMAGES[i]);
			views.add(image);
		}

		btn_start = (TextView) findViewById(R.id.btn_start);
		btn_start.setOnClickListener(this);
		viewPager = (ViewPager) findViewById(R.id.guide_viewpager);
		viewPager.setAdapter(new GuidePagerAdapter());
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// With three images the button shows only at position 2 and is hidden again when
				// swiping back.
				btn_start.setVisibility(position == views.size() - 1 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_start:
			finish();
			break;
		default:
			break;
		}
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the view itself as the page key, so an identity comparison
			// is enough here.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(views.get(position));
			return views.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The view is detached but stays in views, so instantiateItem can add the same
			// instance back when the page returns.
			container.removeView((View) object);
		}
	}
}
