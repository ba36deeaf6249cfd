/*
 * Reports whether the active network is connected, using ConnectivityManager.
 */
package com.obletix.eprint.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 应用工具
 */
public class AppUtil {

	/**
	 * 网络是否已连接
	 */
	public static boolean checkNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no connectivity service the device is treated as offline.
		if (manager == null) {
			return false;
		}
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, which also counts as offline.
		return info != null && info.isConnected();
	}
}
