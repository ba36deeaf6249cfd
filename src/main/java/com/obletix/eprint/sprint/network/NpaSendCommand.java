/*
 * Builds NPA command frames as byte arrays and sends them by UDP to one configured address.
 * setSendData or setSendNetworkData picks a layout from the send type. It joins a leading 0x01
 * byte with fixed headers, a 4-byte big-endian ID and a command body from the private builders,
 * and stores the result in sendData. sendNPACommand then starts a thread that passes that stored
 * array to sendUDP. IDs are read from the shared NpaReceiveCommand instance, and the cases that
 * return an ID call its countNPAID after writing it.
 */
package com.obletix.eprint.sprint.network;

import com.obletix.eprint.sprint.common.LogPrintF;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;

public class NpaSendCommand
{
	/*
	 * NPA Command
	 * Send
	 */
	// NPA command type
	public static final int SENDTYPE_SSIDCHANGE = 1;           // SSID change
	public static final int SENDTYPE_DIRECTDISCONNECT = 2;     // direct disconnect
	public static final int SENDTYPE_DIRECTCONNECTING = 3;     // direct connecting
	public static final int SENDTYPE_CONNECTIONTIMEOUT = 4;    // connecting timeout
	public static final int SENDTYPE_EXTENDED_ALERT_BYTE_SET = 5;	// extended alert byte set
	public static final int SENDTYPE_EXTENDED_ALERT_BYTE_CLEAR = 6;	// extended alert byte clear
	public static final int SENDTYPE_REQUEST_DEVCHAR = 7;	   // request device characteristics
	public static final int SENDTYPE_RDC_SUMMARY = 8;	       // RDC device summary
	public static final int SENDTYPE_RDS_SUMMARY = 9;	       // RDS summary
	public static final int SENDTYPE_RDS_JAMALERT = 10;	       // RDS jam alert
	public static final int SENDTYPE_RDS_WARNINGALERT = 11;    // RDS warning alert
	public static final int SENDTYPE_RDS_SCANNERALERT = 12;	   // RDS scanner jam alert
	public static final int SENDTYPE_RDS_SUPPLYALERT = 13;	   // RDS supply alert
	public static final int SENDTYPE_ACK = 0;                  // NPA ack
	/**
	 * Only setSendNetworkData accepts this type; setSendData builds frames for types 0 through 8
	 * and returns -1 for 9 to 13 and for 20.
	 */
	public static final int SENDTYPE_EXT_WIFICONNECT = 20;     // Ext wifi connect
	
	/**
	 * These codes go one byte each into the location list built by requestDeviceCharacteristics;
	 * an entry of 0 makes it drop the list and ask for all locations.
	 */
	public static final int REQUESTTYPE_ALL = 0;
	public static final int REQUESTTYPE_INPUT = 1;
	public static final int REQUESTTYPE_OUTPUT = 2;
	public static final int REQUESTTYPE_INTERNAL = 3;
	public static final int REQUESTTYPE_DUPLEX = 4;
	public static final int REQUESTTYPE_EXTERNAL = 5;
	public static final int REQUESTTYPE_DEVICE = 7;
	public static final int REQUESTTYPE_SUPPLISE = 8;
	public static final int REQUESTTYPE_LOGICAL = 9;
	public static final int REQUESTTYPE_COVER = 10;
	public static final int REQUESTTYPE_OPTION = 11;
	public static final int REQUESTTYPE_PORT = 12;
	public static final int REQUESTTYPE_SCANNER = 13;
	public static final int REQUESTTYPE_FRAMEWORK = 14;
	public static final int REQUESTTYPE_APPLICATION = 15;
	
	// NPA format
	final static byte NPA_STARTPACKET = (byte) 0xA5;        // NPA start packet

	
	// private value
	final String TAG = "";
	
	/**
	 * Stays null until the one-argument constructor or setIpAddress runs; while it is null,
	 * sendNPACommand logs and sends nothing.
	 */
	String ipAddress = null;
	/**
	 * Used as the destination port, and also as the local port when sendUDP has to open its own
	 * socket.
	 */
	int port = 9300;
	
