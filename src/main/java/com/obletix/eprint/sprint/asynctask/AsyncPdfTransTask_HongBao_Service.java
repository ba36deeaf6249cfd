/*
 * Sends one print job for a list of page files to a given printer address and port over a raw
 * socket. PdfPrintCommand_Service builds the PJL/PCL XL framing and names each page's divided
 * block files. The sequence counter matches the other transfer task, but it waits one block ahead
 * for files that are still being produced, and it reads the block count from the static
 * PageTransRunable_New.divideNum. stopSend may be called from another thread. Errors are only
 * logged, and doFinally closes the socket and deletes the files named in uriPath.
 */
package com.obletix.eprint.sprint.asynctask;

import android.util.Log;

import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.network.PdfPrintCommand_Service;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * PDFファイル転送を行う非同期処理タスク。
 */
public class AsyncPdfTransTask_HongBao_Service implements Runnable {
	private String TAG = "AsyncPdfTransTask";
	private String[] uriPath = null;
	/**
	 * volatile because stopSend writes these flags from another thread while run() reads them.
	 */
	private volatile boolean loop = true;
	private volatile boolean stopRequested = false;
	private boolean isFirst = true;
	private String ipAddress;
	private String authCode;
	private String printFileId;
	private String signMsg;
	private int port, copyNum;
	/**
	 * Maps each derived block file path to how many uriPath entries produce it, so a duplicated
	 * entry counts twice.
	 */
	private Map<String, Integer> uriPathMap;
	private BufferedOutputStream out = null;
	private Socket transSocket = null;
	private int mduplexMode;

	public AsyncPdfTransTask_HongBao_Service(int duplexMode, String authCode, String printFileId,
			String signMsg, String[] uriPath, String printerIp, String printerPort, int copyNum) {

		this.uriPath = uriPath;
		ipAddress = printerIp;
		// A non-numeric port makes the constructor throw NumberFormatException.
		port = Integer.valueOf(printerPort);
		this.authCode = authCode;
		this.printFileId = printFileId;
		this.signMsg = signMsg;
		uriPathMap = new HashMap<String, Integer>();
		mduplexMode = duplexMode;
		this.copyNum = copyNum;
		// 分割ファイルごとの参照数を数える
		for (String string : uriPath) {
			for (int i = 0; i < PageTransRunable_New.divideNum; i++) {
				// The key drops the last five characters and appends the block index: "/d/p1.jpeg"
				// with i = 0 gives "/d/p10_.jpeg".
				String mkey = string.substring(0, string.length() - 5) + i + "_" + ".jpeg";
				if (uriPathMap.containsKey(mkey)) {
					uriPathMap.put(mkey, uriPathMap.get(mkey) + 1);
				} else {
					uriPathMap.put(mkey, 1);
				}
			}
		}

	}

	/**
	 * Only checked at the top of each step. A stream already being sent, or a file wait, runs to
	 * completion. A call made before run() starts takes effect too.
	 */
	public void stopSend() {

		// stopRequested is the flag that survives run() setting loop back to true before the send
		// loop starts.
		stopRequested = true;
		loop = false;

	}

