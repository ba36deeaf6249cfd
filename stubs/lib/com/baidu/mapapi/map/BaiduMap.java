/*
 * Stand-in (replacement) for the Baidu map SDK's map: nothing is drawn; it keeps the markers and
 * the info window the app sets, so runs and tests can read them, and clickMarker() hands a marker
 * click to the listener the app has set. The location data and map moves are taken and dropped.
 */
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final List<Marker> markers = new ArrayList<Marker>();
	private OnMarkerClickListener markerClickListener;
	private InfoWindow infoWindow;

	BaiduMap() {
	}

	public Marker addOverlay(OverlayOptions options) {
		Marker marker = options.newMarker();
		markers.add(marker);
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		this.markerClickListener = listener;
	}

	/** removes every marker and the info window */
	public void clear() {
		markers.clear();
		infoWindow = null;
	}

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setMyLocationData(MyLocationData data) {
	}

	public void setMapStatus(MapStatusUpdate update) {
	}

	public void animateMapStatus(MapStatusUpdate update) {
	}

	// ---- for runs and tests: what is on the map ----

	public List<Marker> getMarkers() {
		return Collections.unmodifiableList(markers);
	}

	/** as a tap on the marker: the app's marker click listener gets it; false when none is set */
	public boolean clickMarker(Marker marker) {
		return markerClickListener != null && markerClickListener.onMarkerClick(marker);
	}

	/** the info window shown last, or null */
	public InfoWindow getInfoWindow() {
		return infoWindow;
	}
}
