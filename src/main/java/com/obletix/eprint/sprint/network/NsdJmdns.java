/*
 * Discovers services of type "_host-config._udp.local." through JmDNS and reports each resolved
 * one to a single callback, with the address and model taken from its text records. startSearch
 * takes a Wi-Fi multicast lock, creates JmDNS and registers listener. The listener requests
 * details for each added service, and nsdDataAnalyze parses the resolved event. stopSearch
 * unregisters the listener, closes JmDNS and releases the lock, and clear also drops the shared
 * instance.
 */
package com.obletix.eprint.sprint.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.obletix.eprint.sprint.common.LogPrintF;

import java.io.IOException;
import java.net.SocketException;
import java.nio.charset.Charset;
import java.util.ArrayList;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceInfo;
import javax.jmdns.ServiceListener;

public class NsdJmdns {
	//----------------------------------------
	//Callback
	//----------------------------------------
	public interface callback
	{
		void onCallback(String ipaddr, String deviceName, String modelStr);
	}
	//----------------------------------------

	private final String TAG = "NSD Service Manager";
	private Context contxt = null;

	//multicast lock
	private boolean lockenable = false;
	/**
	 * Static, so every instance shares it; the listener uses it to request service details.
	 */
	static JmDNS jmdns;
	String addNames = null;
	WifiManager.MulticastLock multicastlock = null;

	private static NsdJmdns nsdjmdns = null;

	/**
	 * Only one callback is kept; setCallback replaces any previous one.
	 */
	callback cb = null;
	
	public NsdJmdns(Context ctx)
	{
		contxt = ctx;
		initialize();
	}
	
	public void setCallback(callback addCallback)
	{
		cb = addCallback; 
	}
	
	public void removeCallback(callback rmCallback)
	{
		// Clears the callback only when it equals rmCallback; any other callback stays registered.
		if(cb.equals(rmCallback))
		{
			cb = null; 
		}
	}
	
	static public NsdJmdns getinstance(Context ctx)
	{
		if(nsdjmdns == null)
		{
			nsdjmdns = new NsdJmdns(ctx);
		}
		
		return nsdjmdns;
		
	}
	/**
	 * Returns null before getinstance(Context) has run, or after clear.
	 */
	static public NsdJmdns getinstance()
	{
		if(nsdjmdns == null)
		{
			return null;
		}
		
		return nsdjmdns;
		
	}
	
	public void clear()
	{
		stopSearch();
		nsdjmdns = null;
	}

	private void initialize()
	{
	}

	public void startSearch(){

		LogPrintF.d(TAG,"startSearch");

		recieveData();
	}

	public void stopSearch(){

		LogPrintF.d(TAG,"stopSearch");

		if(jmdns != null)
		{
			jmdns.removeServiceListener("_host-config._udp.local.", listener);
			try {
				jmdns.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// The lock is reference counted, so each release must pair with an acquire; lockenable
		// stops release from running when no acquire happened.
		if(lockenable == true)
		{
			multicastlock.release();
		}

		lockenable = false;
	}

	private boolean recieveData() 
	{
		LogPrintF.d(TAG, "runnable");
		LogPrintF.d(TAG, "start!" );

		WifiManager wifi = (WifiManager) contxt.getSystemService(android.content.Context.WIFI_SERVICE);
		// The platform may filter multicast packets unless such a lock is held; this one is held
		// until stopSearch.
		multicastlock = wifi.createMulticastLock("for JmDNS");
		multicastlock.setReferenceCounted(true);
		multicastlock.acquire();

		lockenable = true;

		try {
			// On failure false is returned with the lock still held; stopSearch releases it.
			jmdns = JmDNS.create();
								
		} catch (SocketException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
				
		if( jmdns != null ) {
					
			jmdns.addServiceListener("_host-config._udp.local.", listener);

		}
		else{
			LogPrintF.d(TAG, "jmDNS null!!!!" );
			return false;
		}
		return true;
	}


	ServiceListener listener = 
			new ServiceListener()
	{
		public void serviceAdded(ServiceEvent event){

			LogPrintF.d(TAG,"serviceAdded : " + event.getType() + ", " + event.getName());

			// The result arrives later through serviceResolved.
			jmdns.requestServiceInfo(event.getType(), event.getName(), 60);
			return;
		}

		public void serviceRemoved(ServiceEvent event){

			LogPrintF.d(TAG,"serviceRemoved");

			return;
		}

		public void serviceResolved(ServiceEvent event){

			LogPrintF.d(TAG,"serviceResolved");
			nsdDataAnalyze(event);
		}
	};

	/**
	 * Splits the raw text bytes into length-prefixed UTF-8 strings, then looks up the IPADDRESS
	 * and MDNSNAME entries. The reported address comes from these records, while prnName is the
	 * service instance name.
	 */
	private void nsdDataAnalyze(final ServiceEvent serviceEvent)
	{
		LogPrintF.d(TAG,"nsdDataAnalyze");

		ServiceInfo getInfo = serviceEvent.getInfo();
		ArrayList<String> recoedArray = new ArrayList<String>(); 
		byte textByte[] = getInfo.getTextBytes();
		int textLength = textByte.length;

		int t_id = 0;

		while(t_id < textLength)
		{
			if(t_id >= textByte.length)
			{
				break;
			}
			int dataLength = textByte[t_id] & 0xFF;
			t_id++;
			// A length that runs past the end stops parsing, keeping the entries read so far.
			if(t_id + dataLength > textLength)
			{
				break;
			}
			String dataStr = new String(textByte, t_id, dataLength, Charset.forName("UTF-8"));
			recoedArray.add(dataStr);
			t_id = t_id + dataLength;
			LogPrintF.d(TAG,"Read Recoed : " + dataStr);
		}

		String ipAddress = recodeDataSearch(recoedArray, "IPADDRESS");

		String prnName = getInfo.getName();
		String ModelName = recodeDataSearch(recoedArray, "MDNSNAME");

		// jmdns may report a service resolved before its TXT arrives: no address, no printer yet
		if(cb != null && ipAddress != null)
		{
			LogPrintF.d(TAG,"NSD Callback");
			LogPrintF.d(TAG,"IPAddress : " + ipAddress);
			LogPrintF.d(TAG,"Prn Name : " + prnName);
			LogPrintF.d(TAG,"Model Name : " + ModelName);
			cb.onCallback(ipAddress, prnName, ModelName);
		}
	}

	private String recodeDataSearch(final ArrayList<String> recode, String name)
	{
		String retStr = null;

		String searchStr = name;
		// Appends "=" unless name already contains one.
		if(searchStr.indexOf("=") == -1)
		{
			searchStr = searchStr + "=";
		}

		for(int i = 0; i < recode.size(); i++)
		{
			String recData = recode.get(i);
			int searchPt = recData.indexOf(searchStr);

			if(searchPt != -1)
			{
				int rtPt = searchPt + searchStr.length(); 

				String searchRet = recData.substring(rtPt);
				searchRet = searchRet.replace("\"", "");
				retStr = searchRet;
				
				break;
			}
		}
		return retStr;

	}
}
