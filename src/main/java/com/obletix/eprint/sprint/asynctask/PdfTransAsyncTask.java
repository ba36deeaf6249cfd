/*
 * Runs a background print job that turns one or more images, given as uris, into one PJL and
 * PCL-XL stream and sends it to a printer over TCP. doInBackground splits each image with
 * JpegDivide and writes the stream into a uniquely named .dat temp file in the app's external
 * "sprint" directory. It then hands that file to sendPrintCommand, which streams it to
 * Other.printIp on port 9100. mHandler receives STEP_ codes as Message.what, with progress or the
 * final TRANSRATION_ result in arg1. The loop and sendloop fields drive the build and send loops,
 * and a cancel during the build clears both.
 */
package com.obletix.eprint.sprint.asynctask;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.common.DirectConnectionTimer;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.network.PdfPrintCommand;
import com.obletix.eprint.sprint.ui.JpegDivide;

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

/**
 * AsyncTask with no parameters, Integer progress in percent, and an Integer TRANSRATION_ result.
 */
public class PdfTransAsyncTask extends AsyncTask<Void, Integer, Integer>{
	private String TAG = "PdfTransAsyncTask";

	private final int MAX_PROGRESS = 100;
	/**
	 * Static counter shared by all instances and added to temp file names, so two jobs started in
	 * the same millisecond still get different files.
	 */
	private static long mcount = 0L;
	private ArrayList<Uri> uri = null;
	private Context context = null;
	private Handler mHandler = null;
	private boolean jpgdvFlag = true;

	/**
	 * Values for Message.what sent to mHandler; STEP_UPDATE and STEP_EXECUTE carry their value in
	 * arg1.
	 */
	public static int STEP_PRE_SENDING = 100;
	public static int STEP_SENDING = 101;
	public static int STEP_UPDATE = 102;
	public static int STEP_EXECUTE = 103;
	public static int STEP_CANCELLED = 104;

	/**
	 * Result codes returned by doInBackground and sendPrintCommand.
	 */
	private final int TRANSRATION_CANCEL = 3;
	private final int TRANSRATION_OK = 1;
	private final int TRANSRATION_NG = 2;

	/**
	 * Loop flags for the build and send phases; doInBackground sets both back to true before
	 * building.
	 */
	boolean loop=true;
	boolean sendloop=true;

	/**
	 * The uri list needs at least one entry: the first is split before the loop, and each later
	 * one becomes a further page.
	 */
	public PdfTransAsyncTask(ArrayList<Uri> uri , Handler handler, Context context) {
		this.uri = uri;
		this.context = context;
		this.mHandler = handler;
	}

	/**
	 * Posts a message with only what set; the divide callback calls it from the background thread.
	 */
	public void sendMsg(int mwhat){
	       Message msg = Message.obtain();
	       msg.what = mwhat;
	       mHandler.sendMessage(msg);
	}

