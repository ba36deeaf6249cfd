/*
 * Stand-in (replacement) for the Baidu location SDK's client. No positioning is done: start() hands
 * the registered listeners, on the main thread, the location the run has set
 * with setLocation (a static setter for runs and tests); by default a fixed sample coordinate.
 */
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

	private static volatile BDLocation location = new BDLocation(39.915, 116.404, 30f);

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private boolean started;

	public LocationClient(Context context) {
	}

	/** the location every client hands out from now on */
	public static void setLocation(BDLocation newLocation) {
		location = newLocation;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public void start() {
		started = true;
		deliver();
	}

	public boolean isStarted() {
		return started;
	}

	private void deliver() {
		final BDLocation current = location;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
					l.onReceiveLocation(current);
				}
			}
		});
	}
}
