/*
 * Converts pages startPage up to endPage of an open PDF into files under a given folder, tracking
 * progress in a TransDetail. run first deletes folder files not belonging to temFilsPex, then
 * renders each page synchronously through PageTransRunable_New, reporting every page to
 * transDetail. reStart can narrow the range while it runs. stopTrans and the end of run share
 * needStop, nextThread and isStop under this object's lock so a successor thread is started once
 * conversion is over.
 */
package com.obletix.eprint.sprint.asynctask;

import android.graphics.Bitmap;

import com.obletix.eprint.service.model.TransDetail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lanreren.pdfdroid.codec.PdfDocument;
import org.lanreren.pdfdroid.codec.PdfPage;

public class TransAndSendPdfAsyncTask_Service implements Runnable

{
	
	public static int mPdfFileWidth = 4910, mPdfFileHeight = 7014;
	
	/**
	 * Used as a prefix by plain concatenation, so it needs its trailing separator for page files
	 * to land inside the folder.
	 */
	private String ExternalFilesDir;

	private TransDetail transDetail;

	private int WIDTH;
	private int HEIGHT;
	
	private volatile boolean needStop = false;

	private boolean isStop = false;
	
	/**
	 * Zero means no lower bound; reEndPage begins equal to endPage.
	 */
	private int reStartPage = 0;
	
	private int reEndPage = 0;

    private PdfDocument pdfDocument;
	private int startPage;
	private int endPage;
    private String temFilsPex;
    
    private Thread nextThread;

    private PageTransRunable_New last;
	/**
	 * Size is computed once from transDetail's scan scale and truncated; the range stays fixed
	 * unless reStart narrows it.
	 */
	@SuppressWarnings("deprecation")
	public TransAndSendPdfAsyncTask_Service(TransDetail transDetail, String ExternalFilesDir,int mcount, 
			int startPage, int endPage, PdfDocument pdfDocument,String temFilsPex)
	{
		
		this.startPage = startPage;
		this.endPage = endPage;
		this.reEndPage = endPage;
		this.pdfDocument = pdfDocument;
		this.temFilsPex = temFilsPex;
		this.ExternalFilesDir = ExternalFilesDir;
		this.transDetail = transDetail;
		WIDTH = Float.valueOf(mPdfFileWidth * transDetail.getDpiScan()).intValue();
		HEIGHT = Float.valueOf(mPdfFileHeight * transDetail.getDpiScan()).intValue();
	}
	
	/**
	 * Requests a stop and records the successor. If run has already finished, the successor starts
	 * here; otherwise run's final block starts it, both under this lock.
	 */
	public synchronized void stopTrans(Thread nextThread)
	{
		this.needStop = true;
		this.nextThread = nextThread;
		if(last != null){
			last.stop();
		}
		if(isStop){
			
			if(nextThread != null){
				nextThread.start();
			}
		}
	}
	
	/**
	 * Narrows the pages run still converts: with startPage 0, endPage 10 and reStart(3, 6), only
	 * pages 3, 4 and 5 are rendered.
	 */
	public void reStart(int reStartPage, int reEndPage){
		this.reStartPage = reStartPage;
		this.reEndPage = reEndPage;
	}
	
	/**
	 * Deletes directly contained files whose names lack pex, keeping earlier output with this
	 * prefix.
	 */
	private static void deleteDir(File dir,String pex)
	{
		if (dir.isDirectory())
		{
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++)
			{
				if(children[i] == null || (children[i].indexOf(pex) == -1)){
					File f = new File(dir, children[i]);
					f.delete();
				}
			}
		}
	}

	@SuppressWarnings("resource")
	@Override
	public void run()
	{
		
		
		transDetail.initTransTime();
		
		File fileDir = new File(ExternalFilesDir);
		if (fileDir.exists() && fileDir.isDirectory())
		{
			 deleteDir(fileDir,temFilsPex);
		}

		try
		{
		    // 资源路径：
			for ( int i= startPage ; i < endPage ; i ++){
			
				if(this.needStop){
					
					break;
					
				}
				// Skips pages below a positive restart bound and ends at reEndPage, so the range
				// can shrink but never grow past endPage.
				if(reStartPage > 0 && i < reStartPage){
					continue;
				}
				if(i >= reEndPage){
					break;
				}
				
				PdfPage vuPage = null;
				FileOutputStream fOut = null;
				boolean isCreate = false;
				Bitmap bitmap = null;

				boolean isOpen = false;
				try
				{

					vuPage = pdfDocument.getPage(i);
					String file_prex = ExternalFilesDir 
							+ temFilsPex
							+ "_temp_"
							+ i;
					last = new PageTransRunable_New(transDetail, i,
										file_prex, WIDTH, HEIGHT, vuPage);
					// Runs on this thread, so last is the page in progress when stopTrans calls
					// stop.
					new Thread(last).run();

				}
				catch (Exception e)
				{
					e.printStackTrace();

				}
				finally
				{

					// In finally, so each reached page is reported whether it converted or threw.
					transDetail.transPage(i);
					if (isCreate && !bitmap.isRecycled())
					{
						bitmap.recycle();
					}
					if (isOpen)
					{
						try
						{
							fOut.flush();
							fOut.close();
						}
						catch (IOException e)
						{
							e.printStackTrace();
						}
					}
				
				}
				
			
			}
		

		}
		catch (Exception tex)
		{

			tex.printStackTrace();
		}finally{
			
			// Starts a pending successor and marks the transfer not stopped, or marks it stopped;
			// isStop then lets later stopTrans calls start their thread directly.
			synchronized (this) {
			try{
				if(nextThread != null){
					
					nextThread.start();
					transDetail.setTransStop(false);
				}else {
					transDetail.setTransStop(true);
				}
				
			}catch(Exception mex){
				
				mex.printStackTrace();
			}
			isStop = true;
			}
		}
	}
}
