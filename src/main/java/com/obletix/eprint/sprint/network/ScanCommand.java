/*
 * Runs a network scan against the device at ipAddress. The constructor starts a thread that looks
 * for a free local port from 20000 to 24999. startScanTCP starts a server thread listening on that
 * port, and sendHttpPost posts the scan settings, including that port as TCPPORT, to the device's
 * /netscan/post page. The server thread decodes each accepted TCP stream into receiveData with a
 * byte-level state machine and reports results through the callback interface. Cancelling runs
 * through setScanCancel and sendHttpCancel, gated by two volatile flags that the public methods
 * and the threads share.
 */
package com.obletix.eprint.sprint.network;

import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.SettingData;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.ArrayList;

public class ScanCommand {
	String TAG = "ScanCommand";
	/**
	 * Local listening port. It stays -1 until PortSrearchThread finds a port that binds; the
	 * server thread waits while it is -1, and sendHttpPost and sendHttpCancel send nothing while
	 * it is -1.
	 */
	int portNum = -1;
	String ipAddress = null;
	String myAddress = null;
	ServerSocket sSocket = null;
	ServerThread serverThread = null;
	Socket mSocket = null;
	/**
	 * Data-block bytes accumulate here. It is cleared only when a new header line parses, and
	 * callbacks receive this same list rather than a copy.
	 */
	ArrayList<Byte> receiveData = null;
	DataOutputStream outStr = null;
	PortSrearchThread portSearch = null;
	volatile boolean receiveEnable = false;
	/**
	 * scanCancelFlag records that a cancel was asked for; scanCancelEnable is true only from a
	 * parsed header until JOBDONE or JOBCANCEL. A cancel request is sent only when both are true.
	 */
	volatile boolean scanCancelFlag = false;
	volatile boolean scanCancelEnable = false;

	public callback imgCallback = null;
	/**
	 * onCallback delivers a flatbed result at JOBDONE; onAdfCallback fires at each NEWFILE with
	 * isEndData false and at JOBDONE with true; onCancellback fires at JOBCANCEL; onBusyback fires
	 * when the start request fails or its reply is not 0.
	 */
	public interface callback{
		public void onCallback(ArrayList<Byte>data);
		public void onAdfCallback(ArrayList<Byte>data, int pageCount, boolean isEndData);
		public void onCancellback();
		public void onBusyback();
	}

	public void setCallback(callback cb) {
		imgCallback = cb;
	}

	public ScanCommand(String IPAddr, String MyAddress) {
		ipAddress    = IPAddr;
		myAddress    = MyAddress;
		// The port search starts at once, so getTCPServerPort can still return -1 right after
		// construction.
		createTcpSocket();
	}

	private void createTcpSocket() {
		// Keeps a second call from starting another search thread.
		if (null == portSearch) {
			// データの受信用バッファ作成
			receiveData = new ArrayList<Byte>();
			// ポート番号検索
			portSearch = new PortSrearchThread();
			portSearch.start();
		}
	}

