/*
 * Stand-in (replacement) for the KJFrame library's logger, only what this app calls.
 */
package org.kymjs.kjframe.utils;

import android.util.Log;

public final class KJLoger {

	private static final String TAG = "KJLoger";

	private KJLoger() {
	}

	public static void debug(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}
}
