/*
 * Application subclass that publishes itself through a static reference set in onCreate, reads the
 * app's version code and name from the package manager, and keeps a list of opened activities so
 * exitApp can finish them in one pass. It also owns the location client; fixes are stored in
 * BaseActivity.bdLocation and announced by broadcast. startLocation depends on onCreate having
 * created the client first.
 */
package com.obletix.eprint;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.obletix.eprint.other.Other;

import java.util.LinkedList;
import java.util.List;

public class EprintAppliction extends Application {

	private static EprintAppliction app;

	/** 打开过的activity，退出时逐个关闭 */
	private List<Activity> activityList = new LinkedList<Activity>();

	public int VERSION_CODE;
	public String VERSION_NAME;

	/** 百度定位 */
	public LocationClient mLocationClient;

	public static EprintAppliction getApp() {
		return app;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		app = this;
		// If the package lookup throws, VERSION_CODE stays 0 and VERSION_NAME stays null.
		try {
			PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
			VERSION_CODE = info.versionCode;
			VERSION_NAME = info.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		mLocationClient = new LocationClient(this);
		mLocationClient.registerLocationListener(new MyLocationListener());
	}

	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/**
	 * 退出程序：关闭所有activity
	 */
	public void exitApp() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}

	/**
	 * 开始定位
	 */
	public void startLocation() {
		mLocationClient.start();
	}

	/**
	 * 定位结果保存到 BaseActivity.bdLocation，并发出定位成功的广播；位置变化时另发 GPS_MOVED
	 */
	public class MyLocationListener implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null) {
				return;
			}
			BDLocation last = BaseActivity.bdLocation;
			BaseActivity.bdLocation = location;
			sendBroadcast(new Intent(Other.GPS_SUCCESS));
			// GPS_MOVED is skipped for the first fix, when there is no previous location, and when
			// latitude and longitude both exactly equal the last fix.
			if (last != null && (last.getLatitude() != location.getLatitude()
					|| last.getLongitude() != location.getLongitude())) {
				sendBroadcast(new Intent(Other.GPS_MOVED));
			}
		}
	}
}
