/*
 * Stand-in for the Baidu map SDK, which can't be had here (no renderer). The state of one
 * MapView: its status (centre and zoom; Beijing at zoom 12 until set), the overlays added to it,
 * the location layer's configuration and the click listener, which the MapView calls with the
 * point under a tap. Each change refreshes the MapView's text.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	private final MapView mView;
	private MapStatus mStatus = new MapStatus(new LatLng(39.915, 116.404), 12f);
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private OnMapClickListener mOnMapClickListener;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void setMapStatus(MapStatusUpdate update) {
		mStatus = update.applyTo(mStatus);
		mView.refresh();
	}

	/** No animation without a renderer: the status changes at once. */
	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mOnMapClickListener = listener;
	}

	/** The SDK's own spelling. The stand-in map draws no position layer. */
	public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.createOverlay(this);
		mOverlays.add(overlay);
		mView.refresh();
		return overlay;
	}

	public void clear() {
		mOverlays.clear();
		mView.refresh();
	}

	void removeOverlay(Overlay overlay) {
		mOverlays.remove(overlay);
		mView.refresh();
	}

	List<Overlay> getOverlays() {
		return mOverlays;
	}

	void click(LatLng point) {
		if (mOnMapClickListener != null) {
			mOnMapClickListener.onMapClick(point);
		}
	}
}
