/*
 * Streams a print job to a printer over a raw TCP socket on port 9100. The stream is a PJL header
 * and a PCL XL header, then for each page a page header and, per image block, a block header
 * followed by that block file's bytes, then a page footer, and finally PCL XL and PJL footers. run
 * walks a sequence counter through these steps and polls the disk until the next block file
 * exists, so sending can begin before every block has been written. Progress and outcome reach the
 * caller's Handler as integer message codes, and the static mspeed holds the running rate in MB/s.
 * doFinally closes the socket and deletes the files named by the URIs.
 */
package com.obletix.eprint.sprint.asynctask;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.network.PdfPrintCommand_New;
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
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class AsyncPdfTransTask_New implements Runnable{
	private String TAG = "AsyncPdfTransTask";

	private ArrayList<Uri> uri = null;
	boolean loop = true ;
	boolean sendloop = true ;
    public static float mspeed = 0.0f;
    boolean isFirst = true;
    public static boolean isPrintOk = true;
    String ipAddress;
	/**
	 * Holds 10 per occurrence of each URI path, so a path listed twice maps to 20; each sent block
	 * lowers its page's count by one.
	 */
	private Map<String,Integer> uriPathMap = new HashMap<String, Integer>();
	private Context context;
	public AsyncPdfTransTask_New(ArrayList<Uri> Uri,Handler mHandler,Context context){
        this.uri = Uri;
        this.context = context;
        this.mHandler = mHandler;
		for (Uri muri : uri) {
			if(uriPathMap.containsKey(muri.getPath())){
				uriPathMap.put(muri.getPath(), uriPathMap.get(muri.getPath())+10);
			}
			else{
				uriPathMap.put(muri.getPath(), 10);
			}
		}
	}
	Socket socket ;
	BufferedOutputStream out = null;
	Socket transSocket = null;
	private Handler mHandler ;
	Timer heartBeatTimer;
	public void sendMsg(int mwhat){
        Message msg = Message.obtain();
        msg.what = mwhat;
        mHandler.sendMessage(msg);
	}
	int port;

	/**
	 * Checks the printer with a 10000 timeout; any printerStatus other than "idle", null included,
	 * closes the socket, deletes the source files, sends 999 and cancels heartBeatTimer, which
	 * must therefore be set before this task is scheduled.
	 */
	TimerTask timetask = new TimerTask(){
        public void run(){
            Map<String, Object> status = SprintUtil.checkStatus(10000, ipAddress);
            String printerStatus = (String) status.get("printerStatus");
            if(!"idle".equals(printerStatus)){
        		doFinally();
        		sendMsg(999);
        		heartBeatTimer.cancel();
            }
        }
    };
    @Override
	public void run() {
		long mtimes = 0  ,mbegin_byte = 0 ;
		// Sets shared static state on JpegDivide and PrintCommand before any command bytes are
		// built.
		JpegDivide.paperSize = 5;
		PrintCommand.paperSize = 5;
		try {
			ipAddress = Other.printIp;
			// Returns without sending any Handler message; the outer finally still runs, but out
			// is still null.
			if(ipAddress == null){
				return;
			}
			port = 9100;
			transSocket = new Socket();
			SocketAddress remoteAddr = new InetSocketAddress(ipAddress, port);
			// The connect attempt times out after 10 seconds.
			transSocket.connect(remoteAddr, 1000*10);
			out = new BufferedOutputStream(transSocket.getOutputStream());
			LogPrintF.d(TAG, "doInBackground called. uri=" + uri);
        	InputStream is = null;
			try{
				//读printCommand中的数据并输出到socket中
	            int pageNum = 0 ; 
	            int divideNum = PageTransRunable_New.divideNum ;
	            loop = true ;
	            sendloop = true ;
	            int seq = 0,blockNum = 0;
	        	PdfPrintCommand_New pCmd  = new PdfPrintCommand_New(context);
	            File sendFile = null;
	            pCmd.setPrintFile(uri.get(pageNum));
	            long sleepTime =100;
	            String tempS = pCmd.getDivPdfFilePath(1);
	            {
	            	//先判断下一页图片是否存在，如果不存在则等待
	            	if(pageNum < uri.size()){
	            		 File tempFile = new File(tempS);
	            		 // This poll has no time limit and no stop check, so the thread sleeps
	            		 // until the file appears.
	            		 while(!tempFile.exists()){
	            			 try {
	            				Thread.sleep(sleepTime);
							} catch (Exception e) {
								e.printStackTrace();
							}
	            		 }
	            	}
	            }
				// Steps are 0 PJL head, 1 PCL XL header, 2 page header, 3 block header, 4 block
				// data, 5 page footer, 6 PCL XL footer and 7 PJL foot. For 2 pages with divideNum
				// 10 the order is 0,1,2,(3,4)x10,5,2,(3,4)x10,5,6,7.
				while(loop){
					switch(seq){
						case 0:
							is = new ByteArrayInputStream(pCmd.pjl_Head().getBytes()) ;
							seq++;
							break;
						case 1:
							is = new ByteArrayInputStream(pCmd.createPCLXL_Header()) ;
							seq++;
							break;
						case 2:
							is = new ByteArrayInputStream(pCmd.createPCLXL_PageHeader()) ;
							seq++;
							break;
						case 3:
							{
				            	{
				            		//先判断下一页图片是否存在，如果不存在则等待
					            	if(blockNum < 9){
					            		tempS = pCmd.getDivPdfFilePath(blockNum +1);
					            		 File tempFile = new File(tempS);
					            		 while(!tempFile.exists()){
					            			 try {
					            				Thread.sleep(sleepTime);
											} catch (Exception e) {
												e.printStackTrace();
											}
					            		 }
					            	}
					            	else if(pageNum < uri.size() - 1){
					            		tempS = pCmd.getDivPdfFilePath(uri.get(pageNum+1).getPath(),0);
					            		 File tempFile = new File(tempS);
					            		 while(!tempFile.exists()){
					            			 try {
					            				Thread.sleep(sleepTime);
											} catch (Exception e) {
												e.printStackTrace();
											}
					            		 }
					            	}
				            	}
				            	
								is = new ByteArrayInputStream(pCmd.createPCLXL_BlockHeader(blockNum)) ;
								seq++;	
								
								isFirst = false;
								break;
							}
						case 4:
							{
	            				String tmaps = pCmd.getDivPdfFilePath(blockNum);
	            				// A null path leaves is null, so nothing is written for this step,
	            				// but blockNum still advances.
	            				if(tmaps != null){
	            					sendFile = new File(tmaps);
		            				is = new FileInputStream(sendFile);
	            				}
					            blockNum++;
					            // With divideNum 10, block 9 raises blockNum to 10, which resets
					            // it to 0 and moves on to the page footer.
					            if(blockNum < divideNum){	
					            	seq = 3;
				            	}
								else{
									blockNum = 0;
									seq++;
								}
								break;
							}
						case 5:
							// Message 400 is sent before the page footer bytes are written.
							sendMsg(400);
							is = new ByteArrayInputStream(pCmd.createPCLXL_PageFooter()) ;
							pageNum++;
				            if(pageNum < uri.size()){
				            	// divideNum is reread for every page, so a change to
				            	// PageTransRunable_New.divideNum applies from the next page on.
				            	divideNum = PageTransRunable_New.divideNum;
				            	pCmd.setPrintFile(uri.get(pageNum));
				            	seq = 2;
				            }
				            else{
				            	seq++;
				            }	
				            break;
						case 6:
							is = new ByteArrayInputStream(pCmd.createPCLXL_Footer()) ;
							seq++;
							break;
						case 7:
							is = new ByteArrayInputStream(pCmd.pjl_Foot().getBytes()) ;
							seq++;
							break;
						default:
							loop = false ;
							break;
					}
		            // Copies in 1024-byte chunks and flushes each one. For mspeed, 2097152 bytes
		            // over 1000 ms gives 2.0; while mtimes is still 0 the float division yields
		            // Infinity or NaN instead of throwing.
		            if(is != null){
		            	byte[] buf = new byte[1024];
			            int bytesread = 0;
						while(true){
							long readbegin = System.currentTimeMillis();
			            	bytesread = is.read(buf, 0, buf.length);
							mbegin_byte+= Math.max(bytesread, 0);
			            	if(bytesread <= 0)break;
				            out.write(buf, 0, bytesread);
			        		out.flush();
			        		mtimes += System.currentTimeMillis() - readbegin ; 
			        		mspeed = (mbegin_byte/1048576.0f)/((mtimes)/1000.0f) ;
						}
						// sendFile is set only in step 4, so pageNum still names the current page.
						// Only the block file just sent is deleted, and only when the count
						// reaches 0; a path listed once starts at 10, so its tenth sent block does
						// this.
						if(sendFile!=null && sendFile.exists()){
							String mPath = uri.get(pageNum).getPath();
							if(uriPathMap.containsKey(mPath)){
								uriPathMap.put(mPath, uriPathMap.get(mPath)-1);
								if(uriPathMap.get(mPath) == 0){
									sendFile.delete();
								}
							}
							sendFile = null;
						}
		            	// seq is 2 here only after a page footer that is followed by another page,
		            	// so no 300 follows the last page, whose footer moves seq to 6.
		            	if(!isFirst && seq==2){
		            		sendMsg(300);//该消息表明一页已发送完毕	
		            	}
		            	if(seq>7){//数据发送完毕后结束发送循环
		            		loop = false ;
						}
				        is.close();
						is = null;
		            }
				}
				LogPrintF.d(TAG, "send done");
				// Message 103 is sent only when the whole sequence finishes without an exception.
				sendMsg(103);
			} catch(Exception e) {
				// Rethrowing lets the inner finally close the socket before the outer catch logs
				// the error and sends 999.
				throw e;
			}
			 finally{
				if(is != null){
					try {
						is.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				// Runs on success and on failure alike, so the source files are deleted either
				// way.
				doFinally();
				if(heartBeatTimer != null){
					heartBeatTimer.cancel();
				}
			}
		} catch (Exception ex) {
			Log.e(TAG, "runtime error", ex);
			ex.printStackTrace();
			sendMsg(999);
		} 
		finally{
			try {
				 if(out != null) out.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A failed close also sends 999, so one failed job can produce 999 twice.
				sendMsg(999);
			}
		}
	}
	
	/**
	 * shutdownOutput signals end of stream to the printer before close. Nulling transSocket makes
	 * a second call, such as one from the timer task, skip the socket and go straight to deleting
	 * each URI's file.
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
		for (Uri muri : uri) {
			File mpdfTempFile;
			try {
				mpdfTempFile = new File(muri.getPath());
				if (mpdfTempFile.exists()) {
					mpdfTempFile.delete();
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	
	}
		
}
