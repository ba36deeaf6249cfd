/*
 * Broadcasts a fixed UDP query packet and listens on a background thread for replies, parsing each
 * reply into a sender address, a device name and a model string that are handed to every
 * registered callback. getInstance keeps one shared object. createSocket must run before
 * sendNSDCommand or receiveStart, because both use the socket field without a null check.
 * receiveStop, also reached through clear, closes that socket so that a blocked receive returns.
 * Each send runs on its own short-lived thread, while receiving runs on one thread until
 * receiveLoop is cleared or an I/O error ends it.
 */
package com.obletix.eprint.sprint.network;

import android.content.Context;
import android.net.wifi.WifiManager;

import com.obletix.eprint.sprint.common.LogPrintF;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.util.ArrayList;

public class NsdCommand {
	
	//----------------------------------------
	//Callback
	//----------------------------------------
	public interface callback
	{
		/**
		 * Called on the receive thread. modelStr is the whole length-prefixed string that contains
		 * "SERIESSTRID=", or null when no string has it.
		 */
		void onCallback(String ipaddr, String deviceName, String modelStr);
	}
	
	/**
	 * Fixed query payload that sendNSD sends unchanged on every call.
	 */
	private byte nsdSendCommand[] = 
		{ 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00, 0x00,
		  0x00, 0x00, 0x00, 0x00, 0x0C, 0x5F, 0x68, 0x6F,
		  0x73, 0x74, 0x2D, 0x63, 0x6F, 0x6E, 0x66, 0x69,
		  0x67, 0x04, 0x5F, 0x75, 0x64, 0x70, 0x05, 0x6C,
		  0x6F, 0x63, 0x61, 0x6C, 0x00, 0x00, 0x0C, (byte)0x80, 0x01 }; 

	private DatagramSocket socket = null;
	/**
	 * Used both as the bind port in createSocket and as the destination port of each broadcast.
	 */
	private int port = 5353;
	/**
	 * Shared instance; clear resets it so the next getInstance(Context) builds a new one.
	 */
	private static NsdCommand nsdCommand = null;
	private Thread receiveThread = null;
	/**
	 * volatile so that a false written by receiveStop on another thread is seen by the receive
	 * loop's check.
	 */
	private volatile boolean receiveLoop = true;

	/**
	 * Every listener here gets each parsed reply; a listener added twice is called twice.
	 */
	ArrayList<callback> callbackArray = null;

	/**
	 * The Context argument is not stored.
	 */
	public NsdCommand(Context contxt)
	{
		callbackArray = new ArrayList<callback>(); 
	}

	/**
	 * Lazily creates the shared instance; the Context passed on later calls is ignored.
	 */
	static public NsdCommand getInstance(Context contxt)
	{
		if(nsdCommand == null)
		{
			nsdCommand = new NsdCommand(contxt);
		}
		return nsdCommand;
	}

	/**
	 * Returns null until getInstance(Context) has run, or after clear.
	 */
	static public NsdCommand getInstance()
	{
		if(nsdCommand == null)
		{
			return null;
		}
		return nsdCommand;
	}

	/**
	 * Stops and joins the receive thread before dropping the shared reference.
	 */
	public void clear()
	{
		receiveStop();
		nsdCommand = null;
	}

	public void setCallback(callback newCallback)
	{
		callbackArray.add(newCallback);
	}

	public void removeCallback(callback oldCallback)
	{
		// Removes every entry equal to oldCallback; i-- re-checks the index that the next element
		// shifted into after a removal.
		for(int i = 0; i < callbackArray.size();i++)
		{
			if(callbackArray.get(i).equals(oldCallback))
			{
				callbackArray.remove(i);
				i--;
			}
		}
	}

	/**
	 * If any step throws, the exception is only printed and the later steps are skipped.
	 */
	public void createSocket()
	{
		try{
			SocketAddress socketAddr = new InetSocketAddress("224.0.0.251",port);	
			
			socket = new DatagramSocket();
			socket.getReuseAddress();
			socket.setBroadcast(true);
			socket.bind(socketAddr);
			
		}catch(SocketException e) {
			e.printStackTrace();
		}
	}

