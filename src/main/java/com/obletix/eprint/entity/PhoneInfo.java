/*
 * Collects device and SIM details from Android's TelephonyManager and Build into a string map.
 * getInfo passes one map through four helpers in order: build data, telephony data, carrier label,
 * then line number. Each helper also works alone and makes a new HashMap when given null. A helper
 * that catches an exception keeps only the entries put before it.
 */
package com.obletix.eprint.entity;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.util.HashMap;
import java.util.Map;

public class PhoneInfo {

	/**
	 * Written by getProvidersName with the last subscriber id it read, and null until then.
	 */
	private String IMSI;
	private TelephonyManager telephonyManager;
	private Context cxt;

	public PhoneInfo(Context context) {
		cxt = context;
		telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public Map<String, String> getInfo() {

		return getInfo(null);
	}

	public Map<String, String> getInfo(Map<String, String> map) {

		if (map == null) {
			map = new HashMap<String, String>();
		}
		getBuildInfo(map);
		getPhoneInfo(map);
		getProvidersName(map);
		getNativePhoneNumber(map);
		return map;
	}

	public Map<String, String> getNativePhoneNumber(Map<String, String> map) {

		if (map == null) {
			map = new HashMap<String, String>();
		}

		// There is no try block here, so an exception from getLine1Number reaches the caller;
		// through getInfo it surfaces after the other three helpers have filled the map.
		map.put("NativePhoneNumber", telephonyManager.getLine1Number());

		return map;
	}

	public Map<String, String> getProvidersName(Map<String, String> map) {

		if (map == null) {
			map = new HashMap<String, String>();
		}
		try {

			String ProvidersName = "N/A";
			IMSI = telephonyManager.getSubscriberId();
			System.out.println(IMSI);
			// If getSubscriberId returns null, this call throws, the catch below swallows it, and
			// no ProvidersName entry is put; an id matching none of the prefixes gets the N/A
			// label.
			if (IMSI.startsWith("46000") || IMSI.startsWith("46002")) {
				ProvidersName = "中国移动";
			} else if (IMSI.startsWith("46001")) {
				ProvidersName = "中国联通";
			} else if (IMSI.startsWith("46003")) {
				ProvidersName = "中国电信";
			}
			map.put("ProvidersName", ProvidersName);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	/**
	 * 手机硬件信息
	 * 
	 * @param map
	 *            ！=null 把手机硬件信息存入map
	 * @return 手机硬件信息
	 */
	public Map<String, String> getPhoneInfo(Map<String, String> map) {

		if (map == null) {
			map = new HashMap<String, String>();
		}

		try {
			TelephonyManager tm = (TelephonyManager) cxt
					.getSystemService(Context.TELEPHONY_SERVICE);
			StringBuilder sb = new StringBuilder();
			map.put("deviceId", tm.getDeviceId());
			map.put("deviceSoftwareVersion", tm.getDeviceSoftwareVersion());
			map.put("line1Number", tm.getLine1Number());
			map.put("networkCountryIso", tm.getNetworkCountryIso());
			map.put("networkType", tm.getNetworkType() + "");
			map.put("phoneType", tm.getPhoneType() + "");
			map.put("simCountryIso", tm.getSimCountryIso());
			map.put("simOperator", tm.getSimOperator());
			map.put("simOperatorName", tm.getSimOperatorName());
			map.put("simSerialNumber", tm.getSimSerialNumber());
			map.put("simState", tm.getSimState() + "");
			map.put("subscriberId", tm.getSubscriberId());
			map.put("voiceMailNumber", tm.getVoiceMailNumber());

		} catch (Exception e) {
			e.printStackTrace();
		}
		return map;
	}

	public Map<String, String> getBuildInfo(Map<String, String> map) {

		if (map == null) {
			map = new HashMap<String, String>();
		}
		try {

			// Keys keep the trailing colon and space, so lookups must use them exactly, for
			// example "Model: " and not "Model".
			map.put("OS Version: ", Build.VERSION.RELEASE);
			map.put("Vendor: ", android.os.Build.MANUFACTURER);
			map.put("Model: ", Build.MODEL);
			map.put("CPU ABI: ", Build.CPU_ABI);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return map;

	}

}
