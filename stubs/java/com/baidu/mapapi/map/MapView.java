/*
 * Stand-in for the Baidu map SDK's MapView, which can't be had here (no renderer, no map tiles).
 * A FrameLayout whose first child is a text showing the map's centre, zoom and markers; like the
 * SDK's view it has three more children (logo, zoom buttons, zoom level), which the app may
 * remove. A tap on the map gives its BaiduMap's click listener the point under the finger, worked
 * out from the centre and the zoom (256-pixel tiles, as web maps use).
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.baidu.mapapi.model.LatLng;

import java.util.Locale;

public class MapView extends FrameLayout {

	private BaiduMap mMap;
	private TextView mInfoView;
	private ZoomControls mZoomControls;
	private TextView mLevelView;
	private float mDownX, mDownY;

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mMap = new BaiduMap(this);
		int padding = (int) (8 * getResources().getDisplayMetrics().density);

		mInfoView = new TextView(context);
		mInfoView.setGravity(Gravity.CENTER);
		mInfoView.setPadding(padding, padding, padding, padding);
		addView(mInfoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		TextView logo = new TextView(context);
		logo.setText("百度地图");
		addView(logo, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.LEFT));

		mZoomControls = new ZoomControls(context);
		mZoomControls.setOnZoomInClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom + 1));
			}
		});
		mZoomControls.setOnZoomOutClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mMap.getMapStatus().zoom - 1));
			}
		});
		addView(mZoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.RIGHT));

		mLevelView = new TextView(context);
		addView(mLevelView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.TOP | Gravity.LEFT));
		refresh();
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void showZoomControls(boolean show) {
		mZoomControls.setVisibility(show ? View.VISIBLE : View.GONE);
	}

	/** Nothing is drawn in the background, so there is nothing to pause, resume or free. */
	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}

	void refresh() {
		MapStatus status = mMap.getMapStatus();
		StringBuilder text = new StringBuilder("中心: ").append(status.target);
		int icon = 0;
		for (Overlay overlay : mMap.getOverlays()) {
			if (overlay instanceof Marker) {
				Marker marker = (Marker) overlay;
				text.append("\n标记: ").append(marker.getPosition());
				if (marker.getIcon() != null) {
					icon = marker.getIcon().resourceId;
				}
			}
		}
		mInfoView.setText(text);
		mInfoView.setCompoundDrawablesWithIntrinsicBounds(0, icon, 0, 0);
		mLevelView.setText(String.format(Locale.US, "%.0f级", status.zoom));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = event.getX();
			mDownY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			if (Math.abs(event.getX() - mDownX) <= slop && Math.abs(event.getY() - mDownY) <= slop) {
				mMap.click(pointAt(event.getX(), event.getY()));
			}
			return true;
		}
		return super.onTouchEvent(event);
	}

	/** The point under view coordinates (x, y). */
	private LatLng pointAt(float x, float y) {
		MapStatus status = mMap.getMapStatus();
		double degreesPerPixel = 360.0 / (256 * Math.pow(2, status.zoom));
		double longitude = status.target.longitude + (x - getWidth() / 2f) * degreesPerPixel;
		double latitude = status.target.latitude
				- (y - getHeight() / 2f) * degreesPerPixel * Math.cos(Math.toRadians(status.target.latitude));
		return new LatLng(Math.max(-85, Math.min(85, latitude)), longitude);
	}
}
