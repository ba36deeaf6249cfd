package com.obletix.eprint.sprint.network;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.obletix.eprint.sprint.common.Constants;
import com.obletix.eprint.sprint.common.LogPrintF;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * Wi-Fi state and addresses for direct printing, read from Android's WifiManager. One instance,
 * made by getInstance(Context); getInstance() returns null until then.
 */
public class WifiNetwork {
	private static final String TAG = "WifiNetwork";
	/** Default ping wait in ms. */
	private static final int PING_TIMEOUT = 1000;

	private static WifiNetwork instance = null;

	public WifiManager wifiManager;
	private String printerIP = null;
	/** Network id to go back to after a direct connection, -1 for none. */
	private int backupNetworkId = -1;
	private boolean easySimpleMode = false;
	private boolean checkConnectionFlag = false;

	private WifiNetwork(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public static WifiNetwork getInstance(Context context) {
		if (instance == null) {
			instance = new WifiNetwork(context);
		}
		return instance;
	}

	public static WifiNetwork getInstance() {
		return instance;
	}

	/** WifiManager.WIFI_STATE_*: 3 is enabled. */
	public int getWifiStatus() {
		return wifiManager.getWifiState();
	}

	public boolean getWifiEnable() {
		return wifiManager.isWifiEnabled();
	}

	public void setWifiEnable(boolean enable) {
		wifiManager.setWifiEnabled(enable);
	}

	/** 0 none, 1 through a router, 2 Wi-Fi Direct (set by BootRunnable). */
	public int checkConnectionMode() {
		return Constants.wifiConnectionMode;
	}

	public String getPrinterIP() {
		return printerIP;
	}

	public void setPrinterIP(String ip) {
		printerIP = ip;
	}

	public void setEasySimpleMode(boolean mode) {
		easySimpleMode = mode;
	}

	public void setCheckConnectionFlag(boolean flag) {
		checkConnectionFlag = flag;
	}

	public boolean sendPing(String ip) {
		return sendPing(ip, PING_TIMEOUT);
	}

	/** True when the address answers within timeout ms. */
	public boolean sendPing(String ip, int timeout) {
		try {
			return InetAddress.getByName(ip).isReachable(timeout);
		} catch (IOException e) {
			LogPrintF.d(TAG, "ping " + ip + " : " + e);
			return false;
		}
	}

	/** SSID of the current connection as WifiManager gives it (may be quoted), or null. */
	public String getWifiConnectSSID() {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? null : info.getSSID();
	}

	/** The phone's IPv4 address on Wi-Fi, low byte first. */
	public int getIPAddress(Context context) {
		WifiInfo info = wifiManager.getConnectionInfo();
		return info == null ? 0 : info.getIpAddress();
	}

	/** The phone's own Wi-Fi address as text, e.g. 192.168.0.5 (the scanner sends results there). */
	public String getOwnIP() {
		int ip = getIPAddress(null);
		return (ip & 0xff) + "." + ((ip >> 8) & 0xff) + "." + ((ip >> 16) & 0xff) + "." + ((ip >> 24) & 0xff);
	}

	/** The first SSID in the scan results that contains name, or null. */
	public String searchWifiAP(Context context, String name) {
		ArrayList<String> list = getSSIDList(context, name);
		return list == null || list.isEmpty() ? null : list.get(0);
	}

	/** The SSIDs in the scan results that contain name; null when there are no scan results. */
	public ArrayList<String> getSSIDList(Context context, String name) {
		wifiManager.startScan();
		List<ScanResult> results = wifiManager.getScanResults();
		if (results == null) {
			return null;
		}
		ArrayList<String> list = new ArrayList<String>();
		for (ScanResult result : results) {
			if (result.SSID != null && result.SSID.contains(name) && !list.contains(result.SSID)) {
				list.add(result.SSID);
			}
		}
		return list;
	}

	/**
	 * Joins ssid. secType: 0 open, 1 WEP, 2 WPA. Returns the network id, or -1 when it could not
	 * be added or enabled.
	 */
	public int connectWifi(Context context, String ssid, String pass, int secType, boolean nonBroadCast) {
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		config.hiddenSSID = nonBroadCast;
		switch (secType) {
		case 0:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			break;
		case 1:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
			config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
			config.wepKeys[0] = "\"" + pass + "\"";
			config.wepTxKeyIndex = 0;
			break;
		default:
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
			config.preSharedKey = "\"" + pass + "\"";
			break;
		}
		int id = wifiManager.addNetwork(config);
		if (id == -1 || !wifiManager.enableNetwork(id, true)) {
			return -1;
		}
		return id;
	}

	/** Forgets the saved networks named ssid. */
	public void removeAP(Context context, String ssid) {
		List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
		if (configs == null) {
			return;
		}
		for (WifiConfiguration config : configs) {
			if (("\"" + ssid + "\"").equals(config.SSID)) {
				wifiManager.removeNetwork(config.networkId);
			}
		}
	}

	/** Remembers the current network so connectionBackupWifi can return to it. */
	public void backupWifiConnection(Context context) {
		WifiInfo info = wifiManager.getConnectionInfo();
		backupNetworkId = info == null ? -1 : info.getNetworkId();
	}

	/** Reconnects to the network remembered by backupWifiConnection. */
	public void connectionBackupWifi() {
		if (backupNetworkId != -1) {
			wifiManager.enableNetwork(backupNetworkId, true);
		}
	}
}
