/*
 * Sends the same PJL and PCL XL job over TCP to a given printer IP and port, with commands built
 * by PdfPrintCommand_Service from the duplex mode, codes, copy count and the DPI in printDetail.
 * Instead of Handler messages, it reports through the shared TransDetail: transfer speed,
 * printed-page count and an error message. setSendStop(true) is called at the end whatever the
 * outcome. stopSend, called from another thread, ends the step loop, and doFinally then closes the
 * socket and deletes the source files.
 */
package com.obletix.eprint.sprint.asynctask;

import android.util.Log;

import com.obletix.eprint.service.model.TransDetail;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.network.PdfPrintCommand_Service;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.HashMap;
import java.util.Map;

public class AsyncPdfTransTask_Service implements Runnable {
	private String TAG = "AsyncPdfTransTask";

	private String[] uriPath = null;
	private boolean loop = true;
	/**
	 * Volatile so that a stopSend call made on another thread is seen by the loop condition.
	 */
	private volatile boolean stopRequested = false;
	private boolean isFirst = true;
	private BufferedOutputStream out = null;
	private TransDetail printDetail;

	public AsyncPdfTransTask_Service(int mduplexMode, String authCode, String print_orderId, String sign,
			TransDetail printDetail, String[] uriPath, String printIp , String port , int copyNum) {
		this.uriPath = uriPath;
		this.ipAddress = printIp;
		// A non-numeric port makes Integer.valueOf throw NumberFormatException here, in the
		// constructor.
		this.port = Integer.valueOf(port);
		this.printDetail = printDetail;
		this.authCode = authCode;
		this.printFileId = print_orderId;
		this.signMsg = sign;
		uriPathMap = new HashMap<String, Integer>();
		this.mduplexMode = mduplexMode;
		this.copyNum = copyNum;
		for (String string : uriPath) {
			for (int i = 0; i < PageTransRunable_New.divideNum; i++) {
				// Drops the last five characters and appends the block index; for "/tmp/page.jpeg"
				// and block 3 the key is "/tmp/page3_.jpeg". Each key counts 1 per occurrence, and
				// divideNum is read at construction time.
				String mkey = string.substring(0, string.length()-5)+i+"_.jpeg";
				if (uriPathMap.containsKey(mkey)) {
					uriPathMap.put(mkey, uriPathMap.get(mkey) + 1);
				} else {
					uriPathMap.put(mkey, 1);
				}
			}
		}
	}

	/**
	 * The flags are checked only between steps, so a chunk copy or a file-exists poll already in
	 * progress is not interrupted.
	 */
	public void stopSend(){
		stopRequested = true;
		loop = false;
	}
	private String signMsg;
	private String printFileId;
	private String authCode;
	private String ipAddress;
	private int port;
	private Map<String,Integer> uriPathMap ;
	private int mduplexMode;
	private int copyNum;

