/*
 * Stand-in (replacement) for the Baidu map SDK's marker description.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {

	private LatLng position;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	/** the marker's picture; nothing is drawn here */
	public MarkerOptions icon(BitmapDescriptor icon) {
		return this;
	}

	/** the drawing order; nothing is drawn here */
	public MarkerOptions zIndex(int zIndex) {
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	@Override
	Marker newMarker() {
		return new Marker(position, title);
	}
}
