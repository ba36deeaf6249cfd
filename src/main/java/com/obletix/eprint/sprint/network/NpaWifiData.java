/*
 * Holds the Wi-Fi settings that NpaSendCommand turns into a connect frame: the SSID, a security
 * code from the constants below, and a password.
 */
package com.obletix.eprint.sprint.network;

public class NpaWifiData
{
	public String ssid = null;
	/**
	 * Written as a four-byte value, it also decides whether the password is read; only WEP, mixed
	 * and WPA2 read it.
	 */
	public int securityType = NpaWifiData.SECURITYTYPE_OPEN;
	public String password = null;
	
	// security type
	public static final int SECURITYTYPE_OPEN  = 0x00;   //open
	public static final int SECURITYTYPE_WEP   = 0x01;   //WEP
	public static final int SECURITYTYPE_MIX   = 0x02;   //WPA mixed
	public static final int SECURITYTYPE_WPA2  = 0x04;   //WPA2
	
	public NpaWifiData()
	{
		ssid = null;
		securityType = SECURITYTYPE_OPEN;
		password = null;
	}
	
	public NpaWifiData( String ssidStr , int security )
	{
		ssid = ssidStr;
		securityType = security;
		password = null;
	}
	
	public NpaWifiData( String ssidStr , int security , String pass )
	{
		ssid = ssidStr;
		securityType = security;
		password = pass;
	}
}
