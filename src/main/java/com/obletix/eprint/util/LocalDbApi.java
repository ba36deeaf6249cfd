/*
 * Stores integer values by key in the private "local_db" SharedPreferences of the application.
 */
package com.obletix.eprint.util;

import android.content.Context;

import com.obletix.eprint.EprintAppliction;

/**
 * 本地存储：按键记录本机的状态值（如登录后 "login" 记为1），存于应用的 SharedPreferences。
 */
public class LocalDbApi {

	public static final String NAME = "local_db";

	public static void update(String key, int value) {
		// commit writes synchronously, so the value has been saved when update returns.
		EprintAppliction.getApp().getSharedPreferences(NAME, Context.MODE_PRIVATE)
				.edit().putInt(key, value).commit();
	}
}
