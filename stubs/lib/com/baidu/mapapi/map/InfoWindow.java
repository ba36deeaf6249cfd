/*
 * Stand-in (replacement) for the Baidu map SDK's info window: keeps what it shows and where;
 * click() is a tap on it, handed to the app's listener.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}

	private final BitmapDescriptor content;
	private final LatLng position;
	private final OnInfoWindowClickListener listener;

	public InfoWindow(BitmapDescriptor content, LatLng position, int yOffset, OnInfoWindowClickListener listener) {
		this.content = content;
		this.position = position;
		this.listener = listener;
	}

	/** for runs and tests: what the window shows */
	public BitmapDescriptor getContent() {
		return content;
	}

	public LatLng getPosition() {
		return position;
	}

	/** for runs and tests: a tap on the window */
	public void click() {
		if (listener != null) {
			listener.onInfoWindowClick();
		}
	}
}
