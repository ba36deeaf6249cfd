/*
 * Streams one or more JPEG images to a network printer over a raw socket on port 9100, reporting
 * progress through a Handler. doInBackground divides each image with JpegDivide, then walks a step
 * state machine that asks PrintCommand for each header, block and footer and copies every
 * resulting stream to the socket in 1024-byte reads. The AsyncTask callbacks turn lifecycle events
 * into STEP_* message codes, while the static isPrintOk flag, set in the background, picks success
 * or error after execution. doFinally closes the socket and streams whichever way doInBackground
 * exits.
 */
package com.obletix.eprint.sprint.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.common.DirectConnectionTimer;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.network.PrintCommand;
import com.obletix.eprint.sprint.ui.JpegDivide;
import com.obletix.eprint.sprint.utils.SprintUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class TransAsyncTask extends AsyncTask<Void, Integer, Integer> {

	private String TAG = "TransAsyncTask";

	//プリンタコマンドを送信する際のプログレスの最大値
	private final int MAX_PROGRESS = 100;

	/**
	 * Values placed in Message.what for the handler; PRE_SENDING through CANCELLED follow the task
	 * lifecycle and ERROR reports a failed print.
	 */
	public static int STEP_PRE_SENDING = 100;
	public static int STEP_SENDING = 101;
	public static int STEP_UPDATE = 102;
	public static int STEP_EXECUTE = 103;
	public static int STEP_CANCELLED = 104;
	public static int STEP_ERROR = 998;

	//印刷できたか。
	public static boolean isPrintOk = true;

	private ArrayList<Uri> uri = null;
	private Context context;
	private Handler mHandler;
	/**
	 * Static counter appended to the save path so tasks started in the same millisecond still get
	 * different names.
	 */
	private static long mcount = 0;

	boolean loop = true;
	boolean sendloop = true;
	/**
	 * Result codes returned from doInBackground; onPostExecute ignores them and decides by the
	 * static isPrintOk instead.
	 */
	private final int TRANSRATION_CANCEL = 3;
	private final int TRANSRATION_OK = 1;
	private final int TRANSRATION_NG = 2;

	public TransAsyncTask(ArrayList<Uri> uri, Handler mHandler, Context context) {
		this.uri = uri;
		this.context = context;
		this.mHandler = mHandler;
	}

	/**
	 * Sends only a what code with no payload; mHandler is dereferenced unconditionally, so it must
	 * be non-null.
	 */
	public void sendMsg(int mwhat) {
		Message msg = Message.obtain();
		msg.what = mwhat;
		mHandler.sendMessage(msg);
	}

	Socket socket;
	InputStream is;
	int port;
	String ipAddress;
	Timer heartBeatTimer;

	@Override
	protected Integer doInBackground(Void... params) {
		Integer ret = TRANSRATION_OK;
		try {
			DirectConnectionTimer.timer_reset();
			ipAddress = Other.printIp;
			// Without a printer address the task stops early, but the finally block still runs
			// doFinally.
			if (ipAddress == null) {
				ret = TRANSRATION_NG;
				isPrintOk = false;
				return ret;
			}
			port = 9100;
			LogPrintF.d(TAG, "doInBackground called. uri=" + uri);
			String saveUrl = new StringBuffer(context.getExternalFilesDir("sprint").toString()).append("/jpegPrint_").append(System.currentTimeMillis()).append("_").append(mcount++).append(".dat").toString();
			LogPrintF.d(TAG, "save prnData : " + saveUrl);
			try {
				new File(saveUrl);

				transSocket = new Socket(ipAddress, port);
				outData = new BufferedOutputStream(transSocket.getOutputStream());

				JpegDivide jd = new JpegDivide(context);
				jd.setCallback(new JpegDivide.callback() {
					@Override
					public void onCallback(int div, int total) {
						// Maps dividing progress onto 0 to 30 with integer division, e.g. piece 2
						// of 4 gives 2*30/4 = 15; sending then starts at 30.
						int progress = div * 30 / total;
						sendMsg(STEP_SENDING);
						publishProgress(progress);
					}
				});
				int page = 0;
				int divideMax = 0;
				jd.setLimitSize(3916800);
				jd.divideJpeg(uri.get(page));
				divideMax = jd.getNum();
				int divideCount = 0;
				publishProgress(30);
				PrintCommand pCmd = new PrintCommand(context);
				pCmd.setPrintFile(uri.get(page), jd);

				DirectConnectionTimer.timer_reset();
				loop = true;
				sendloop = true;
				int step = 0;
				// Steps 0 to 7 emit job head, stream header, page header, block header, block
				// data, page footer, stream footer and job foot; steps 3 and 4 repeat per divided
				// piece, steps 2 to 5 per page.
				while (loop) {
					is = null;
					switch (step) {
					case 0:
						is = new ByteArrayInputStream(pCmd.pjl_Head().getBytes());
						step++;
						break;
					case 1:
						is = new ByteArrayInputStream(pCmd.createPCLXL_Header());
						step++;
						break;
					case 2:
						is = new ByteArrayInputStream(pCmd.createPCLXL_PageHeader());
						step++;
						break;
					case 3:
						is = new ByteArrayInputStream(pCmd.createPCLXL_BlockHeader(divideCount));
						step++;
						break;
					case 4:
						String divFname = jd.getDivideFile(divideCount);
						if (divFname != null) {
							File sendFile = new File(divFname);
							is = fileInput = new FileInputStream(sendFile);
						}
						divideCount++;
						// With divideMax 2: piece 0 runs 3, 4 and back to 3; piece 1 runs 3, 4,
						// then the counter resets to 0 for the next page and step 5 follows.
						if (divideCount < divideMax) {
							step = 3;

						} else {
							divideCount = 0;
							step++;
						}
						break;
					case 5:
						is = new ByteArrayInputStream(pCmd.createPCLXL_PageFooter());
						page++;
						// Each further page re-divides its image and restarts at the page header,
						// so the stream header and footer are written once per job.
						if (page < Other.odUri.size()) {
							jd.divideJpeg(uri.get(page));
							divideMax = jd.getNum();
							pCmd.setPrintFile(uri.get(page), jd);
							step = 2;
						} else {
							step++;
						}
						break;
					case 6:
						is = new ByteArrayInputStream(pCmd.createPCLXL_Footer());
						step++;
						break;
					case 7:
						is = new ByteArrayInputStream(pCmd.pjl_Foot().getBytes());
						step++;
						break;
					default:
						loop = false;
						break;
					}
					if (is != null) {
						// offset stays 0, so each read refills the same 1024-byte buffer and
						// exactly x bytes are written.
						byte btArray[] = new byte[1024];
						int offset = 0;

						while (true) {
							DirectConnectionTimer.timer_reset();
							int x = is.read(btArray, offset, btArray.length);
							if (x <= 0) {
								break;
							}

							outData.write(btArray, offset, x);

							// Checked after every chunk so a large piece stops mid-stream; the
							// check after close then leaves the step loop.
							if (isCancelled()) {
								//キャンセルされた場合は、終了する。
								LogPrintF.d(TAG, "canceled");
								ret = TRANSRATION_CANCEL;
								loop = false;
								sendloop = false;
								break;
							}
						}
						// After step 7 runs, step is 8, so the loop ends here instead of through
						// the default branch.
						if (step > 7) {
							loop = false;
						}
						is.close();
						if (isCancelled()) {
							//キャンセルされた場合は、終了する。
							LogPrintF.d(TAG, "canceled");
							ret = TRANSRATION_CANCEL;
							loop = false;
							sendloop = false;
							break;
						}
					}
				}
				
				LogPrintF.d(TAG, "send done");
			} catch (IOException e) {
				// Marks failure before rethrowing; the outer catch then clears isPrintOk so
				// onPostExecute sends STEP_ERROR.
				ret = TRANSRATION_NG;
				throw e;
			}

			// On cancel isPrintOk is left as it was, and AsyncTask calls onCancelled instead of
			// onPostExecute.
			if (isCancelled()) {
				return ret;
			}
			isPrintOk = true;
		} catch (Exception e) {
			// Other exceptions leave ret at TRANSRATION_OK but still clear isPrintOk.
			Log.e(TAG, "runtime error", e);
			isPrintOk = false;
		} finally {
			doFinally();
			if (heartBeatTimer != null) {
				heartBeatTimer.cancel();//kill heartbeat timer thread
			}
		}
		return ret;
	}

	@Override
	protected void onPreExecute() {
		LogPrintF.d(TAG, "onPreExecute called.");

		sendMsg(STEP_PRE_SENDING);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {

		// The progress values are not forwarded; each update sends only STEP_UPDATE.
		sendMsg(STEP_UPDATE);

	}

	@Override
	protected void onPostExecute(Integer result) {
		if (isPrintOk) {
			sendMsg(STEP_EXECUTE);
		} else {
			sendMsg(STEP_ERROR);
		}
	}

	@Override
	protected void onCancelled() {
		LogPrintF.d(TAG, "onCancelled called.");
		sendMsg(STEP_CANCELLED);
	}

	/**
	 * プリンタのコマンド送信プログレスを計算する。
	 */
	private int calculateSendProgress(long sendBytes, long totalBytes) {
		int progress = 0;

		if (totalBytes <= sendBytes) {
			//totalBytesよりもsendBytesのほうが多い、または、同じbytesの場合は
			//transfer完了
			progress = 100;
		} else if (totalBytes != 0) {
			// Maps the sent fraction onto 30 to 100, e.g. 50 of 100 bytes gives 0.5*0.7*100+30 =
			// 65.
			progress = (int) (((float) sendBytes / (float) totalBytes) * 0.7f * 100f) + 30;
		}

		return progress;
	}

	BufferedOutputStream out = null;
	Socket transSocket = null;
	FileInputStream fileInput = null;
	File sendFile = null;

	/**
	 * Each close failure is swallowed so later resources still get closed; fileInput holds only
	 * the last opened piece, and the second socket block shuts output down and clears the field.
	 */
	private void doFinally() {
		if (outData != null) {
			try {
				outData.flush();
				outData.close();
			} catch (Exception e) {
				//無視
				e.printStackTrace();
			}
		}

		if (out != null) {
			try {
				out.flush();
				out.close();
			} catch (Exception e) {
				//無視
				e.printStackTrace();
			}
		}

		if (fileInput != null) {
			try {
				fileInput.close();
			} catch (Exception e) {
				//無視
				e.printStackTrace();
			}
		}

		if (transSocket != null) {
			try {
				transSocket.close();
			} catch (Exception e) {
				//無視
				e.printStackTrace();
			}
		}

			if (sendFile != null) {
				try {
					sendFile.delete();
				} catch (Exception e) {
					//無視
					e.printStackTrace();
				}
			}


		if (transSocket != null) {
			try {
				if (!transSocket.isClosed()) {
					transSocket.shutdownOutput();
				}
				transSocket.close();
				transSocket = null;
			} catch (Exception e) {
				//無視
				e.printStackTrace();
			}
		}
	}

	OutputStream outData = null;

	/**
	 * When run, queries the printer status and, on anything other than idle, tears down the
	 * connection, sends what code 999 and stops the heartbeat timer.
	 */
	TimerTask timetask = new TimerTask() {

		@Override
		public void run() {
			// ステイタスチェックの実施
			if (!"idle".equals(SprintUtil.checkStatus(10000, TransAsyncTask.this.ipAddress).get("printerStatus"))) {
				doFinally();
				sendMsg(999);
				heartBeatTimer.cancel();
			}

		}

	};

}
