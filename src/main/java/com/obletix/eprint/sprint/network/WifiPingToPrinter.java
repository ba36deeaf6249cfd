/*
 * Checks once a second whether the printer can be reached, through a shared singleton. timerStart
 * schedules PingTimer, which gets the printer address from WifiNetwork, pings it and reports a
 * PING_STATUS_ code through the registered callback. Ping failures are counted across ticks in
 * pingFailCount.
 */
package com.obletix.eprint.sprint.network;

import com.obletix.eprint.sprint.common.SettingData;

import java.util.Timer;
import java.util.TimerTask;

public class WifiPingToPrinter {
	static WifiPingToPrinter instance = null;
	public static final int PING_STATUS_OK            = 0;
	public static final int PING_STATUS_NG_FALSE      = 1;
	public static final int PING_STATUS_NG_IPNULL     = 2;
	public static final int PING_STATUS_NG_IPNONE     = 3;

	SettingData settingData = null;
	WifiNetwork wifiNet = null;
	Timer pingTimer = null;
	int pingFailCount = 0;
	public callback callbacks = null;
	public interface callback{
		public void pingResultCallback(int state);

	}

	public static WifiPingToPrinter getInstance()
	{
        if (instance == null)
        {
            instance = new WifiPingToPrinter();
        }
        return instance;
    }

	public void clear()
	{
        // Drops the shared instance so the next getInstance builds a new one. The old instance's
        // timer keeps running unless timerStop was called.
        instance = null;
    }

	public void setCallback(callback cb) {
		callbacks = cb;
	}

	public WifiPingToPrinter() {
		default_settings();
	}

	private void default_settings() {
		wifiNet = WifiNetwork.getInstance();
		settingData = SettingData.getInstance();
		pingFailCount = 0;
	}

	public void timerStart()
	{
		// Each call creates a new Timer that first runs after 1 s and then every 1 s; timerStop
		// cancels only the most recent one.
		pingTimer = new Timer();
		pingTimer.schedule(new PingTimer(), 1000, 1000);
	}

	public void timerStop()
	{
		if (null != pingTimer)
		{
			pingTimer.cancel();
		}
	}

	public class PingTimer extends TimerTask
	{
		@Override
		public void run() {
			String ipAdd = wifiNet.getPrinterIP();
			if (ipAdd!=null)
			{
				// These addresses are treated as no usable address and reported as NG_IPNONE
				// without a ping.
				if (ipAdd.equals("0.0.0.1") || ipAdd.equals("0.0.0.0") || ipAdd.equals("127.0.0.0"))
				{
					if (null != callbacks)
					{
						callbacks.pingResultCallback(PING_STATUS_NG_IPNONE);
					}
				}
				else
				{
					if (wifiNet.sendPing(ipAdd))
					{
						pingFailCount = 0;
						if (null != callbacks)
						{
							callbacks.pingResultCallback(PING_STATUS_OK);
						}
					}
					else
					{
						// Failures are counted across ticks and reset by any success. Failures 1
						// to 10 report nothing, and NG_FALSE is reported from the 11th consecutive
						// failure on and at every failing tick after that.
						pingFailCount ++;
						if (pingFailCount > 10)
						{
							if (null != callbacks)
							{
								callbacks.pingResultCallback(PING_STATUS_NG_FALSE);
							}
						}
					}
				}
			}
			else
			{
				if (null != callbacks)
				{
					callbacks.pingResultCallback(PING_STATUS_NG_IPNULL);
				}
			}
		}
	}
}
