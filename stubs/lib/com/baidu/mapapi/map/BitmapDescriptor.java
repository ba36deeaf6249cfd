/*
 * Stand-in (replacement) for the Baidu map SDK's marker/window picture: it only keeps where the
 * picture comes from (a drawable resource or a view), nothing is drawn.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class BitmapDescriptor {

	private final int resourceId;
	private View view;

	BitmapDescriptor(int resourceId, View view) {
		this.resourceId = resourceId;
		this.view = view;
	}

	/** for runs and tests: the drawable resource, or 0 */
	public int getResourceId() {
		return resourceId;
	}

	/** for runs and tests: the view shown, or null */
	public View getView() {
		return view;
	}

	public void recycle() {
		view = null;
	}
}
