/*
 * Stand-in (replacement) for the Baidu location SDK's listener: receives the location from LocationClient.
 */
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
