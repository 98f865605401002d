/*
 * Stand-in for the Baidu map SDK, which can't be had here. What the map shows: its centre
 * (target) and zoom level (3 to 21; larger is closer).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {

	public final LatLng target;
	public final float zoom;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}

	public static class Builder {

		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		/** Fields not set keep the map's current ones when the status is applied. */
		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