	/**
	 * Holds the last frame built. A build that returns -1, or the 0 from the
	 * request-characteristics null path, leaves it unchanged, and the send thread reads it only
	 * when it runs.
	 */
	byte[] sendData = null;
	// NPA ID
	int nowID = 1;
	
	static final int JOBACCOUNTING_BYTE = 0;                         // JOB ACCOUNTING
	static final int ALERT_BYTE = 2;                         // ALERT
	
	int[] subData = null;
	
	public NpaSendCommand()
	{
		
	}
	
	public NpaSendCommand( String ip )
	{
		setIpAddress( ip );
	}
	
	
	public void setIpAddress( String ip )
	{
		ipAddress = ip;
	}
	
	public byte[] getSendData()
	{
		return sendData;
	}
	
	/**
	 * Returns the ID written into the frame for types 5, 6, 7 and 8, 0 for the ack, SSID and
	 * timeout types, and -1 for any other type. Types 1 to 3 always carry ID 1, while 4 to 8 carry
	 * the ID read from NpaReceiveCommand.
	 */
	public int setSendData( int sendType , int num )
	{
		int ret = 0;
		
		NpaReceiveCommand npaRecv = NpaReceiveCommand.getInstance();
		
		// The ID is reloaded on every call, so the field's earlier value, including the reset
		// below, does not carry into this frame.
		nowID = npaRecv.getNPAID();
		
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		// Every frame starts with this byte, ahead of any header.
		data.add( ( byte )0x01 );
		
		LogPrintF.d( TAG , "Send NPA Command : type = " + sendType  );
		
		
		// NPA command create
		switch( sendType )
		{
		// The ack body is 03 00 02 followed by num as two big-endian bytes, with no header or ID;
		// num 260 gives 01 04, and bits above 16 are dropped.
		case SENDTYPE_ACK:
			// NPA ack
			data.addAll( npaCmdAck( num ) );
			break;
			
		case SENDTYPE_SSIDCHANGE:
			// SSID change
			data.addAll( npaSSIDHeader() );
			// SSID frames use the fixed ID 1, return 0 and do not call countNPAID.
			data.addAll( npaSetID( 1 ) );
			data.addAll( npaSSIDChg() );
			break;
			
		case SENDTYPE_DIRECTDISCONNECT:
			// wifi disconnect
			data.addAll( npaSSIDHeader() );
			data.addAll( npaSetID( 1 ) );
			data.addAll( npaSSIDEnd() );
			break;
			
		case SENDTYPE_DIRECTCONNECTING:
			// wifi connecting
			data.addAll( npaSSIDHeader() );
			data.addAll( npaSetID( 1 ) );
			data.addAll( npaSSIDConnect() );
			break;
			
		case SENDTYPE_CONNECTIONTIMEOUT:
			// connection timeout
			data.addAll( npaCreateNPAHeader( true ) );
			
			// The timeout frame carries the current ID but, unlike cases 5 to 8, leaves ret at 0
			// and does not call countNPAID.
			data.addAll( npaSetID( nowID ) );
			data.addAll( npaConnectionTimeout() );
			
			break;
			
			
		case SENDTYPE_EXTENDED_ALERT_BYTE_SET:
			// Extend alert byte set
			data.addAll( npaCreateNPAHeader( true ) );

			data.addAll( npaSetID( nowID ) );
			data.addAll( npapRegisterAlerts( true ) );
			
			// The caller gets back the ID this frame carries; countNPAID is called only after that
			// ID has been written into data.
			ret = nowID;
			
			npaRecv.countNPAID();
			
			break;
			
		case SENDTYPE_EXTENDED_ALERT_BYTE_CLEAR:
			// Extend alert byte clear
			data.addAll( npaCreateNPAHeader( true ) );

			data.addAll( npaSetID( nowID ) );
			data.addAll( npapRegisterAlerts( false ) );
			
			ret = nowID;
			
			npaRecv.countNPAID();
			
			break;
			
		case SENDTYPE_REQUEST_DEVCHAR:
			// Request device characteristics
			int type[] = new int[1];
			
			data.addAll( npaCreateNPAHeader( true ) );
			
			data.addAll( npaSetID( nowID ) );
			// type is a fresh one-element array that Java fills with 0, which equals
			// REQUESTTYPE_ALL. So requestDeviceCharacteristics takes its all-locations branch, and
			// its null return is not reached from this call.
			ArrayList<Byte> request = requestDeviceCharacteristics( type );
			
			if( request != null )
			{
				data.addAll( request );
				
				ret = nowID;
				
				npaRecv.countNPAID();
			}
			else
			{
				// Returning here skips the assignment to sendData, so the previous frame stays
				// stored.
				return 0;
			}
			
			break;
		case SENDTYPE_RDC_SUMMARY:
			
			data.addAll( npaCreateNPAHeader( true ) );
			
			data.addAll( npaSetID( nowID ) );
			// The summary body is a fixed six-byte sequence; this case returns the ID and calls
			// countNPAID like cases 5 to 7.
			data.addAll( requestDeviceCharacteristicsSummary() );
			
			ret = nowID;
			
			npaRecv.countNPAID();
			break;
		default:
			// An unknown type returns before sendData is touched.
			return -1;
		}
		
		sendData = byteArraytobyte( data );
		
		// The cap only resets this object's field; the next setSendData or setSendNetworkData call
		// reads the ID from NpaReceiveCommand again.
		if( nowID > 1200 )
			nowID = 1;
		
		
		return ret;
	}
	
	
	/**
	 * Builds a Wi-Fi connect frame from wifiData: the leading 0x01, the three-byte header, the
	 * current ID and the npaWifisetting body. Only SENDTYPE_EXT_WIFICONNECT is accepted; any other
	 * type returns -1 and leaves sendData unchanged. On success it returns the ID used and calls
	 * countNPAID.
	 */
	public int setSendNetworkData( int sendType , NpaWifiData wifiData )
	{
		int ret = 0;
		
		NpaReceiveCommand npaRecv = NpaReceiveCommand.getInstance();
		
		nowID = npaRecv.getNPAID();
		
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		data.add( ( byte )0x01 );
		
		switch( sendType )
		{
		case SENDTYPE_EXT_WIFICONNECT:
			data.addAll( npaCreateNPAHeader( true ) );
			
			data.addAll( npaSetID( nowID ) );
			data.addAll( npaWifisetting( wifiData ) );
			
			ret = nowID;
			
			npaRecv.countNPAID();
			
			sendData = byteArraytobyte( data );
			
			if( nowID > 1200 )
				nowID = 1;
			
			break;
		default:
			ret = -1;
			break;
		}
		
		return ret;
	}
	

