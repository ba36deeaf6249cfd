/*
 * Stand-in (replacement) for the Baidu map SDK's overlay description (here only markers).
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

	abstract Marker newMarker();
}
