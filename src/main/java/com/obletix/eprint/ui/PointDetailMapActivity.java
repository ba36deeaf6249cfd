/*
 * Shows one print point, passed as the "printFra" extra, as a titled marker on a Baidu map,
 * together with the device position on the map's my-location layer. The position is read from the
 * static BaseActivity.bdLocation by reLoadLocation, which centers the map only on its first
 * successful call. reLoadLocation runs when button1 is tapped, on every Other.GPS_MOVED broadcast,
 * and on Other.GPS_SUCCESS until the first location is shown. The MapView's lifecycle is forwarded
 * from onResume, onPause and onDestroy, and the receiver lives from onCreate to onDestroy.
 */
package com.obletix.eprint.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.PrintFra;
import com.obletix.eprint.other.Other;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class PointDetailMapActivity extends Activity implements View.OnClickListener{

	private MapView mapView;
	private BaiduMap baiduMap;
	private PrintFra printFra;
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id=R.id.button1)
	 Button button1;
	private Marker mMarkerD;
	/**
	 * Cleared by the first reLoadLocation call that finds a location; after that, GPS_SUCCESS
	 * broadcasts are ignored and the map is no longer recentered.
	 */
	boolean isFirstLoc = true;// 是否首次定位
	MyLocationData locData;

    private List<BitmapDescriptor> bds = new ArrayList<BitmapDescriptor>();
	/**
	 * Marker icon for the print point; recycled in onDestroy after the map is destroyed.
	 */
	BitmapDescriptor bdD = BitmapDescriptorFactory.fromResource(R.drawable.map_4);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.busline_site_map);
		// setUpView assigns mapView, baiduMap, back and button1, which setUpData and setListener
		// use, so it must run first.
		setUpView();
		setUpData();
		setListener();
		_registerReceiver();
	}
	protected void onResume() {
		this.mapView.onResume();
		super.onResume();
	};
	protected void setUpView() {
		mapView = (MapView) findViewById(R.id.busline_map_bmapView);
		back = (ImageView) findViewById(R.id.back);
		button1 = (Button) findViewById(R.id.button1);
        baiduMap = mapView.getMap();
        // Initial zoom level 14, applied before any recentering.
        MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
        baiduMap.setMapStatus(msu);
        baiduMap.setMyLocationEnabled(true);
 	}
    @Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.button1://重新定位
			 reLoadLocation();
			break;
		case R.id.right_btn://退出
			finish();
			break;
		case R.id.back:
			finish();
			break;
		}
	}
	public void _registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Other.GPS_MOVED);
		filter.addAction(Other.GPS_SUCCESS);
		registerReceiver(mBroadcastReceiver, filter);
	}
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
		
			if (action.equals(Other.GPS_MOVED)) {
				reLoadLocation();
			}
			// GPS_MOVED always refreshes the location; GPS_SUCCESS only matters before the first
			// location has been shown.
			if (isFirstLoc && action.equals(Other.GPS_SUCCESS)) {//第一次定位成功
				reLoadLocation();
			}
		}
	};
	private void reLoadLocation() {

		// With no location yet nothing happens and isFirstLoc stays true, so a later broadcast or
		// button tap retries.
		if (BaseActivity.bdLocation == null || null == mapView){
			return;
		}

		// The first call also animates the map center to the device; later calls only move the
		// location dot. The accuracy radius comes from the location, and the direction is fixed.
		if (isFirstLoc) {
			isFirstLoc = false;
			if (null != BaseActivity.bdLocation) {

				// 构造定位数据
				locData = new MyLocationData.Builder()
						.accuracy(BaseActivity.bdLocation.getRadius()).direction(100)
						.latitude(BaseActivity.bdLocation.getLatitude())
						.longitude(BaseActivity.bdLocation.getLongitude()).build();

				// 经纬度
				LatLng ll = new LatLng(BaseActivity.bdLocation.getLatitude(),
						BaseActivity.bdLocation.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(u);

			}
		} else {

			locData = new MyLocationData.Builder()
					.accuracy(BaseActivity.bdLocation.getRadius()).direction(100)
					.latitude(BaseActivity.bdLocation.getLatitude())
					.longitude(BaseActivity.bdLocation.getLongitude()).build();
		}
		// 设置定位数据
		baiduMap.setMyLocationData(locData);
	}
    
	private void setUpData() {
		Intent intent = this.getIntent();
		// lat and lon arrive as strings and are parsed with Double.parseDouble; the marker title
		// is getName1, which the marker click listener shows.
		printFra = (PrintFra) intent.getExtras().getSerializable("printFra");//获取打印点信息
		if(printFra != null){
    	// 添加打印点标注
   		LatLng ll = new LatLng(Double.parseDouble(printFra.getLat()),Double.parseDouble(printFra.getLon()));
		OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdD)
				.zIndex(9).title(printFra.getName1());
		 mMarkerD = (Marker) (baiduMap.addOverlay(ooA));
		// 移动到它的坐标点
		MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
		baiduMap.animateMapStatus(u);
		}
	}
	private void setListener(){
		back.setOnClickListener(this);
		button1.setOnClickListener(this);
		 //插大头针显示名称
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// A Button is rendered to a bitmap as the info window content, drawn 47 px above
				// the marker's position; its click listener does nothing. Returning true consumes
				// the marker click.
				Button button = new Button(getApplicationContext());
					button.setBackgroundResource(R.drawable.popup);
					button.setTextColor(Color.BLACK);
					button.setText(marker.getTitle());
					InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
						public void onInfoWindowClick() {
						}
					};
					// 显示信息窗
					LatLng ll = marker.getPosition();
					InfoWindow mInfoWindow = new InfoWindow(
							BitmapDescriptorFactory.fromView(button), ll,
							-47, listener);
					baiduMap.showInfoWindow(mInfoWindow);
				return true;
			}
		});

	}
	
	@Override
	protected void onPause() {
		this.mapView.onPause();
		super.onPause();
	}
	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	protected void onDestroy() {
		try {
			// Any exception from unregistering is swallowed so the map teardown below still runs.
			this.unregisterReceiver(mBroadcastReceiver);
		}catch(Exception e){}
		mapView.onDestroy();	
		super.onDestroy();
		// The icon is recycled only after mapView.onDestroy, once the map no longer draws the
		// marker.
		bdD.recycle();
	}
	
	/**
	 * onCreate sets this same layout directly through setContentView.
	 */
	public int getLayoutResId() {
		return R.layout.busline_site_map;
	}
	public void setRootView() {
	}
}