	@Override
	public void run() {

		long mtimes = 0;
		long mbegin_byte = 0;
		try {

			// Returns before connecting, so doFinally is not reached and the files are kept.
			if (ipAddress == null) {
				return;
			}
			// ソケット接続する
			transSocket = new Socket();

			transSocket.connect(new InetSocketAddress(ipAddress, port), 100000);

			out = new BufferedOutputStream(
					transSocket.getOutputStream());
			LogPrintF.d(TAG, "doInBackground called. uri=" + uriPath);

			try {

				int pageNum = 0;
				PdfPrintCommand_Service pCmd = null;

				int blockNum = 0;
				int divideNum = PageTransRunable_New.divideNum;
				loop = true;

				int seq = 0;
				long sleepTime = 100;
				pCmd = new PdfPrintCommand_Service(0.5f, 1, authCode, printFileId,
						signMsg, copyNum);
				pCmd.setPrintFile(uriPath[pageNum]);
				// Sending waits until block file 1 of the first page exists, polling every 100 ms;
				// an interrupt restores the interrupt flag and rethrows, aborting the job.
				String firstFilePath = pCmd.getDivPdfFilePath(1);
				if (pageNum < uriPath.length) {
					File tempFile = new File(firstFilePath);
					while (!tempFile.exists()) {

						try {
							Thread.sleep(sleepTime);
						} catch (Exception ex) {
							Thread.currentThread().interrupt();
							throw ex;
						}
					}
				}
				File sendFile = null;
				while (loop && !stopRequested) {

					InputStream is = null;
					switch (seq) {
						case 0:
							// PJL開始
							is = new ByteArrayInputStream(pCmd.pjl_Head().getBytes());
							seq++;
							break;
						case 1:
							// SPRINTコマンド
							is = new ByteArrayInputStream(pCmd.createPCLXL_Header());
							seq++;
							break;
						case 2:
							// ページ開始
							is = new ByteArrayInputStream(pCmd.createPCLXL_PageHeader());
							seq++;
							break;
						case 3:
							// One-block lookahead: before the header for block n, wait for file
							// n+1 of the same page; from block 9 on, wait for block 0 of the next
							// page instead, and on the last page do not wait at all.
							if (blockNum < 9) {
								String newFilePath = pCmd.getDivPdfFilePath(blockNum + 1);
								File tempFile = new File(newFilePath);
								while (!tempFile.exists()) {

									try {
										Thread.sleep(sleepTime);
									} catch (Exception ex) {
										Thread.currentThread().interrupt();
										throw ex;
									}
								}

							} else if (pageNum < uriPath.length - 1) {
								// 下一个文件的path
								String newFilePath = pCmd.getDivPdfFilePath(uriPath[pageNum + 1], 0);
								File tempFile = new File(newFilePath);
								while (!tempFile.exists()) {

									try {
										Thread.sleep(sleepTime);
									} catch (Exception ex) {
										Thread.currentThread().interrupt();
										throw ex;
									}
								}
							}

							is = new ByteArrayInputStream(pCmd.createPCLXL_BlockHeader(blockNum));
							seq++;

							isFirst = false;
							break;
						case 4:

							// sendFile is remembered so that its reference count can be lowered
							// once its stream ends.
							String filePath = pCmd.getDivPdfFilePath(blockNum);
							if (filePath != null) {
								sendFile = new File(filePath);
								is = new FileInputStream(sendFile);

							}

							blockNum++;
							if (blockNum < divideNum) {
								seq = 3;
							} else {
								seq++;
								blockNum = 0;
							}

							break;
						case 5:// 画像情報送信完了

							is = new ByteArrayInputStream(pCmd.createPCLXL_PageFooter());
							pageNum++;
							// 次のページのデータがあれば処理を続ける
							if (pageNum < uriPath.length) {

								// Re-read on each page, so a change to the static between pages
								// takes effect.
								divideNum = PageTransRunable_New.divideNum;

								pCmd.setPrintFile(uriPath[pageNum]);
								seq = 2;
							} else {
								seq++;
							}

							break;
						case 6:// PCLXLフッター
							is = new ByteArrayInputStream(pCmd.createPCLXL_Footer());
							seq++;
							break;
						case 7:// PJLフッター
							is = new ByteArrayInputStream(pCmd.pjl_Foot().getBytes());
							seq++;

							break;
						default:
							loop = false;
							break;
					}

					byte[] buffer = new byte[1024];
					int offset = 0;
					long sendBegin;

					if (is != null) {
						while (true) {
							sendBegin = System.currentTimeMillis();
							int readbytes = is.read(buffer, offset, buffer.length);
							mbegin_byte += readbytes;
							if (readbytes > 0) {

								try {
									out.write(buffer, offset, readbytes);
									out.flush();
								} catch (Exception e) {
									is.close();
									throw e;
								}
								mtimes += System.currentTimeMillis() - sendBegin;
							} else {
								// Decrements the count only when the absolute path matches a key
								// built in the constructor.
								if (sendFile != null && sendFile.exists()) {
									String mkey = sendFile.getAbsolutePath();
									if (uriPathMap.containsKey(mkey)) {
										uriPathMap.put(mkey, uriPathMap.get(mkey) - 1);
										int curKeyVal = uriPathMap.get(mkey);
									}

									sendFile = null;
								}
								if (!isFirst) {
								}

								if (seq > 7) {
									loop = false;
								}
								is.close();
								break;
							}
						}
					}
				}
				LogPrintF.d(TAG, "send done");
			} catch (Exception ex) {
				// Rethrown to the outer catch, which only logs it; the caller gets no
				// notification.
				throw ex;
			} finally {
				// pdf一時ファイル削除
				doFinally();

			}
		} catch (Exception ex) {
			Log.e(TAG, "runtime error", ex);
			ex.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * ソケットを切断し、印刷用の一時ファイルを削除する。
	 */
	private void doFinally() {

		// ソケット切断
		if (transSocket != null) {
			try {
				// Output is shut down before close, and the field is nulled so a later call skips
				// the socket.
				transSocket.shutdownOutput();

				transSocket.close();

				transSocket = null;
			} catch (Exception ex) {
				ex.printStackTrace();

			}
		}

		// Deletes only the paths listed in uriPath, not the divided block files.
		for (String mPath : uriPath) {
			// 一時ファイル削除
			try {

				File mpdfTempFile = new File(mPath);
				if (mpdfTempFile.exists()) {
					mpdfTempFile.delete();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	}

}
