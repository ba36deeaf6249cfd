/*
 * Static wrappers over android.util.Log that pass each message through String.valueOf, so a null
 * message logs as "null"; only i takes a caller-supplied tag.
 */
package com.external.activeandroid.util;

/**
 * 日志输出（转到android.util.Log）
 */
public final class Log {

	private static final String TAG = "ActiveAndroid";

	private Log() {
	}

	public static int i(String tag, String msg) {
		return android.util.Log.i(tag, String.valueOf(msg));
	}

	public static int e(String msg) {
		return android.util.Log.e(TAG, String.valueOf(msg));
	}

	public static int e(String msg, Throwable tr) {
		return android.util.Log.e(TAG, String.valueOf(msg), tr);
	}
}
