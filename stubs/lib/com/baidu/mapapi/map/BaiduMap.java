/*
 * Stand-in (replacement) for the Baidu map SDK's map: nothing is drawn; it keeps the markers, the
 * info window, the location data, the centre and the zoom the app sets, so runs and tests can read
 * them, and clickMarker() hands a marker click to the listener the app has set.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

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
	private MyLocationData myLocationData;
	private boolean myLocationEnabled;
	private LatLng center;
	private float zoom = 12f;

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

	public void showInfoWindow(InfoWindow infoWindow) {
		this.infoWindow = infoWindow;
	}

	public void setMyLocationEnabled(boolean enabled) {
		this.myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		this.myLocationData = data;
	}

	public void setMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		apply(update);
	}

	private void apply(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom != null) {
			zoom = update.zoom;
		}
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

	public MyLocationData getMyLocationData() {
		return myLocationData;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	/** where the app last moved the map to, or null */
	public LatLng getCenter() {
		return center;
	}

	public float getZoom() {
		return zoom;
	}
}
