/*
 * Stand-in (replacement) for the Baidu map SDK's marker/window picture: nothing is drawn.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {

	BitmapDescriptor() {
	}

	public void recycle() {
	}
}
