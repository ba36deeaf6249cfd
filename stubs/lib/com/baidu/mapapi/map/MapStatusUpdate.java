/*
 * Stand-in (replacement) for the Baidu map SDK's map move; no map is drawn to move.
 */
package com.baidu.mapapi.map;

public final class MapStatusUpdate {

	MapStatusUpdate() {
	}
}