	/**
	 * Looks up the file-system path of a media uri by reading the DATA column of the first result
	 * row, and closes the cursor before returning.
	 */
	private String getPath(Context context, Uri uri) {
		 ContentResolver cr = context.getContentResolver();
		 String[] _columns = new String[]{MediaColumns.DATA};
		 Cursor cursor = cr.query(uri, _columns, null, null, null);
		 cursor.moveToFirst();
		 String path = cursor.getString(0);
		 cursor.close();
		 return path;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int ret=TRANSRATION_OK;

		/****************************************************************/
		/*                      jpgDivide                               */
		/****************************************************************/
            JpegDivide.paperSize = 5;
	    try
	    {
			DirectConnectionTimer.timer_reset();
			LogPrintF.d(TAG, "doInBackground called. uri=" + uri);
			//******************** to save temp file ********************//
			String MributeFileSoft = context.getExternalFilesDir("sprint").toString();

			//******* to prevent overwrite, contain timestamp &  mcount in file name *******//
            String loggingFile = MributeFileSoft+ "/jpegPrint_" + System.currentTimeMillis() + "_" + (mcount ++)+".dat";
            LogPrintF.d(TAG, "save prnData : " + loggingFile);

            OutputStream outData = null;
	    	try{
				//******************** prepare temp file ********************//
	    		File prnData = new File(loggingFile);
	    		outData = new FileOutputStream(prnData);

                JpegDivide jpgd = new JpegDivide(context);
	            jpgd.setCallback(new JpegDivide.callback() {

	                @Override
	                public void onCallback(int n, int count) {
	                	// Maps split progress into 0 to 30 percent; for example piece 2 of 4 gives
	                	// 30 * 2 / 4 = 15, with integer division rounding down.
	                	int progress = 30 * n / count;
	                        sendMsg(STEP_SENDING);
	                        publishProgress(progress);
	                }
	            });
	            jpgd.setLimitSize(3916800L);
	            jpgd.divideJpeg(uri.get(0));
	            // divideNum is the piece count of the current image; case 4 runs once per piece.
	            int divideNum = jpgd.getNum();
	            publishProgress(30);	//30%
	 	    		//******************** create pcl-xl by divided file ********************//
            PdfPrintCommand mPdfPrint = new PdfPrintCommand(context);
            mPdfPrint.setPrintFile(uri.get(0), jpgd);

            DirectConnectionTimer.timer_reset();
            int prnMode = 0;
            int jpegDivideNum = 0;
            int pdfNum = 0;
            loop = true;
            sendloop = true;
            // Each pass emits one part chosen by prnMode: 0 PJL head, 1 PCL-XL header, 2 page
            // header, 3 block header, 4 piece data, 5 page footer, 6 PCL-XL footer, 7 PJL foot.
            // For two images where the first splits into two pieces, the order is 0,1,2,3,4,3,4,5,
            // then 2 again for the second image's page and blocks, then 5,6,7.
            while(loop){
                InputStream prnInput = null;
                switch(prnMode) {
                case 0:
                        prnInput = new ByteArrayInputStream(mPdfPrint.pjl_Head().getBytes());
                        prnMode++;
                        break;
                case 1:
                    prnInput = new ByteArrayInputStream(mPdfPrint.createPCLXL_Header());
                    prnMode++;
                    break;
                case 2:
                    prnInput = new ByteArrayInputStream(mPdfPrint.createPCLXL_PageHeader());
                    prnMode++;
                    break;
                case 3:
                    prnInput = new ByteArrayInputStream(mPdfPrint.createPCLXL_BlockHeader(jpegDivideNum));
                    prnMode++;
                    break;
                case 4:
                    // If no file comes back for this index, nothing is written for the piece,
                    // though its block header has already gone out, and the index still advances.
                    String subFile = jpgd.getDivideFile(jpegDivideNum);
                    if (subFile != null) {
                        File sendFile = new File(subFile);
                        prnInput = new FileInputStream(sendFile);
                    }
                    jpegDivideNum++;
                    // Returns to case 3 for the next piece; after the last one the index resets to
                    // 0 so the next image starts from piece 0.
                    if (jpegDivideNum < divideNum) {
                        prnMode = 3;
                    }
                    else {
                        prnMode++;
                        jpegDivideNum = 0;
                    }
                    break;
                case 5:
                    prnInput = new ByteArrayInputStream(mPdfPrint.createPCLXL_PageFooter());
                    // pdfNum counts finished pages; the next image is split only after its
                    // predecessor's footer, reusing the same JpegDivide and PdfPrintCommand, and
                    // divideNum is refreshed from it.
                    pdfNum++;
                    if (pdfNum < uri.size()) {
                        // divide the next page and continue from its page header
                        jpgd.divideJpeg(uri.get(pdfNum));
                        divideNum = jpgd.getNum();
                        mPdfPrint.setPrintFile(uri.get(pdfNum), jpgd);
                        prnMode = 2;
                    } else {
                        prnMode++;
                    }
                    break;
                case 6:
                    prnInput = new ByteArrayInputStream(mPdfPrint.createPCLXL_Footer());
                    prnMode++;
                    break;
                case 7:
                    prnInput = new ByteArrayInputStream(mPdfPrint.pjl_Foot().getBytes());
                    prnMode++;
                    break;
                default:
                    loop = false;
                    break;
                }
                if (prnInput != null) {
                        //******************** read and write ********************//
                        byte[] buf = new byte[1024];
                        int len = 0;
                        try {
                        // Copies the part in 1024-byte chunks, resetting DirectConnectionTimer
                        // before each read and checking for a cancel after each write.
                        while (true) {
                                DirectConnectionTimer.timer_reset();
                                if ((len = prnInput.read(buf, 0, buf.length)) <= 0) {
                                        break;
                                }
                                outData.write(buf, 0, len);
                                if(isCancelled()){
                                        ret= TRANSRATION_CANCEL;
                                        loop = false;
                                        sendloop = false;
                                        break;
                                }
                        }
                        } finally {
                                // Closes the part's stream even when a read or write throws,
                                // before the IOException reaches the outer catch.
                                prnInput.close();
                        }
                        // After case 7 prnMode is 8, so the loop ends here without another pass
                        // into the default case.
                        if (prnMode > 7)
	                        loop = false;
                        // Catches a cancel that arrives after the last chunk of a part, which the
                        // inner check misses when the read loop ends at end of stream.
                        if(isCancelled()){
                                ret= TRANSRATION_CANCEL;
                                loop = false;
                                sendloop = false;
                                break;
                        }
                }
            }
            LogPrintF.d(TAG, "send done");
	    	}catch(UnknownHostException e) {
	                    e.printStackTrace();
	                    ret = TRANSRATION_NG;
	    	}catch (IOException e) {
		                    e.printStackTrace();
		                    ret = TRANSRATION_NG;
	        }finally{
	                    // Flushes and closes the temp file on every path, so the file is complete
	                    // before the send reads it.
	                    try{
	                            if(outData != null){
	                            	outData.flush();
	                            	outData.close();
	                            }
	                    }catch(Exception e){
	                            e.printStackTrace();
	                    }
	         }

	        // A cancel or a failed build returns before any socket is opened, so nothing reaches the printer.
	        if(isCancelled() || ret != TRANSRATION_OK){
	                new File(loggingFile).delete();
	                return ret;
	        }

			return sendPrintCommand(loggingFile, ret);
		} catch (Exception e) {
			Log.e(TAG, "runtime error", e);
			ret = TRANSRATION_NG;
		}

		return ret;
	}

