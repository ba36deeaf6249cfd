package com.obletix.eprint.sprint.runable;

/**
 * ssid 的配置数据.
 */

public class SSID_DataClass {
	
	/**
	 * ssid_auth		 认证方式.
	 */
	public String ssid_id = null;
	public String ssid_pass= null;
	/**
	 * Package-private, unlike the two public fields above.
	 */
	int ssid_auth = 0;

}
