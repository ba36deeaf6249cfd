/*
 * Static helpers for screens: a blank-string test and closing an activity.
 */
package com.obletix.eprint.util;

import android.app.Activity;

/**
 * 页面常用工具
 */
public class ActivityUtilByYB {

	/**
	 * 空串、只有空白或null都算空
	 */
	public static boolean isEmpty(String str) {
		// Whitespace-only strings count as empty.
		return str == null || str.trim().length() == 0;
	}

	/**
	 * 返回：关闭当前页面
	 */
	public static void goBack(Activity activity) {
		activity.finish();
	}
}
