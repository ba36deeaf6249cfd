/*
 * Stand-in (replacement) for the Baidu map SDK's info window: nothing is drawn; click() is a tap
 * on it, handed to the app's listener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor content, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.listener = listener;
	}

	/** for runs and tests: a tap on the window */
	public void click() {
		if (listener != null) {
			listener.onInfoWindowClick();
		}
	}
}