	/**
	 * Probes a port by binding an unconnected client socket to localhost at that port and closing
	 * it again. Returns the port when the bind succeeds and -1 when it throws, for example because
	 * the port is already in use.
	 */
	private int searchPort(int basePort) {
		int TestPort = -1;
		Socket Socket = null;
		try {
			Socket = new Socket();
			SocketAddress sa = new InetSocketAddress("localhost",basePort);
			Socket.bind(sa);
			TestPort = Socket.getLocalPort();
			Socket.close();
		} catch (Exception e) {
			e.printStackTrace();
			if (null != Socket) {
				try {
					Socket.close();
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
		}
		return TestPort;
	}

	/**
	 * Parses the six bytes lying 12 to 7 bytes before the end of the collected line as a decimal
	 * number. If the last 12 bytes are 001024 followed by six bytes that end in the newline, the
	 * result is 1024. Lines shorter than 12 bytes, non-digits and negative values all give -1.
	 */
	private int parseBlockSize(ArrayList<Byte> data) throws IOException {
		if (data.size() < 12) {
			return -1;
		}
		byte tmp[] = new byte[6];
		for (int j=0; j<6; j++)
		{
			tmp[j] = data.get(data.size() - 12 + j);
		}
		try {
			int size = Integer.parseInt(new String(tmp, "UTF-8"));
			return (size < 0) ? -1 : size;
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	class PortSrearchThread extends Thread {

		int scanPortSta = 20000;
		int scanPortEnd = 25000;

		@Override
		public void run() {
			// Tries ports 20000 to 24999 in order and stops at the first that binds, leaving
			// portNum at that port, or at -1 if none bound.
			for (int i = scanPortSta; i < scanPortEnd; i++) {
				portNum = searchPort(i);
				if (portNum != -1) {
					break;
				}
			}
		}
	}

	/**
	 * Accepts the device's connections and decodes each stream using write_count as the state: 0
	 * collects a header line, 1 skips blocksize bytes, 2 collects control lines, and 3 copies
	 * blocksize data bytes into receiveData before returning to 2.
	 */
	class ServerThread extends Thread {

		@Override
		public void run() {
			int i = 0, write_count = 0;
			boolean loop = true;
			byte tmp[];
			SettingData settingData = SettingData.getInstance();
			byte inData[] = new byte[1024];
			ArrayList<Byte> read_data;

			try {
				// Waits in 1 ms steps until the port search has set portNum. An interrupt ends the
				// wait and also keeps the accept loop from running.
				while ((loop) && (portNum == -1)) {
					try {
						Thread.sleep(1);
					}
					catch (InterruptedException e) {
						loop = false;
						e.printStackTrace();
					}
				}
				sSocket = new ServerSocket(portNum);

				// The state is set once, outside the accept loop, so a stream that ends partway
				// through a block resumes in that same state on the next connection.
				write_count = 0;
				while (loop) {
					mSocket = sSocket.accept();
					InputStream in = mSocket.getInputStream();
					int readSize = 0;
					int blocksize = 0, count = 0, page_number = 0;
					// ADF mode is read once per accepted connection, so a change to the setting
					// applies only from the next connection.
					boolean is_adfscan = settingData.getSettingBoolean(SettingData.KEY_SCAN_ADF);
					read_data = new ArrayList<Byte>();
					// Reads until end of stream; a read returning -1 skips the byte loop and ends
					// this loop.
					while (readSize != -1) {
						readSize = in.read(inData);
						for (i = 0; i < readSize; i++) {
							switch (write_count) {
							case 0:
								read_data.add(new Byte((byte) (inData[i] & 0xFF)));
								if (inData[i] == 0x0A)
								{
									// A header whose size field does not parse is dropped, and
									// collecting starts over with the next line.
									int headerSize = parseBlockSize(read_data);
									if (headerSize == -1) {
										read_data.clear();
										break;
									}
									blocksize = headerSize;
									write_count = 1;
									count = 0;
									read_data.clear();
									// A new transfer discards the bytes of the previous one.
									receiveData.clear();
									LogPrintF.d(TAG, "Scan ReceiveData Start");
									scanCancelEnable = true;
									// Sends a cancel that was requested before data started, now
									// that scanCancelEnable is true.
									sendHttpCancel();
								}
								break;
							case 1:
								count++;
								// With blocksize 1024, bytes 1 to 1024 of this section are skipped
								// and byte 1025 is handled in state 2. A blocksize of 0 still
								// consumes one byte.
								if (count >= blocksize) {
									write_count = 2;
								}
								break;
							case 2:
								read_data.add(new Byte((byte) (inData[i] & 0xFF)));
								if (inData[i] == 0x0A)
								{
									tmp = new byte[read_data.size()];
									for (int j=0; j<read_data.size(); j++)
									{
										tmp[j] = read_data.get(j);
									}
									// Each complete control line is decoded and checked for
									// JOBDONE, JOBCANCEL, BLOCK= or NEWFILE; any other line is
									// discarded.
									String sStr = new String(tmp, "UTF-8");
									if (sStr.indexOf("JOBDONE") != -1)
									{
										LogPrintF.d("TCP Server","JOBDONE");
										write_count = 0;
										scanCancelEnable = false;
										scanCancelFlag = false;
										// ADF completion reports the last page with isEndData true
										// and resets the page counter. Flatbed delivers the whole
										// buffer through onCallback.
										if (is_adfscan)
										{
											if (null != imgCallback) {
												imgCallback.onAdfCallback(receiveData, page_number, true);
												page_number = 0;
											}
										}
										else
										{
											if (null != imgCallback) {
												imgCallback.onCallback(receiveData);
											}
										}
									}
									else if (sStr.indexOf("JOBCANCEL") != -1)
									{
										LogPrintF.d("TCP Server","JOBCANCEL");
										write_count = 0;
										scanCancelEnable = false;
										scanCancelFlag = false;
										if (null != imgCallback) {
											imgCallback.onCancellback();
										}
									}
									else if (sStr.startsWith("BLOCK="))
									{
										int bSize = parseBlockSize(read_data);
										if (bSize != -1) {
											blocksize = bSize;
											write_count = 3;
											count = 0;
										}
									}
									else if (sStr.startsWith("NEWFILE"))
									{
										LogPrintF.d("TCP Server","NEWFILE");
										write_count = 0;
										count = 0;
										if (is_adfscan)
										{
											if (null != imgCallback) {
												imgCallback.onAdfCallback(receiveData, page_number, false);
												page_number++;
											}
										}
									}
									read_data.clear();
								}
								break;
							case 3:
								// After a BLOCK line of size 3, the next three bytes are appended
								// here and the fourth byte is read as part of a control line.
								receiveData.add(new Byte((byte) (inData[i] & 0xFF)));
								count++;
								if (count >= blocksize) {
									write_count = 2;
								}
								break;
							default:
								break;
							}
						}
					}
					mSocket.close();
				}
				sSocket.close();

			} catch (IOException e) {
				e.printStackTrace();
				try {
					if (null != mSocket) {
						mSocket.close();
					}
					if (null != sSocket) {
						sSocket.close();
					}
				} catch (IOException ce) {
					ce.printStackTrace();
				}
			}
		}
	}

	public int getTCPServerPort()
	{
		// Returns -1 while the search is still running or if no port was free.
		return portNum;
	}

	public void startScanTCP() {
		receiveEnable = true;
		// At most one server thread is started per instance; later calls only set receiveEnable.
		if (null == serverThread) {
			serverThread = new ServerThread();
			serverThread.start();
		}
	}

	public boolean sendHttpPost() {
		SendScanStartThread sTask = null;
		boolean run = false;
		// Clears both cancel flags for the new job. The request is posted on a background thread,
		// and the method returns false without sending when no port is known, since the body must
		// carry TCPPORT.
		scanCancelFlag = false;
		scanCancelEnable = false;
		if (portNum != -1) {
			sTask = new SendScanStartThread();
			sTask.start();
			run = true;
		}
		return run;
	}

	/**
	 * スキャンの取消を要求する
	 */
	public void setScanCancel() {
		LogPrintF.d(TAG, "ScanCancel");
		// The flag is set before the call so sendHttpCancel sees it. If data has not started yet,
		// nothing is sent now and the header handler sends the cancel later.
		scanCancelFlag = true;
		sendHttpCancel();
	}

	public boolean sendHttpCancel() {
		// Returns true only when a cancel thread was started, which needs a cancel request, an
		// active transfer and a known port.
		boolean run = false;
		LogPrintF.d(TAG, "Scan Cancel : "+
				(scanCancelFlag?"true":"false")+" ," +
				(scanCancelEnable?"true":"false"));
		if (scanCancelFlag && scanCancelEnable) {
			if (portNum != -1) {
				LogPrintF.d(TAG, "ScanCancel Send");
				SendScanCancelThread sTask = new SendScanCancelThread();
				sTask.start();
				run = true;
			}
		}
		return run;
	}

	class SendScanCancelThread extends Thread
	{
		@Override
		public void run() {
			sendScanCancel();
		}
	}

	public void sendScanCancel() {
		String bodyData;
		HttpURLConnection urlConnection = null;
		BufferedReader bufReader = null;
		try {
			// Waits one second, then posts the SCANTYPE=4 body to the same page as the start
			// request and reads the reply to the end without using it. Errors are only printed.
			Thread.sleep(1000);
			URL url = new URL("http://" + ipAddress + "/netscan/post");
			urlConnection = (HttpURLConnection)url.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setUseCaches(false);
			urlConnection.setRequestMethod("POST");
			urlConnection.addRequestProperty( "Connection", "Keep-Alive");
			urlConnection.addRequestProperty("Content-Type","application/x-www-form-urlencoded");
			urlConnection.addRequestProperty( "Accept","text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
			urlConnection.addRequestProperty( "User-Agent","Java/1.6.0_18");
			urlConnection.addRequestProperty( "Host",ipAddress);
			bodyData = createCancelBodyData(portNum, myAddress);
			urlConnection.addRequestProperty("Content-Length", String.valueOf(bodyData.length()));

			PrintWriter pw = new PrintWriter(urlConnection.getOutputStream());
			pw.print(bodyData);
			pw.close();

			bufReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
			String tmpStr;
			String httpSource = new String();

			while ((tmpStr = bufReader.readLine()) != null) {
				httpSource += tmpStr;
			}
			LogPrintF.d(TAG, "ScanCancel Send end");
			bufReader.close();
			urlConnection.disconnect();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (urlConnection != null) {
				urlConnection.disconnect();
			}
		}
	}

	/**
	 * The cancel form body is the same on every call.
	 */
	public String createCancelBodyData(int PortNumber, String address) {
		String bodyStr = new String();
		bodyStr += "SCANTYPE=4&";
		bodyStr += "NAME=MobileApp:TWAIN%20Scan%2001&";
		bodyStr += "MOBILE=1";
		return bodyStr;
	}

	public String createBodyData(int PortNumber, String address) {
		// Builds the URL-encoded start form. Only IPADDRESS, TCPPORT and SCANSOURCE vary, with
		// SCANSOURCE 0 in ADF mode and 7 otherwise.
		boolean is_adfscan = SettingData.getInstance().getSettingBoolean(SettingData.KEY_SCAN_ADF);
		String bodyStr = new String();
		bodyStr += "SCANTYPE=2&";
		bodyStr += "ADVCONTRAST=3&";
		bodyStr += "BACKGROUNDREMOVAL=0&";
		bodyStr += "COMPRESSION=JPEG&";
		bodyStr += "CONTRAST=TEXT&";
		bodyStr += "DARKNESS=3&";
		bodyStr += "DEPTH=24&";
		bodyStr += "DECSOURCE=2&";
		bodyStr += "IPADDRESS="+address+"&";
		bodyStr += "JPEGQUALITY=90&";
		bodyStr += "KEEPALIVE=1&";
		bodyStr += "MIRRORIMAGE=0&";
		bodyStr += "NAME=1ClickPrint:TWAIN%20Scan%2001&";
		bodyStr += "NEGATIVEIMAGE=0&";
		bodyStr += "ORIENTATION=PORTRAIT&";
		if (is_adfscan) {
			bodyStr += "RESOLUTION=200&";
			bodyStr += "SCANSOURCE=0&";
		} else {
			bodyStr += "RESOLUTION=200&";
			bodyStr += "SCANSOURCE=7&";
		}

		bodyStr += "SHARPNESS=0&";
		bodyStr += "SIZE=A4&";
		bodyStr += "START_NOW=1&";
		// TCPPORT tells the device which port the server thread listens on.
		bodyStr += "TCPPORT=" + String.valueOf(PortNumber) + "&";

		bodyStr += "TYPE=JPEG&";
		bodyStr += "MOBILE=1";
		return bodyStr;
	}

	class SendScanStartThread extends Thread
	{
		@Override
		public void run() {
			HttpURLConnection urlConnection = null;
			String bodyData;

			try {
				URL url = new URL("http://" + ipAddress + "/netscan/post");
				urlConnection = (HttpURLConnection)url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setUseCaches(false);
				urlConnection.setRequestMethod("POST");
				urlConnection.addRequestProperty( "Connection", "Keep-Alive");
				// Five-second connect and read timeouts; a timeout ends up in the catch block and
				// is reported as busy.
				urlConnection.setConnectTimeout(5000);
				urlConnection.setReadTimeout(5000);
				urlConnection.addRequestProperty("Content-Type","application/x-www-form-urlencoded");
				urlConnection.addRequestProperty( "Accept","text/html, image/gif, image/jpeg, *; q=.2, */*; q=.2");
				urlConnection.addRequestProperty( "User-Agent","HttpScanConnection");
				urlConnection.addRequestProperty( "Host",ipAddress);
				bodyData = createBodyData(portNum, myAddress);
				urlConnection.addRequestProperty("Content-Length", String.valueOf(bodyData.length()));

				PrintWriter pw = new PrintWriter(urlConnection.getOutputStream());
				pw.print(bodyData);
				pw.close();

				BufferedReader bufReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(),"UTF-8"));
				String tmpStr;
				String httpSource = new String();

				while ((tmpStr = bufReader.readLine()) != null) {
					httpSource += tmpStr;
				}
				// The reply lines are joined without breaks, the first seven characters are
				// dropped, and everything from SHORTCUT on is cut. A reply whose text from the
				// eighth character reads 0SHORTCUT leaves 0, which means success. A reply shorter
				// than seven characters makes substring throw and is reported as busy.
				String res = httpSource.substring(7);
				int index = res.indexOf("SHORTCUT");
				if (-1 != index) {
					res = res.substring(0, index);
				}
				//HTTPエラーの場合
				if (!res.equals("0")&&(null != imgCallback)) {
					imgCallback.onBusyback();
				}
				bufReader.close();

			} catch (Exception e) {
				if (null != imgCallback) {
					imgCallback.onBusyback();
				}
			} finally {
				if (urlConnection != null) {
					urlConnection.disconnect();
				}
			}
		}
	}
}
