/*
 * Shows nearby print points on a Baidu map and lets the user open one to print. Each resume posts
 * the current longitude and latitude with a terminal code to the server, then redraws one marker
 * per returned point, tagging each marker with its index in pointList. Tapping a marker shows an
 * info window with the point name, and tapping that window uses the stored index to load that
 * point's printer list and open DEPrintActivity. The user's location dot is refreshed by button1
 * and by the GPS_SUCCESS broadcast, and both go through reLoadLocation.
 */
package com.obletix.eprint.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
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
import com.obletix.eprint.entity.PointList;
import com.obletix.eprint.entity.PrintFra;
import com.obletix.eprint.entity.QueryprintpointRes;
import com.obletix.eprint.other.Other;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.kymjs.kjframe.ui.BindView;

public class PointListMapActivity extends BaseActivity implements View.OnClickListener{
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.right_btn)
	TextView right_btn;
	@BindView(id = R.id.button1)
	Button button1;
	private MapView mapView;
	private BaiduMap baiduMap;
	private PrintFra printFra;
	/**
	 * Only the first successful reLoadLocation call moves the camera to the user; later calls only
	 * move the location dot.
	 */
	boolean isFirstLoc = true;
	MyLocationData locData;
	/**
	 * Replaced as a whole by each successful query, and each marker's "position" extra indexes
	 * into it, so markers and list must come from the same response.
	 */
	List<PointList> pointList = new ArrayList<PointList>();
	private List<BitmapDescriptor> bds = new ArrayList<BitmapDescriptor>();
	/**
	 * One icon is shared by every point marker and is recycled in onDestroy after the map view is
	 * destroyed.
	 */
	BitmapDescriptor bdD = BitmapDescriptorFactory.fromResource(R.drawable.map_4);
	BitmapDescriptor mCurrentMarker = BitmapDescriptorFactory.fromResource(R.drawable.icon_geo);
	private Marker mMarkerD;
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// GPS_MOVED is also registered, but only GPS_SUCCESS leads to any action here.
			if (action.equals(Other.GPS_SUCCESS)) {
				reLoadLocation();
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pointline_map);
		setUpView();
		setListener();
		_registerReceiver();
	}
	
	@Override
	protected void onResume() {
		mapView.onResume();
		super.onResume();
		// Runs on every resume, so coming back from DEPrintActivity or another screen queries the
		// server and redraws the markers.
		queryPrintPoint();
	}
	protected void setUpView() {
		
		mapView = (MapView) findViewById(R.id.busline_map_bmapView);
		back = (ImageView) findViewById(R.id.back);
		right_btn = (TextView) findViewById(R.id.right_btn);
		button1 = (Button) findViewById(R.id.button1);
		baiduMap = mapView.getMap();
		MapStatusUpdate msu = MapStatusUpdateFactory.zoomTo(14.0f);
		baiduMap.setMapStatus(msu);
		// Without this the location layer stays hidden and setMyLocationData in reLoadLocation
		// would draw nothing.
		baiduMap.setMyLocationEnabled(true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back:
			Intent intent = new Intent();
			intent.putExtra("cd", 1);
			// Back starts MainActivity explicitly and finishes this screen instead of just popping
			// the back stack.
			intent.setClass(getApplicationContext() , MainActivity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.button1:
			reLoadLocation();
			break;
		case R.id.right_btn:
			startActivity(new Intent(this, PrintPointActivity.class));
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
	private void reLoadLocation() {
		// Without a location fix or a created map view nothing is drawn, and isFirstLoc stays true
		// so a later call can still centre the map.
		if (bdLocation == null || mapView == null) {
			return;
		}
		if (isFirstLoc) {
			isFirstLoc = false;
			if (bdLocation != null) {
				locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(100)
						.latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
				LatLng ll = new LatLng(bdLocation.getLatitude(), bdLocation.getLongitude());
				MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
				baiduMap.animateMapStatus(u);
			}
		} else {
			// The direction is fixed at 100 in both branches, and the accuracy circle uses the fix
			// radius.
			locData = new MyLocationData.Builder().accuracy(bdLocation.getRadius()).direction(100)
					.latitude(bdLocation.getLatitude()).longitude(bdLocation.getLongitude()).build();
		}
		// Both branches have set locData by this point because bdLocation was checked above.
		baiduMap.setMyLocationData(locData);
	}
	private void setListener() {
		back.setOnClickListener(this);
		right_btn.setOnClickListener(this);
		button1.setOnClickListener(this);
		baiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(Marker marker) {
				// The info window content is a Button rendered to a bitmap, so the window reacts
				// only through the listener below and not through the button itself.
				Button button = new Button(getApplicationContext());
				button.setBackgroundResource(R.drawable.popup);
				button.setTextColor(Color.BLACK);
				button.setText(marker.getTitle());
				InfoWindow.OnInfoWindowClickListener listener = new InfoWindow.OnInfoWindowClickListener() {
					public void onInfoWindowClick() {

						if (marker != null) {
							int position = marker.getExtraInfo().getInt("position");//从marker中获取info信息
							// An index outside the current list is ignored, so the tap does
							// nothing.
							if (position < pointList.size()) {
								mPrinterList = pointList.get(position).getPrinterList();
								mPrinterMap.clear();
								sendBroadcast(new Intent(Other.REPEAT));
								startActivity(new Intent(PointListMapActivity.this, DEPrintActivity.class));
							}
						}
					}
				};

				LatLng ll = marker.getPosition();
				// The offset of -47 draws the window above the marker icon instead of over it.
				InfoWindow mInfoWindow = new InfoWindow(BitmapDescriptorFactory.fromView(button), ll, -47, listener);
				baiduMap.showInfoWindow(mInfoWindow);
				// Returning true consumes the tap.
				return true;
			}
		});
	}
	
	private void queryPrintPoint() {
		// With no location no request is sent, and the markers from the last query stay on the
		// map.
		if (bdLocation == null) {
			Toast.makeText(this, "无法获取经纬度！", Toast.LENGTH_LONG).show();
			return;
		}

		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		// Longitude comes first here, for example "116.4,39.9", while LatLng below takes latitude
		// first.
		String lonlat = bdLocation.getLongitude() + "," + bdLocation.getLatitude();// 经纬度
		params.put("terminalCode", terminalCode);
		params.put("lonlat", lonlat);
		Log.i("查找打印点", "https://api.print.example/api/queryNearPrintPoint.htm" + "?terminalCode=" + terminalCode + "&lonlat=" + lonlat);
		// The dialog is hidden in both onFailure and onSuccess, so neither path leaves it showing.
		showLoadingDialog();
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.print.example/api/queryNearPrintPoint.htm", params, new AsyncHttpResponseHandler() {

	        @Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				hideLoadingDialog();
			}

			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				hideLoadingDialog();
				QueryprintpointRes res = JSONObject.parseObject(content, QueryprintpointRes.class);
				// Any result other than "1" leaves the existing markers and pointList unchanged.
				if (res.getResult().equals("1")) {
					// Clearing removes the old markers and any open info window before the new
					// ones are added, so no marker keeps an index from an earlier list.
					baiduMap.clear();
					pointList = res.getPointList();
					if (res.getPointList() != null && res.getPointList().size() > 0) {
						// The counter follows the list order, so the third point's marker stores
						// position 2.
						int position = 0;
						for (PointList _pointList : pointList) {

							// Latitude and longitude arrive as strings and are parsed to double.
							LatLng ll = new LatLng(Double.parseDouble(_pointList.getLat()), Double.parseDouble(_pointList.getLon()));

							OverlayOptions ooA = new MarkerOptions().position(ll).icon(bdD).title(_pointList.getPointName());

							Marker mMarker = (Marker) baiduMap.addOverlay(ooA);

							Bundle bundle = new Bundle();
							bundle.putInt("position", position);//将info信息存入Marker中
							mMarker.setExtraInfo(bundle);
							position++;
						}
					} else {
						// By this point the map has already been cleared, so an empty or null list
						// leaves no markers.
						Toast.makeText(context, "附近没有找到打印点", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}



	@Override
	protected void onPause() {
		mapView.onPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		try {
			// Any exception from unregistering is swallowed, so onDestroy still goes on to release
			// the map view.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
		mapView.onDestroy();
		super.onDestroy();
		bdD.recycle();
	}

	@Override
	public int getLayoutResId() {
		return R.layout.pointline_map;
	}

	@Override
	public void setRootView() {

	}

	

}