	public void run() {
		long mtimes = 0 , mbegin_byte = 0 ;
		try {
			if (ipAddress == null) {
				// Returns before any socket work; the outer finally still calls setSendStop(true).
				printDetail.setErrorMsg("打印机ip不可为空.");
				return;
			}
			transSocket = new Socket();
			SocketAddress remoteAddr = new InetSocketAddress(ipAddress, port);
			// The connect attempt times out after 100 seconds.
			transSocket.connect(remoteAddr, 1000*100);
			out = new BufferedOutputStream(transSocket.getOutputStream());
			LogPrintF.d(TAG, "doInBackground called. uri=" + uriPath);
			try {
				// 读printCommand中的数据并输出到socket中
				int pageNum = 0;
				int divideNum = PageTransRunable_New.divideNum;
				loop = true;
				int seq = 0, blockNum = 0;
				PdfPrintCommand_Service pCmd = new PdfPrintCommand_Service(printDetail.getDpiScan(),mduplexMode , authCode , printFileId , signMsg , copyNum);
				pCmd.setPrintFile(uriPath[pageNum]);
				File sendFile = null;
				long sleepTime = 100;
				String tempS = pCmd.getDivPdfFilePath(1);
				{
					// 先判断下一页图片是否存在，如果不存在则等待
					if (pageNum < uriPath.length) {
						File tempFile = new File(tempS);
						while (!tempFile.exists()) {
							try {
								Thread.sleep(sleepTime);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				}
				// Same step order as in AsyncPdfTransTask_New: headers, then per page a page
				// header, alternating block headers and block data, and a page footer, then the
				// footers; unlike there, a stop request also ends the loop.
				while (loop && !stopRequested) {
					InputStream is = null;
					switch (seq) {
					case 0:
						is = new ByteArrayInputStream(pCmd.pjl_Head().getBytes());
						seq++;
						break;
					case 1:
						is = new ByteArrayInputStream(pCmd.createPCLXL_Header());
						seq++;
						break;
					case 2:
						is = new ByteArrayInputStream(pCmd.createPCLXL_PageHeader());
						seq++;
						break;
					case 3: {
						{
							// 先判断下一页图片是否存在，如果不存在则等待
							if (blockNum < 9) {
								tempS = pCmd.getDivPdfFilePath(blockNum + 1);
								File tempFile = new File(tempS);
								while (!tempFile.exists()) {
									try {
										Thread.sleep(sleepTime);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							} else if (pageNum < uriPath.length - 1) {
								tempS = pCmd.getDivPdfFilePath(uriPath[pageNum + 1], 0);
								File tempFile = new File(tempS);
								while (!tempFile.exists()) {
									try {
										Thread.sleep(sleepTime);
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}

						is = new ByteArrayInputStream(pCmd.createPCLXL_BlockHeader(blockNum));
						seq++;

						isFirst = false;
						break;
					}
					case 4: {
						String tmaps;
						tmaps = pCmd.getDivPdfFilePath(blockNum);
						if (tmaps != null) {
							sendFile = new File(tmaps);
							is = new FileInputStream(sendFile);
						}
						blockNum++;
						if (blockNum < divideNum) {
							{
								seq = 3;
							}
						} else {
							seq++;
							blockNum = 0;
						}
						break;
					}
					case 5:
						is = new ByteArrayInputStream(pCmd.createPCLXL_PageFooter());
						pageNum++;
						if (pageNum < uriPath.length) {
							divideNum = PageTransRunable_New.divideNum;
							pCmd.setPrintFile(uriPath[pageNum]);
							seq = 2;
						} else {
							seq++;
						}
						break;
					case 6:
						is = new ByteArrayInputStream(pCmd.createPCLXL_Footer());
						seq++;
						break;
					case 7:
						is = new ByteArrayInputStream(pCmd.pjl_Foot().getBytes());
						seq++;
						break;
					default:
						loop = false;
						break;
					}
					if (is != null) {
						byte[] buf = new byte[1024];
						int bytesread = 0;

						// The finally closes the stream even when a write fails; the second close
						// further down has no effect, since closing an already closed stream does
						// nothing.
						try {
						while (true) {
							long readbegin = System.currentTimeMillis();
							bytesread = is.read(buf, 0, buf.length);
							mbegin_byte += Math.max(bytesread, 0);
							if (bytesread <= 0)
								break;
							out.write(buf, 0, bytesread);
							out.flush();

							mtimes += System.currentTimeMillis() - readbegin;
							printDetail.setPrintSpeed((mbegin_byte / 1048576.0f) / ((mtimes) / 1000.0f));
						}
						} finally {
							is.close();
						}
						if (sendFile != null && sendFile.exists()) {
							// The count drops only when the file's absolute path matches a key
							// built in the constructor; no block file is deleted here.
							String mkey = sendFile.getAbsolutePath();
							if (uriPathMap.containsKey(mkey)) {
								uriPathMap.put(mkey, uriPathMap.get(mkey) - 1);
							}
							sendFile = null;							
						}
						if (!isFirst && seq == 2) {
							// Counts a page after each page footer that is followed by another
							// page, so the last page footer adds nothing.
							printDetail.setPrintCount(printDetail.getPrintCount()+1);
						}
						if (seq > 7) {// 数据发送完毕后结束发送循环
							loop = false;
						}
						is.close();
						is = null;
					}
				}
				LogPrintF.d(TAG, "send done");
			} catch (Exception e) {
				throw e;
			} finally {
				doFinally();
			}
		} catch (Exception ex) {
			// Errors are logged and recorded in printDetail.
			printDetail.setErrorMsg("打印失败，请检查手机网络或者更换打印机！");
			Log.e(TAG, "runtime error", ex);
			ex.printStackTrace();

		} finally {
			printDetail.setSendStop(true);
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	} 
	

	/**
	 * Closes the socket once and nulls it, then deletes every source path that still exists,
	 * logging any failure and going on.
	 */
	private void doFinally() {
		if (transSocket != null) {
			try {
				transSocket.shutdownOutput();
				transSocket.close();
				transSocket = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		for (String mPath : uriPath) {
			File mpdfTempFile;
			try {
				mpdfTempFile = new File(mPath);
				if (mpdfTempFile.exists()) {
					mpdfTempFile.delete();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

	private Socket transSocket = null;
}