	public void sendNSDCommand()
	{
		// A new thread per call keeps the network send off the caller's thread.
		Thread sendThread = new Thread(){
			@Override
			public void run() 
			{
				NsdCommand.this.sendNSD();
			}
		};
		sendThread.start();
	}

	private void sendNSD() 
	{

		LogPrintF.d("NSD", "Send NSD Command");

		// Nothing is sent unless WifiNetwork reports Wi-Fi as enabled.
		WifiNetwork nw = WifiNetwork.getInstance();
		if(nw.getWifiStatus() != WifiManager.WIFI_STATE_ENABLED)
		{
		}
		else
		{
			try {
				 // Sent to the limited broadcast address on the same port the socket is bound to.
				 DatagramPacket packet = new DatagramPacket(nsdSendCommand, nsdSendCommand.length,
						 InetAddress.getByName("255.255.255.255"), port);
				 
				 socket.send(packet);
				
			} catch (SocketException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Each call starts a new thread and overwrites receiveThread, so receiveStop joins only the
	 * latest one.
	 */
	public void receiveStart()
	{
		receiveLoop = true;
		receiveThread = new Thread() {
			@Override
			public void run()
			{
				NsdCommand.this.receiveUDP();
			}
		};
		receiveThread.start();
	}

	public void receiveStop()
	{
		if(receiveThread != null)
		{
			try{
				// Clearing the flag alone cannot wake a thread blocked in receive. Closing the
				// socket makes receive throw, which breaks the loop, so join can return.
				receiveLoop = false;
				if(socket != null)
				{
					socket.close();
				}
				receiveThread.join();
			} catch(InterruptedException e){
				e.printStackTrace();
			} catch(IndexOutOfBoundsException e){
				e.printStackTrace();
			}
		}
		receiveThread = null;
	}

	private void receiveUDP() 
	{
		try{
			// One 1024-byte buffer is reused for every packet; DatagramPacket truncates longer
			// replies to that size.
			byte recData[] = new byte[1024];

			while(receiveLoop)
			{
				try{
					
					// Zeroing clears leftover bytes from a longer earlier reply, because
					// nsdDataAnalyze scans the whole buffer rather than only recLength bytes.
					for(int i = 0; i < 1024; i++)
					{
						recData[i] = 0; 
					}
					 
					/* User Datagram Packet 수신용 생성 */
					DatagramPacket packet
						= new DatagramPacket(recData, recData.length);
					
					socket.receive(packet);
					
					String dataString = packet.getSocketAddress().toString();
					String ipaddr = dataString.substring(1, 
							dataString.indexOf(":"));
					int recLength = packet.getLength();
					
					LogPrintF.d("NSD", "Receive Data (" + ipaddr + ")");
					LogPrintF.d("NSD", "Receive Data Length : " + recLength);

					
					if(recData == null || recLength == 0)
					{
						//nodata error
					}
					else
					{
						nsdDataAnalyze(recData, ipaddr);
						LogPrintF.d("NSD", "Receive Data end");
					}
					
					try{
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				} catch (IOException e) {
					e.printStackTrace();
					break;
				}
			}
		} finally {
			// The socket is closed however the loop ends, so createSocket must run again before
			// another send or receive.
			if(socket != null)
			{
				socket.close();
			}
		}
	}

	/**
	 * Reads the reply as length-prefixed labels at fixed offsets: three labels starting at byte
	 * 12, then 17 skipped bytes, then a name label. It then scans for "%l", skips a field and 14
	 * bytes, and collects length-prefixed strings until a zero byte. Each bounds check returns
	 * silently when the buffer is too short.
	 */
	private void nsdDataAnalyze(byte[] data, String ipaddr)
	{
		if(data == null || data.length < 13)
		{
			return;
		}

		int t_id = 12;
		// Masking with 0xFF reads the length byte as 0–255 instead of as a negative Java byte.
		int t_type1_len = data[t_id] & 0xFF;
		if(data.length < 13 + t_type1_len)
		{
			return;
		}
	
		byte type1Data[] = new byte[t_type1_len];
		for(int i = 0; i < t_type1_len; i++)
		{
			type1Data[i] = data[13 + i];
		}
		// Example: a 12-byte first label moves t_id to 25, the length byte of the second label.
		t_id = 13 + t_type1_len;
		String type1Str = new String(type1Data);
		
		if(data.length < t_id + 1)
		{
			return;
		}
		
		int t_type2_len = data[t_id] & 0xFF;
		if(data.length < t_id + 1 + t_type2_len)
		{
			return; 
		}
		
		byte type2Data[] = new byte[t_type2_len];
		for(int i = 0; i < t_type2_len; i++)
		{
			type2Data[i] = data[t_id + 1 + i];
		}
		t_id = t_id + 1 + t_type2_len;
		String type2Str = new String(type2Data);
		
		if(data.length < t_id +1)
		{
			return;
		}
		int t_type3_len = data[t_id] & 0xFF;
		if(data.length < t_id + 1 + t_type3_len)
		{
			return;
		}
		
		byte type3Data[] = new byte[t_type3_len];
		for(int i = 0; i < t_type3_len; i++)
		{
			type3Data[i] = data[t_id + 1 + i];
		}
		t_id = t_id + 1 + t_type3_len;
		String type3Str = new String(type3Data);
		
		// Skips 17 bytes between the third label and the name's length byte; those bytes are never
		// read.
		t_id = t_id + 17;
		
		if(data.length < t_id + 1)
		{
			return;
		}
		int nameLength = data[t_id] & 0xFF;
		byte tmpData[] = new byte[nameLength];
		
		t_id = t_id + 1;

		if(data.length < t_id + nameLength)
		{
			return;
		}
		
		for(int i = 0; i < nameLength; i++)
		{
			tmpData[i] = data[t_id + i];
		}
		
		String getName = new String(tmpData);

		t_id = t_id + nameLength;

		// search for the "%l" marker
		boolean findFlag = true; 
		// A match leaves t_id on the 'l'. With no match, t_id ends at data.length - 1.
		while(findFlag && data.length > t_id + 1)
		{
			if(data[t_id] == '%' && data[t_id + 1] == 'l')
			{
				findFlag = false;
			}
			t_id++;
		}
		
		// Moves to the byte after 'l'. When no marker was found this reaches data.length, so the
		// check below skips the callbacks.
		t_id = t_id + 1;

		if(data.length > t_id)
		{
			// Skips a length-prefixed field plus 14 more bytes; example: length byte 3 at t_id 100
			// gives 100 + 3 + 1 + 14 = 118.
			t_id = t_id + (data[t_id] & 0xFF) + 1 + 14;

			ArrayList<String> strData = new ArrayList<String>(); 
			
			if(data.length > t_id)
			{
				// Collects length-prefixed strings until a zero byte or the end of the buffer.
				while(t_id < data.length && (data[t_id] != 0xC0 && data[t_id] != (byte)0x00 ))
				{
					// num is the signed byte, so a length byte of 0x80 or more reads as negative
					// and ends the loop through the num <= 0 check.
					int num = data[t_id]; 
					
					LogPrintF.d("NSD", "num = " + num);
					
					t_id++;

					if(num <= 0 || data.length < t_id + num)
					{
						break;
					}
					tmpData = new byte[num];
					for(int i = 0; i < num; i++)
					{
						tmpData[i] = data[t_id + i];
					}
					t_id = t_id + num;
					
					String getStr = new String(tmpData);
					
					LogPrintF.d("NSD", "getStr : " + getStr);
					strData.add(getStr);
				}

				// chkStr keeps the whole entry, key included, not only the value after "=".
				String chkStr = null;
				for(int i = 0; i < strData.size(); i++)
				{
					String processStr = strData.get(i); 
					int temp = processStr.indexOf("SERIESSTRID=");
					if(temp >= 0)
					{
						chkStr = processStr;
						break;
					}
				}

				LogPrintF.d("NSD","NSD Data");
				LogPrintF.d("NSD","Type : " + type1Str + type2Str + type3Str);
				LogPrintF.d("NSD","Name : " + getName); 
				LogPrintF.d("NSD","Model ChkStr : " + chkStr); 

				// Callbacks run on the receive thread, in the order they were added.
				if(!callbackArray.isEmpty())
				{
					for(int i = 0; i < callbackArray.size();i++)
					{
						callbackArray.get(i).onCallback(ipaddr, getName, chkStr);
					}
				}
			}
		}
	}
}
