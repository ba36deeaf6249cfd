/*
 * Sends a list of page image files to a printer as one PJL/PCL XL job over a raw TCP socket on
 * port 9100, then deletes those files. run() splits each page into blocks with JpegDivide and
 * steps a sequence counter through the job: PJL head, PCL XL header, then for each page a page
 * header, block header and block file pairs, and a page footer, and finally the PCL XL and PJL
 * footers. The caller's Handler gets bare message codes: 400 and 300 around page ends, 103 when
 * all data is written, and 999 on failure. doFinally is shared by run() and the status-check timer
 * task.
 */
package com.obletix.eprint.sprint.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.common.DirectConnectionTimer;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.network.PdfPrintCommand;
import com.obletix.eprint.sprint.network.PrintCommand;
import com.obletix.eprint.sprint.ui.JpegDivide;
import com.obletix.eprint.sprint.utils.SprintUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * PDFファイル転送を行う非同期処理タスク。
 */
public class AsyncPdfTransTask implements Runnable {
	private String TAG = "AsyncPdfTransTask";
	private ArrayList<Uri> uri = null;
	private Handler mHandler;

	/**
	 * loop keeps the send loop going until the sequence passes the PJL footer; isFirst stays true
	 * until the first block header, which keeps message 300 from firing for the opening headers.
	 */
	boolean loop = true;
	boolean sendloop = true;
	boolean isFirst = true;
	private Context context;
	String ipAddress;
	int port;
	/**
	 * Static, so every instance shares one value: the average throughput in KB/s, recomputed each
	 * time a stream finishes.
	 */
	public static float mspeed = 0;
	Socket socket;
	Timer heartBeatTimer;
	/**
	 * Asks the printer for its status with a 10000 timeout; any status other than "idle" triggers
	 * cleanup, sends 999 and cancels heartBeatTimer, which must be non-null by then.
	 */
	TimerTask timetask = new TimerTask() {

		@Override
		public void run() {

			if (!"idle".equals(SprintUtil.checkStatus(10000, ipAddress).get(
					"printerStatus"))) {
				doFinally();

				sendMsg(999);
				heartBeatTimer.cancel();

			}

		}
	};

	BufferedOutputStream out = null;
	Socket transSocket = null;

	public AsyncPdfTransTask(ArrayList<Uri> _uri, Handler handler, Context cctx) {

		uri = _uri;
		context = cctx;
		mHandler = handler;
	}

	/**
	 * Posts a message that carries only the code in what; mHandler must be non-null.
	 */
	public void sendMsg(int mwhat) {
		Message msg = Message.obtain();
		msg.what = mwhat;
		mHandler.sendMessage(msg);

	}

	public static boolean isPrintOk = true;

