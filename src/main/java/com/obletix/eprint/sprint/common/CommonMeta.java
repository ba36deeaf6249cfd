/*
 * Process-wide constants and a few settable values used by the printing code: access-point name
 * strings, preference key names, printer error codes, Wi-Fi Direct and server connection settings,
 * and a base width in inches. The printer IP and server address are read from the system
 * properties eprint.printer.ip and eprint.printer.server once, when the class loads, with built-in
 * defaults as fallback, so setting those properties later has no effect on these fields.
 */
package com.obletix.eprint.sprint.common;

public class CommonMeta {

	/**
	 * Not final, unlike most fields here, so other code may reassign these names at runtime.
	 */
	public static String SSID_A_NAME = "demoprintap";
	public static String SSID_REMOVE_KEYWORD = "demoprt";
	public static final String PRE_KEY_SSID_B = "ssid_b_";
	public static final String MOBILECONFIG_FILENAME = "profile.mobileconfig";

	public static final int NOT_BOOTED = 0;
	public static final int BOOTED = 1;

    public static final int ERROR_NONE = 0;
    public static final int ERROR_COVEROPEN = 1;	//Cover Open
    public static final int ERROR_PAPERJAM = 2;		//Paper Jam
    public static final int ERROR_NOPAPER = 3;		//No Paper
    public static final int ERROR_REPLACETONER = 4;	//Cartridge Empty
    public static final int ERROR_CONNECTION = 5;

	public static final String KEY_BOOTED = "booted";
    public static final String KEY_SAVED_SSID_NUM = "saved_ssid_num";

    public static final String KEY_TEST_IP = "test_ipaddress" ;
    public static final String KEY_TEST_PORT = "test_port" ;

    public static String WIFIDIRECT_PASS = "YOUR_WIFIDIRECT_PASS";
    public static final int WIFIDIRECT_NPA_PORT = 9300;
    public static final String WIFIDIRECT_PRINTER_IP = System.getProperty("eprint.printer.ip", "192.168.0.148");


    public static final int VERSION_NUM_SCANNER_JPEG = 3582;
    public static final int VERSION_NUM_SETTINGPRINT = 3480;
    public static final int VERSION_NUM_EASYSIMPLE_SINGLE = 3631;

    public static final String EXTRA_KEY_URI = "extra_uri";

    public static final String ADDRESS_SERVER =System.getProperty("eprint.printer.server", "192.168.199.1");
    public static final int PORT_SERVER = 9100;

    public static final float BASE_WIDTH_INCH = 2.36F;
}