	@Override
	protected void onPreExecute() {
		LogPrintF.d(TAG, "onPreExecute called.");
			sendMsg(STEP_PRE_SENDING);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
			// Runs on the UI thread and forwards the first progress value as arg1 of STEP_UPDATE.
			Message msg = Message.obtain();
			msg.what = STEP_UPDATE;
			msg.arg1 = progress[0];
			mHandler.sendMessage(msg);
	}

	@Override
	protected void onPostExecute(Integer result) {
		// AsyncTask calls this only for a task that was not cancelled; a cancelled task goes to
		// onCancelled instead, so arg1 here is TRANSRATION_OK or TRANSRATION_NG.
		Message msg = Message.obtain();
		msg.what = STEP_EXECUTE;
		msg.arg1 = result;
		mHandler.sendMessage(msg);
	}

	@Override
	protected void onCancelled() {
		LogPrintF.d(TAG, "onCancelled called.");
			sendMsg(STEP_CANCELLED);
	}

	/**
	 * Maps bytes sent into the 30 to 100 range after the split phase: 512 of 2048 bytes gives
	 * (int)(100 * 0.25 * 0.70) + 30 = 47, and any nowSize at or above maxSize gives 100.
	 */
	private int calculateSendProgress(long nowSize, long maxSize) {
		int progress = 0;
		if (nowSize >= maxSize) {
			progress = MAX_PROGRESS;
		} else if (maxSize != 0) {
			progress = (int) (MAX_PROGRESS * ((float) nowSize / maxSize * 0.70f)) + 30;
		}
		return progress;
	}

