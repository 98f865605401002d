/*
 * Stand-in for the Baidu map SDK, which can't be had here. A change of the map's centre and/or
 * zoom; a part left null (centre) or NaN (zoom) keeps the current value.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {

	private final LatLng target;
	private final float zoom;

	MapStatusUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	MapStatus applyTo(MapStatus current) {
		float z = Float.isNaN(zoom) ? current.zoom : Math.max(3f, Math.min(21f, zoom));
		return new MapStatus(target != null ? target : current.target, z);
	}
}