	// NPA set ID
	private ArrayList<Byte> npaSetID( int idNum )
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		data.addAll( convertByteArray( idNum , 4 ) );
		
		return data;
	}
	
	/*
	 * NPA
	 */
	// NPA ack
	private ArrayList<Byte> npaCmdAck( int ack_number )
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		byte[] ackData = new byte[3];

		ackData[0] = ( byte )0x03 ;
		ackData[1] = ( byte )0 ;
		ackData[2] = ( byte )0x02 ;
		
		data.addAll( convertArrayByte( ackData ) );
		data.addAll( convertByteArray( ack_number, 2 ) );
		
		
		return data;
	}
	
	/**
	 * Three bytes: 00 00 02 when ack is true, 04 80 02 otherwise; every caller here passes true.
	 */
	private ArrayList<Byte> npaCreateNPAHeader( boolean ack )
	{
		ArrayList<Byte> data = new ArrayList<Byte>();

		if ( ack ) {
			data.add( ( byte ) 0x00 );   
			data.add( ( byte ) 0x00 );
		} else {
			data.add( ( byte ) 0x04 ); 
			data.add( ( byte ) 0x80 );
		}

		data.add( ( byte ) 0x02 );
		
		return data;
	}
	
	/**
	 * Converts an empty array, so it adds no bytes and SSID frames go straight from the leading
	 * 0x01 to the ID.
	 */
	private ArrayList<Byte> npaSSIDHeader()
	{
		ArrayList<Byte> data = new ArrayList<Byte>();

		data.addAll( convertArrayByte( new byte[]{} ) );

		return data;
	}

	/**
	 * This table and those in npaSSIDEnd and npaSSIDConnect match at every index except 17, which
	 * is 0 here, 1 in npaSSIDEnd and 2 in npaSSIDConnect.
	 */
	private ArrayList<Byte> npaSSIDChg()
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		byte[] ssidChgNPAP = new byte[21];
		
		ssidChgNPAP[0] = ( byte )0xA5 ;
			ssidChgNPAP[1] = ( byte )0 ;
			ssidChgNPAP[2] = ( byte )0x12;
			ssidChgNPAP[3] = ( byte )0x50;
			ssidChgNPAP[4] = ( byte )0xE0;
			ssidChgNPAP[5] = ( byte )0x63;
			ssidChgNPAP[6] = ( byte )0x02;
			ssidChgNPAP[7] = ( byte )0;
			ssidChgNPAP[8] = ( byte )0x0C;
			ssidChgNPAP[9] = ( byte )0xA5;
			ssidChgNPAP[10] = ( byte )0;
			ssidChgNPAP[11] = ( byte )0x09;
			ssidChgNPAP[12] = ( byte )0x50;
			ssidChgNPAP[13] = ( byte )0xE0;
			ssidChgNPAP[14] = ( byte )0xD8;
			ssidChgNPAP[15] = ( byte )0x01;
			ssidChgNPAP[16] = ( byte )0xFF;
			ssidChgNPAP[17] = ( byte )0;
			ssidChgNPAP[18] = ( byte )0;
			ssidChgNPAP[19] = ( byte )0x01;
			ssidChgNPAP[20] = ( byte )0x01;
			
			data.addAll( convertArrayByte( ssidChgNPAP ) );
	
		return data;
	}

	private ArrayList<Byte> npaSSIDEnd()
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		byte[] sendEndCmd = new byte[21];
		
		sendEndCmd[0] = ( byte )0xA5;
			sendEndCmd[1] = ( byte )0;
			sendEndCmd[2] = ( byte )0x12;
			sendEndCmd[3] = ( byte )0x50;
			sendEndCmd[4] = ( byte )0xE0;
			sendEndCmd[5] = ( byte )0x63;
			sendEndCmd[6] = ( byte )0x02;
			sendEndCmd[7] = ( byte )0;
			sendEndCmd[8] = ( byte )0x0C;
			sendEndCmd[9] = ( byte )0xA5;
			sendEndCmd[10] = ( byte )0;
			sendEndCmd[11] = ( byte )0x09;
			sendEndCmd[12] = ( byte )0x50;
			sendEndCmd[13] = ( byte )0xE0;
			sendEndCmd[14] = ( byte )0xD8;
			sendEndCmd[15] = ( byte )0x01;
			sendEndCmd[16] = ( byte )0xFF;
			sendEndCmd[17] = ( byte )0x01;
			sendEndCmd[18] = ( byte )0;
			sendEndCmd[19] = ( byte )0x01;
			sendEndCmd[20] = ( byte )0x01;
		
		data.addAll( convertArrayByte( sendEndCmd ) );

		return data;
	}
	
	private ArrayList<Byte> npaSSIDConnect()
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		byte[] sendConnecting = new byte[21];
		
		sendConnecting[0] = ( byte )0xA5;
			sendConnecting[1] = ( byte )0;
			sendConnecting[2] = ( byte )0x12;
			sendConnecting[3] = ( byte )0x50;
			sendConnecting[4] = ( byte )0xE0;
			sendConnecting[5] = ( byte )0x63;
			sendConnecting[6] = ( byte )0x02;
			sendConnecting[7] = ( byte )0;
			sendConnecting[8] = ( byte )0x0C;
			sendConnecting[9] = ( byte )0xA5;
			sendConnecting[10] = ( byte )0;
			sendConnecting[11] = ( byte )0x09;
			sendConnecting[12] = ( byte )0x50;
			sendConnecting[13] = ( byte )0xE0;
			sendConnecting[14] = ( byte )0xD8;
			sendConnecting[15] = ( byte )0x01;
			sendConnecting[16] = ( byte )0xFF;
			sendConnecting[17] = ( byte )0x02;
			sendConnecting[18] = ( byte )0;
			sendConnecting[19] = ( byte )0x01;
			sendConnecting[20] = ( byte )0x01;
		
		data.addAll( convertArrayByte( sendConnecting ) );

		return data;
	}
	
	/**
	 * An 18-byte fixed body; unlike the SSID tables it stops after index 17, which holds 3.
	 */
	private ArrayList<Byte> npaConnectionTimeout()
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		byte[] sendConnecting = new byte[18];
		
		sendConnecting[0] = ( byte )0xA5;
			sendConnecting[1] = ( byte )0;
			sendConnecting[2] = ( byte )0x0F;
			sendConnecting[3] = ( byte )0x50;
			sendConnecting[4] = ( byte )0xE0;
			sendConnecting[5] = ( byte )0x63;
			sendConnecting[6] = ( byte )0x02;
			sendConnecting[7] = ( byte )0;
			sendConnecting[8] = ( byte )0x09;
			sendConnecting[9] = ( byte )0xA5;
			sendConnecting[10] = ( byte )0;
			sendConnecting[11] = ( byte )0x06;
			sendConnecting[12] = ( byte )0x50;
			sendConnecting[13] = ( byte )0xE0;
			sendConnecting[14] = ( byte )0xD8;
			sendConnecting[15] = ( byte )0;
			sendConnecting[16] = ( byte )0xFF;
			sendConnecting[17] = ( byte )0x03;
		
		data.addAll( convertArrayByte( sendConnecting ) );

		return data;
	}
	
	/**
	 * Traced: length is 0 + 8 + 2 + 2 = 12. The body is A5, 00 0C, 50, the count 08, the eight set
	 * or clear bytes and 01 00, fifteen bytes in all. Only the eight middle bytes depend on set.
	 */
	private ArrayList<Byte> npapRegisterAlerts( boolean set )
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		byte[] cmd = new byte[0];
		
		// RQ_SetAlertBytes
		byte[] byteSet = new byte[]
			{ ( byte )0x00 , ( byte )0x01 , ( byte )0x03 , ( byte )0x00 , ( byte )0x00 , ( byte )0x00 , ( byte )0x00 , ( byte )0x00 };
		
		// RQ_ClearAlertBytes
		byte[] clear = new byte[]
			{ ( byte )0x00 , ( byte )0x00 , ( byte )0x00 , ( byte )0x00 , ( byte )0x00 , ( byte )0x00 , ( byte )0x00 , ( byte )0x00 };
		
		// RQ_SetLanguageID
		byte[] language = new byte[]
			{ ( byte )0x01 , ( byte )0x00 };
		
		// length
		int length = cmd.length + byteSet.length + language.length + 2;
		
		data.add( ( byte )0xA5 );
		
		data.addAll( convertByteArray( length , 2 ) );
		
		data.add( ( byte )0x50 );
		
		data.addAll( convertArrayByte( cmd ) );
		
		data.addAll( convertByteArray( byteSet.length , 1 ) );
		
		if( set )
			data.addAll( convertArrayByte( byteSet ) );
		else
			data.addAll( convertArrayByte( clear ) );
		
		data.addAll( convertArrayByte( language ) );

		return data;
	}
	
	/**
	 * Builds the device-characteristics body from a list of location codes. An empty array logs
	 * and returns null, and a list containing 0 anywhere asks for everything and ignores the other
	 * entries. Otherwise each entry is written as one byte, so codes above 255 keep only their low
	 * byte.
	 */
	private ArrayList<Byte> requestDeviceCharacteristics( int[] requestType )
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		// CMD : MRI_DeviceCharacteristics
		byte[] cmd = new byte[]
		{ (byte) 0xE0 , (byte) 0x21 , (byte) 0x01 , (byte) 0x00 };
		

		int requestNum = requestType.length;
		int RequestTypeAll = 0;
		int i;
		 
		if( requestNum != 0 )
		{
			for(i  = 0; i < requestNum ; i++ )
			{
				if( requestType[i] == 0 )
				{
					RequestTypeAll = 1;
					break;
				}
			}
			
			data.add( ( byte )0xA5 );
			
			
			if( RequestTypeAll == 1 )
			{
				// length
				int length = cmd.length + 3;
				
				// With the four command bytes the length is 7, so the body is A5 00 07 50 E0 21 01
				// 00 00 00.
				data.addAll( convertByteArray( length , 2 ) );
				data.add( ( byte )0x50 );
				
				data.addAll( convertArrayByte( cmd ) );
				
				data.add( ( byte )0x00 );
				data.add( ( byte )0x00 );
			}
			else
			{
				// length
				int length = cmd.length + requestNum + 3;
				
				// For requestType {1, 4} the length is 4 + 2 + 3 = 9. After A5 00 09 50 and the
				// command come 00, the count 02, then 01 and 04.
				data.addAll( convertByteArray( length , 2 ) );
				data.add( ( byte )0x50 );
				
				data.addAll( convertArrayByte( cmd ) );
				
				data.add( ( byte )0x00 );		// DEVICE
				data.addAll( convertByteArray( requestNum , 1 ) );
				
				for( i = 0 ; i < requestNum ; i++ )
				{
					data.addAll( convertByteArray( requestType[i] , 1 ) );
				}
			}
		}
		else
		{
			LogPrintF.d( TAG , "RDC Error : No request locations" );
			return null;
		}
		
		
		return data;
	}
	
	private ArrayList<Byte> requestDeviceCharacteristicsSummary()
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		// CMD : MRI_RequestDeviceSummary
		byte[] cmd = new byte[]
				{ ( byte )0x00 , ( byte )0x03 , ( byte )0x50 , ( byte )0x01 , ( byte )0x00 };
				
		
		// A fixed body of A5 followed by the five command bytes; unlike the other request builders
		// it computes no length field.
		data.add( ( byte )0xA5 );
		
		data.addAll( convertArrayByte( cmd ) );
		
		return data;
	}
	
	
	// Wi-Fi Setting
	private ArrayList<Byte> npaWifisetting( NpaWifiData wifiData )
	{
		// Lays the body out as A5, a 2-byte length, A5 again, a second length, a third length,
		// then the security, SSID and, except for open networks, password parts. Each length
		// counts everything after its own field, so with rest as the size of the parts the three
		// values are rest + 5, rest + 3 and rest.
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		ArrayList<Byte> securityCmd = null;
		ArrayList<Byte> ssidCmd = null;
		ArrayList<Byte> passwordCmd = null;
		
		// CMD
		byte[] cmd = new byte[]{ ( byte )0xA5 };
		byte[] cmd_scmd = {};
		byte[] cmd2 = { ( byte )0xA5 };
		byte[] cmd_scmd2 = {};
		
		// get security setting data
		securityCmd = npaWifiSecurity( wifiData );
		ssidCmd = npaWifiSSID( wifiData );
		
		// WEP, mixed and WPA2 build the password part and then fall through into the open case,
		// which writes the frame; a type outside these four makes the method return null.
		switch( wifiData.securityType )
		{
		case NpaWifiData.SECURITYTYPE_WEP:
		case NpaWifiData.SECURITYTYPE_MIX:
		case NpaWifiData.SECURITYTYPE_WPA2:
			passwordCmd = npaWifiPassword( wifiData );
		case NpaWifiData.SECURITYTYPE_OPEN:
			// add NPA command
			data.addAll( convertArrayByte( cmd ) );
			
			int lengthData;
			
			switch( wifiData.securityType )
			{
			case NpaWifiData.SECURITYTYPE_MIX:
			case NpaWifiData.SECURITYTYPE_WPA2:	
				// length	
				lengthData = cmd_scmd.length + 2 + cmd2.length + 2 + cmd_scmd2.length + securityCmd.size() + ssidCmd.size() + passwordCmd.size();
				
				// Here the password part is counted too, so all three lengths grow by its size.
				data.addAll( convertByteArray( lengthData , 2 ) );
				data.addAll( convertArrayByte( cmd_scmd ) );
				
				lengthData = cmd2.length + 2 + cmd_scmd2.length + securityCmd.size() + ssidCmd.size() + passwordCmd.size();
				
				data.addAll( convertByteArray( lengthData , 2 ) );
				data.addAll( convertArrayByte( cmd2 ) );
				
				lengthData = cmd_scmd2.length + securityCmd.size() + ssidCmd.size() + passwordCmd.size();
				
				data.addAll( convertByteArray( lengthData , 2 ) );
				data.addAll( convertArrayByte( cmd_scmd2 ) );
							
				data.addAll( securityCmd );
				data.addAll( ssidCmd );
				data.addAll( passwordCmd );
				
				break;
				
			case NpaWifiData.SECURITYTYPE_OPEN:
				// length	
				lengthData = cmd_scmd.length + 2 + cmd2.length + 2 + cmd_scmd2.length + securityCmd.size() + ssidCmd.size();
				
				// For an open network with SSID home the security part is 8 bytes and the SSID
				// part 6, so the lengths are 19, 17 and 14.
				data.addAll( convertByteArray( lengthData , 2 ) );
				data.addAll( convertArrayByte( cmd_scmd ) );
				
				lengthData = cmd2.length + 2 + cmd_scmd2.length + securityCmd.size() + ssidCmd.size();
				
				data.addAll( convertByteArray( lengthData , 2 ) );
				data.addAll( convertArrayByte( cmd2 ) );
				
				lengthData = cmd_scmd2.length + securityCmd.size() + ssidCmd.size();
				
				data.addAll( convertByteArray( lengthData , 2 ) );
				data.addAll( convertArrayByte( cmd_scmd2 ) );
							
				data.addAll( securityCmd );
				data.addAll( ssidCmd );
				
				break;
				
			case NpaWifiData.SECURITYTYPE_WEP:
				// length	
				lengthData = cmd_scmd.length + 2 + cmd2.length + 2 + cmd_scmd2.length + securityCmd.size() + ssidCmd.size() + passwordCmd.size();
				
				data.addAll( convertByteArray( lengthData , 2 ) );
				data.addAll( convertArrayByte( cmd_scmd ) );
				
				lengthData = cmd2.length + 2 + cmd_scmd2.length + securityCmd.size() + ssidCmd.size() + passwordCmd.size();
				
				data.addAll( convertByteArray( lengthData , 2 ) );
				data.addAll( convertArrayByte( cmd2 ) );
				
				lengthData = cmd_scmd2.length + securityCmd.size() + ssidCmd.size() + passwordCmd.size() ;
				
				data.addAll( convertByteArray( lengthData , 2 ) );
				data.addAll( convertArrayByte( cmd_scmd2 ) );
							
				data.addAll( securityCmd );
				data.addAll( ssidCmd );
				data.addAll( passwordCmd );
				
				break;
			}			
			break;
		default:
			data = null;
			break;
		}

		return data;
	}
	

	/**
	 * Four fixed bytes followed by securityType as four big-endian bytes, eight bytes in all; WPA2
	 * ends in 00 00 00 04.
	 */
	private ArrayList<Byte> npaWifiSecurity( NpaWifiData wifiData )
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		byte[] cmd = new byte[4];
		
		cmd[0] = 0x28;
		cmd[1] = 34;
		cmd[2] = 0;
		cmd[3] = 0x04;

		data.addAll( convertArrayByte( cmd ) );
		data.addAll( convertByteArray( wifiData.securityType , 4 ) );
		
		return data;
	}
	
	/**
	 * A 2-byte big-endian length and the SSID bytes in the platform default charset; the length
	 * counts bytes, not characters, so non-ASCII names can exceed their character count.
	 */
	private ArrayList<Byte> npaWifiSSID( NpaWifiData wifiData )
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		byte[] cmd = new byte[]{};
		byte[] ssidBytes = wifiData.ssid.getBytes();
		
		data.addAll( convertArrayByte( cmd ) );
		data.addAll( convertByteArray( ssidBytes.length , 2 ) );
		data.addAll( convertArrayByte( ssidBytes ) );
		
		return data;
	}
	
	/**
	 * Writes 0x28, a type byte (09 for WEP, 11 for mixed or WPA2, none for other types), then a
	 * 2-byte length and the password bytes in the platform default charset.
	 */
	private ArrayList<Byte> npaWifiPassword( NpaWifiData wifiData )
	{
		ArrayList<Byte> data = new ArrayList<Byte>();
		
		byte[] cmd = new byte[]{ (byte)0x28 };
		byte[] passwordBytes = wifiData.password.getBytes();
		
		data.addAll( convertArrayByte( cmd ) );
		
		switch( wifiData.securityType )
		{
		case NpaWifiData.SECURITYTYPE_WEP:
			data.add(  (byte) 0x09 );
			break;
			
		case NpaWifiData.SECURITYTYPE_MIX:
		case NpaWifiData.SECURITYTYPE_WPA2:
			data.add(  (byte) 0x11 );
			break;
		}
		
		data.addAll( convertByteArray( passwordBytes.length , 2 ) );
		data.addAll( convertArrayByte( passwordBytes ) );
		
		return data;
	}
	
	/**
	 * Sends only when both sendData and ipAddress are set, and returns without waiting for the
	 * send; send errors are only logged or printed.
	 */
	public void sendNPACommand( DatagramSocket sendSocket )
	{
		if( sendData == null )
		{
			LogPrintF.d( TAG , "Non sending Data!!" );
		}
		else if( ipAddress == null )
		{
			LogPrintF.d( TAG , "" );
		}
		else
		{
			
			// The thread reads the sendData and ipAddress fields when it runs, not when it is
			// created, so a frame built in between is the one sent.
			Thread npaThread = new Thread()
			{
				public void run()
				{
					if( sendData == null )
					{
						LogPrintF.d( TAG , "Non sending Data!! (run)" );
					}
					else
					{
						sendUDP( sendData , ipAddress , port , sendSocket );
					}
				}
				
			};
			
			npaThread.start();
			
			try
			{
				// The calling thread pauses for about a millisecond after the start; the send
				// itself is not awaited.
				Thread.sleep(1);
			}
			catch (InterruptedException e)
			{				
				e.printStackTrace();
			}
		}
	}
	
	/*
	 * send data
	 */
	public void sendUDP( byte[] data , String ipAddress , int port , DatagramSocket sendSocket )
	{
		// Set only when this method opened the socket itself, so a socket passed in by the caller
		// is never closed here.
		boolean sockatCreate = false;
		
		if( ipAddress == null )
		{
			LogPrintF.d( TAG , "No set IPAddress" );
		}
		else if( port == 0 ){
			LogPrintF.d( TAG , "No set Port" );
		}
		else if( data == null )
		{
			LogPrintF.d( TAG , "No set Data" );
		}
		else
		{
			// socket
			DatagramSocket socket = null;
			
			if( sendSocket == null )
			{
				try {
					// The new socket is bound to the same local port as the destination, so the
					// bind fails if that port is already in use on this host.
					socket = new DatagramSocket( port );
					sockatCreate = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			else
				socket = sendSocket;
						
			try {
				InetAddress inetAddress = InetAddress.getByName( ipAddress );
				DatagramPacket packet = new DatagramPacket(data, data.length,
						inetAddress, port);
				
				socket.send(packet);

				if( sockatCreate )
				{
					if ( socket != null )
						socket.close();
				}
			}catch (SocketException e) {
				LogPrintF.d( TAG , "SocketException : " + e.toString() );
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	
	
	/*
	 * use function
	 */
	private ArrayList<Byte> convertArrayByte( byte[] data )
	{
		ArrayList<Byte> retArray = new ArrayList<Byte>();
		
		for( int i = 0 ; i < data.length ; i++ )
		{
			retArray.add( data[i] );
		}
		
		return retArray;
	}
	
	
	/**
	 * Writes the low length bytes of data big-endian and drops higher bits. For 0x1234 with length
	 * 2 the shifts are 8 then 0, giving 12 34, and 300 with length 1 gives 2C.
	 */
	private ArrayList<Byte> convertByteArray( int data , int length )
	{
		ArrayList<Byte> retArray = new ArrayList<Byte>();
		byte byteData;
		
		for( int i = 0 ; i < length ; i++ )
		{
			byteData = (byte) ((data >> ( ( ( length - i ) - 1 ) * 8 ))& 0xFF);
			retArray.add( byteData );
		}
		
		return retArray;
	}
	
	/**
	 * Copies the boxed list into a plain array in the same order.
	 */
	public byte[] byteArraytobyte( ArrayList<Byte> data )
	{
		byte[] retData = new byte[data.size()];
		
		for( int i = 0; i < data.size() ; i++ )
		{
			retData[i] = data.get(i);
		}
		
		return retData;
	}
}