    private int sendPrintCommand(String loggingFile, int ret) {
    	DirectConnectionTimer.timer_reset();

  	    // Each flag records that its resource was opened, so the finally block closes only those.
  	    boolean socketFlag = false;
  	    Socket transSocket = null;
	    BufferedOutputStream out = null;
	    boolean outFlag = false;
	    FileInputStream fileInput = null;
	    boolean fileInputFlag = false;
  	    try {
	        String prnIp = Other.printIp;

		    // Without a printer address the method returns TRANSRATION_NG before any connection is
		    // tried.
		    if (prnIp == null) {
	        	return TRANSRATION_NG;
		    }
	        //******************** connect to printer with tcp ********************//
	        int port = 9100;
	        transSocket = new Socket(prnIp, port);
	        socketFlag = true;
	        out = new BufferedOutputStream(transSocket.getOutputStream());
	        outFlag = true;

	        //******************** open temp file to send ********************//
	        File sendFile = new File(loggingFile);
	        fileInput = new FileInputStream(sendFile);
	        fileInputFlag = true;
	        long fileLength = sendFile.length();
	        //******************** read and write ********************//
	        byte[] buf = new byte[1024];
	        int len = 0;
	        int sendLen = 0;
	        LogPrintF.d(TAG, "fileLength = " + fileLength + "(0x" + Long.toHexString(fileLength) + ")");
	        // Streams the temp file in 1024-byte chunks and publishes progress after each; the
	        // loop ends at end of file or on cancel, resetting DirectConnectionTimer after each
	        // chunk sent.
	        while(sendloop){
	        	if((len = fileInput.read(buf, 0, buf.length))<=0){
	        		sendloop = false;
	        		break;
	        	}
	            sendLen += len;
		        out.write(buf, 0, len);
				publishProgress(calculateSendProgress(sendLen, fileLength));
		        if(isCancelled()){
		        	sendloop = false;
		            LogPrintF.d(TAG, "canceled");
		        	ret = TRANSRATION_CANCEL;
		        	break;
		        }
	            DirectConnectionTimer.timer_reset();
	        }
    	}catch(UnknownHostException e) {
	            e.printStackTrace();
	            ret = TRANSRATION_NG;
    	}catch (IOException e) {
                e.printStackTrace();
                ret = TRANSRATION_NG;
        }finally{
	            // The buffered stream is flushed before the socket is closed, so bytes still in
	            // the buffer are written out.
	            if(outFlag == true){
	              try{
	                out.flush();
	                out.close();
	              }catch(Exception e){
	                e.printStackTrace();
	              }
	            }
	            if(fileInputFlag == true){
	              try{
	                fileInput.close();
	              }catch(Exception e){
	                e.printStackTrace();
	              }
	            }
	            if(socketFlag == true){
	              try{
	            	transSocket.close();
	              }catch(Exception e){
	                e.printStackTrace();
	              }
	            }

        		// Runs on every outcome, including a missing printer address, cancel and I/O
        		// error. It deletes the .dat temp file and the files at the input uri paths.
        		new File(loggingFile).delete();
        		for (Uri mpdfTempFile : uri) {
	        		try {
	    	    		  // Each input uri's path component is taken as a local file path; a
	    	    		  // failure on one entry is logged and the rest are still tried.
	    	    		  File file = new File(mpdfTempFile.getPath());
	    	    		  if(file.exists()){
	    	    			  file.delete();
	    	    		  }
	        		}catch(Exception e){
	            	  e.printStackTrace();
	        		}
        		}
        }
        DirectConnectionTimer.timer_reset();

        // Returns the ret passed in unless the send changed it to TRANSRATION_CANCEL or
        // TRANSRATION_NG.
        return ret;
    }
}
