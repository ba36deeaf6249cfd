/*
 * Builds one print job from a list of image URIs in a spool file, then streams that file over a
 * raw socket to port 9100 of the printer at Other.printIp. The build phase is a state machine on
 * seq that writes PJL and PCL XL headers, a header and data for each piece JpegDivideImage cuts a
 * page into, page footers and trailers. The resource fields are shared with doFinally, which the
 * finally block calls on every exit to close them and delete the spool file.
 */
package com.obletix.eprint.sprint.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.ImagePrintService;
import com.obletix.eprint.sprint.common.DirectConnectionTimer;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.network.PrintCommandImage;
import com.obletix.eprint.sprint.ui.JpegDivideImage;
import com.obletix.eprint.sprint.utils.SprintUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class PrintImagesTask extends AsyncTask<Void, Integer, Integer> {
	private String TAG = "PrintImagesTask";
	String ipAddress;
	int port;
	private ArrayList<Uri> uri = null;
	InputStream is;
	boolean loop = true;
	boolean sendloop = true;
	Socket socket;
	Timer heartBeatTimer;
	/**
	 * When run, asks SprintUtil.checkStatus for the printer status at ipAddress and, for any
	 * status other than "idle", releases the open resources through doFinally and cancels
	 * heartBeatTimer.
	 */
	TimerTask timetask = new TimerTask() {
        @Override
        public void run() {
            if (!"idle".equals(SprintUtil.checkStatus(10000, ipAddress).get("printerStatus"))) {
                doFinally();
                heartBeatTimer.cancel();
            }
        }
    };

	BufferedOutputStream out = null;
	Socket transSocket = null;
	FileInputStream fileInput = null;
	File sendFile = null;
	OutputStream outData = null;
    /**
     * Static, so every task instance shares it; doInBackground clears it first and sets it back to
     * true only after the whole spool file has gone to the socket, so it stays false after a
     * missing address, a cancel or any exception.
     */
    public static boolean isPrintOk = true;

	private String dataPath;
	Context contxt;
	/**
	 * Static counter placed after the timestamp in each spool file name, so two tasks started in
	 * the same millisecond T still get T_0.dat and T_1.dat.
	 */
	private static long mcount = 0;

	public PrintImagesTask(ArrayList<Uri> uri, String dataPath, Context contxt) {
		this.uri = uri;
		this.dataPath = dataPath;
		this.contxt = contxt;
	}

	@Override
	protected void onPreExecute() {
		LogPrintF.d(TAG, "onPreExecute called.");
	}

	protected Integer doInBackground(Void... params) {
		int seq;
		JpegDivideImage.paperSize = 5;
		PrintCommandImage.paperSize = 5;
		try {
			isPrintOk = false;
			// IPアドレスが登録されているか
			DirectConnectionTimer.timer_reset();
            ipAddress = Other.printIp;
            // Returning here still runs the finally block, so isPrintOk stays false and
            // ImagePrintService.res is still set.
            if(ipAddress == null){
                return 0;
            }
            port = 9100;

			int divideNum = 0;
			int pageNum;
			LogPrintF.d(TAG, "doInBackground called. uri=" + uri);
			// 蓄積ファイル名設定
			String path = new StringBuffer(dataPath).append(
					System.currentTimeMillis()).append("_").append(
					mcount ++).append(".dat").toString();
			LogPrintF.d(TAG, "save prnData : " + path);
			try {
				// 蓄積ファイル生成
				File outFile = new File(path);
				sendFile = outFile;
				outData = new FileOutputStream(outFile);
				// 1枚目をJPEG分割
				JpegDivideImage divide = new JpegDivideImage(contxt);
				divide.setCallback(new JpegDivideImage.callback() {
					public void onCallback(int pt, int allpt) {
						// Maps divide progress onto 0 to 30 of the overall scale with integer
						// division; piece 3 of 10 gives 3 * 30 / 10 = 9.
						int progress = pt * 30 / allpt;
						publishProgress(progress);
					}
				});
				divide.setLimitSize(3916800L);
				// Only the first page is divided here; each later page is divided in seq 5, before
				// its page header is written.
				divide.divideJpeg(uri.get(0));
				pageNum = 0;
				divideNum = divide.getNum();
				publishProgress(30);

				// ページ毎のデータの準備
				PrintCommandImage pCmd = new PrintCommandImage(contxt);
				pCmd.setPrintFile(uri.get(pageNum), divide);
				DirectConnectionTimer.timer_reset();


				loop = true;
  				sendloop = true;
				seq = 0;
				int blockNum = 0;
				String filePath;


				// Each pass writes at most one chunk to the spool file. For two pages cut into two
				// pieces and one piece, the order is PJL head, PCL XL header, page header, block
				// header 0, block 0, block header 1, block 1, page footer, page header, block
				// header 0, block 0, page footer, PCL XL footer, PJL foot.
				while(loop) {
					is = null;
					switch(seq){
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
						case 3:
							// <- ここからデータ切り出しのループ
							is = new ByteArrayInputStream(pCmd.createPCLXL_BlockHeader(blockNum));
							seq++;
							break;
						case 4:
							filePath = divide.getDivideFile(blockNum);
							if (filePath != null) {
								// This local shadows the sendFile field, so the field keeps
								// pointing at the spool file that doFinally deletes.
								File sendFile = new File(filePath);
								is = new FileInputStream(sendFile);
							}
							// blockNum advances even when getDivideFile returns null, which leaves
							// that block with a header but no data; control returns to seq 3 until
							// divideNum pieces are done, then blockNum is reset for the next page.
							blockNum ++;
							if(blockNum < divideNum){		// まだSTREAMデータがある場合
								// <- ここまで
								seq = 3;
								break;
							}
							seq ++;
							blockNum = 0;
							break;
						case 5:
							// ページ末処理
							is = new ByteArrayInputStream(pCmd.createPCLXL_PageFooter());
							pageNum++;				// 次のページに行くのでページ番号は+1
							// The page count comes from Other.odUri.size() while pages are read
							// from uri, so that list's size decides how many entries of uri are
							// printed.
							if( pageNum < Other.odUri.size()){		// まだ次のページがある場合
								// 次のページの準備
								divide.divideJpeg(uri.get(pageNum));
								divideNum = divide.getNum();
								pCmd.setPrintFile(uri.get(pageNum), divide);
								// Going back to seq 2 skips the PCL XL header, which is written
								// once per job; the page footer set above is still written in this
								// pass.
								seq = 2;
								break;
							}
							seq++;
							break;
						case 6:
							// PCLXLのデータ終端を出力
							is = new ByteArrayInputStream(pCmd.createPCLXL_Footer());
							seq++;
							break;
						case 7:
							// PJLの終了コマンド出力
							is = new ByteArrayInputStream(pCmd.pjl_Foot().getBytes());
							seq++;
							break;
						default:
							loop = false;
							break;
					}
					if (is != null){
						int readbytes = 0;
						int result = 0;
						byte[] buffer = new byte[1024];
						// Copies the chunk in 1024-byte reads until read returns 0 or -1,
						// resetting the connection timer on each read; a cancel stops the copy and
						// both loops.
						while (true) {
							DirectConnectionTimer.timer_reset();
							result = is.read(buffer, readbytes, buffer.length);
							if (result <= 0) {
								break;
							}
							outData.write(buffer, readbytes, result);
							if (isCancelled() == true) {
								LogPrintF.d(TAG, "canceled");
								loop = false;
								sendloop = false;
								break;
							}
						}
						if(seq > 7){
							loop = false;
						}
						is.close();
						if (isCancelled() == true) {
							LogPrintF.d(TAG, "canceled");
							loop = false;
							sendloop = false;
							break;
						}
					}
				}
				LogPrintF.d(TAG, "send done");
			} catch (IOException e) {
				throw e;
			}
			// A cancel while building returns before any socket is opened; finally still closes
			// the spool stream and deletes the file.
			if (isCancelled() == true) {
				return 0;
			}

			// スプール処理
			DirectConnectionTimer.timer_reset();
			try {
				// The socket is opened only once the whole job is in the file; an unknown host or
				// other I/O error is rethrown to the outer catch, which logs it and leaves
				// isPrintOk false.
				transSocket = new Socket(ipAddress, port);
				out = new BufferedOutputStream(transSocket.getOutputStream());
				sendFile = new File(path);
				fileInput = new FileInputStream(sendFile);
				long fileLength = sendFile.length();
				int totalReadByte = 0;
				int readbytes = 0;
				int result = 0;
				byte[] buffer = new byte[1024];
				while (sendloop == true) {
					readbytes = 0;
					result = fileInput.read(buffer, readbytes, buffer.length);
					totalReadByte += result;
					if (result <= 0) {
						sendloop = false;
						break;
					}
					out.write(buffer, readbytes, result);
					publishProgress(calculateSendProgress(totalReadByte,
							fileLength));
					if (isCancelled() == true) {
						sendloop = false;
						LogPrintF.d(TAG, "canceled");
						// The finally block still runs, so the socket is closed, the spool file
						// deleted and isPrintOk stays false.
						return 0;
					}
					DirectConnectionTimer.timer_reset();
				}
			} catch (UnknownHostException e) {
				// Socket生成に失敗　アドレスが違うか
				e.printStackTrace();
				throw e;
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}

			DirectConnectionTimer.timer_reset();
			isPrintOk = true;
		} catch (Exception ex) {
            Log.e(TAG, "runtime error", ex);
            isPrintOk = false;
		} finally {
			doFinally();
            if(heartBeatTimer!=null)
                heartBeatTimer.cancel();
            // Set on every exit, including a missing address, a cancel and a failure, so it marks
            // that the task ended, not that printing succeeded.
            ImagePrintService.res = "ok";
		}
		return 0;
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	@Override
	protected void onCancelled() {
	}

	@Override
	protected void onPostExecute(Integer result) {
	}

	/**
	 * Returns 0 for any input, so each progress value published during the send is 0.
	 */
	private int calculateSendProgress(long send, long total) {
		return 0;
	}

	/**
	 * Closes each non-null resource field in its own try, so one failure does not stop the rest,
	 * then deletes the spool file.
	 */
	private void doFinally() {
		if (is != null) {
			try {
				is.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (outData != null) {
			try {
				outData.flush();
				outData.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (out != null) {
			try {
				out.flush();
				out.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (fileInput != null) {
			try {
				fileInput.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		if (transSocket != null) {
			try {
				transSocket.close();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// sendFile is set once the spool file is created, so the spool file is deleted on every
		// path after that.
		if (sendFile != null) {
			try {
				sendFile.delete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		// If the close above succeeded, isClosed is true and shutdownOutput is skipped; this block
		// then closes the socket again and clears the field.
		if (transSocket != null) {
			try {
				if (!transSocket.isClosed()) {
					transSocket.shutdownOutput();
				}
				transSocket.close();
				transSocket = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

}