	@Override
	public void run() {
		int offset = 0;
		long readyBegin = 0, readTime = 0, mtimes = 0;
		long mbegin = 0;
		long mbegin_byte = 0;
		int seq = 0;
		// Both static paper sizes are set before any command is built, so JpegDivide and
		// PrintCommand agree for the whole job.
		JpegDivide.paperSize = 5;
		PrintCommand.paperSize = 5;

		try {
			ipAddress = Other.printIp;
			// With no printer address run() returns silently: no message is sent and the page
			// files are kept.
			if (ipAddress == null) {
				return;
			}
			port = 9100;
			// 9100ポートにソケット接続する
			transSocket = new Socket();

			transSocket.connect(new InetSocketAddress(ipAddress, port), 10000);

			out = new BufferedOutputStream(
					transSocket.getOutputStream());
			LogPrintF.d(TAG, "doInBackground called. uri=" + uri);

			try {
				mbegin = System.currentTimeMillis();
				int pageNum = 0;
				PdfPrintCommand pCmd = null;
				JpegDivide divide = new JpegDivide(context);

				divide.setCallback(new JpegDivide.callback() {
					@Override
					public void onCallback(int now, int total) {
					}
				});
				divide.setLimitSize(3916800L);
				// With more than one page, the second page's file must exist before sending
				// starts; it is polled once a second with no upper bound on the wait.
				if (1 < uri.size()) {
					// 次のページのファイルが生成されるまで待つ
					File tempFile = new File(uri.get(1).getPath());
					while (!tempFile.exists()) {

						try {
							Thread.sleep(1000);

						} catch (Exception ex) {

							ex.printStackTrace();

						}

					}
				}

				divide.divideJpeg(uri.get(pageNum));

				int blockNum = 0;
				int divideNum = divide.getNum();
				pCmd = new PdfPrintCommand(context);
				pCmd.setPrintFile(uri.get(pageNum), divide);
				loop = true;
				sendloop = true;

				// Example with two pages of three blocks each: seq runs 0,1,2, then 3,4 three
				// times, then 5, back to 2, 3,4 three times, 5,6,7, and the default case ends the
				// loop.
				while (loop) {

					readyBegin = System.currentTimeMillis();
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
							is = new ByteArrayInputStream(pCmd.createPCLXL_BlockHeader(blockNum));
							seq++;

							isFirst = false;
							break;
						case 4:

							// A null path sends nothing for that block, but blockNum still
							// advances.
							String filePath = divide.getDivideFile(blockNum);
							if (filePath != null) {
								File sendFile = new File(filePath);
								is = new FileInputStream(sendFile);
							}
							blockNum++;
							// With divideNum 3, blockNum goes 1 and 2 back to seq 3, and then 3
							// moves on to the page footer and resets to 0.
							if (blockNum < divideNum) {
								seq = 3;
							} else {
								seq++;
								blockNum = 0;
							}

							break;
						case 5:// 画像情報送信完了

							sendMsg(400);

							is = new ByteArrayInputStream(pCmd.createPCLXL_PageFooter());
							pageNum++;
							// 次のページのデータがあれば処理を続ける
							if (pageNum < uri.size()) {
								if (pageNum + 1 < uri.size()) {
									// 次に送るファイルがあるか探す
									File tempFile = new File(uri.get(pageNum + 1).getPath());
									while (!tempFile.exists()) {
										try {
											Thread.sleep(1000);
										} catch (Exception ex) {
											ex.printStackTrace();
										}
									}
								}

								divide.divideJpeg(uri.get(pageNum));

								divideNum = divide.getNum();
								pCmd.setPrintFile(uri.get(pageNum), divide);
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

					if (is != null) {
						try {
						byte[] buffer = new byte[1024];
						offset = 0;
						readTime = System.currentTimeMillis() - readyBegin;
						// Copies the stream in 1024-byte chunks and flushes each one, resetting
						// DirectConnectionTimer before every read.
						while (true) {

							DirectConnectionTimer.timer_reset();

							int readbytes = is.read(buffer, offset, buffer.length);
							// Math.max keeps the -1 returned at end of stream out of the byte
							// total.
							mbegin_byte += Math.max(readbytes, 0);

							if (readbytes > 0) {

								out.write(buffer, offset, readbytes);
								out.flush();
							} else {
								// Example: 2,048,000 bytes in 4000 ms gives 2000 KB / 4 s = 500
								// KB/s; the read setup time of the current step is subtracted from
								// the elapsed time.
								mtimes = System.currentTimeMillis() - mbegin - readTime;
								mspeed = ((float) mbegin_byte) / 1024 /
										((float) mtimes / 1000);// speed
																// KByte/sec
								if (!isFirst) {
									// seq is 2 after a stream only when a page footer has just
									// been sent and another page follows, so 300 marks each page
									// change.
									if (seq == 2)
										sendMsg(300);
								}

								if (seq > 7) {
									loop = false;
								}
								is.close();
								break;
							}
						}
						} finally {
							// Covers a read or write that throws partway through the copy.
							is.close();
						}
					}
				}
				LogPrintF.d(TAG, "send done");
				sendMsg(103);
			} catch (Exception ex) {
				// Rethrown so that the outer catch reports 999, after the finally below has
				// already cleaned up.
				throw ex;
			} finally {
				// pdf一時ファイル削除
				doFinally();
				// doFinally runs on success too, so the page files are deleted after every
				// connected run.
				if (heartBeatTimer != null) {
					heartBeatTimer.cancel();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "runtime error", ex);

			ex.printStackTrace();
			sendMsg(999);
		} finally {
			try {
				// A failure while closing reports 999 even if 103 was already sent.
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
				sendMsg(999);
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
				// shutdownOutput before close ends the data stream toward the printer; the field
				// is nulled, so a second call skips the socket.
				transSocket.shutdownOutput();
				transSocket.close();
				transSocket = null;
			} catch (Exception ex) {
				ex.printStackTrace();

			}

		}

		// Each file is deleted in its own try, so one failure does not stop the others; unsent
		// pages are deleted as well.
		for (Uri muri : uri) {
			// 一時ファイル削除
			try {

				File mpdfTempFile = new File(muri.getPath());
				if (mpdfTempFile.exists()) {
					mpdfTempFile.delete();
				}

			} catch (Exception ex) {
				ex.printStackTrace();
			}

		}
	}

}
