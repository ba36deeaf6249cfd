/*
 * Renders a page range of the current print PDF into temporary files in the pdf_temp folder,
 * repeating the range mcount times, and posts message 200 to a Handler after each page. run
 * empties the folder, reopens the document, then converts each page through PageTransRunable_New
 * on the calling thread.
 */
package com.obletix.eprint.sprint.asynctask;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.network.PdfPrintCommand_New;
import com.obletix.eprint.ui.PrintUpSchemaActivity;
import com.external.activeandroid.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lanreren.pdfdroid.codec.PdfContext;
import org.lanreren.pdfdroid.codec.PdfDocument;
import org.lanreren.pdfdroid.codec.PdfPage;

public class TransAndSendPdfAsyncTask implements Runnable

{


    private int WIDTH = PdfPrintCommand_New.mPdfFileWidth;
    private int HEIGHT = PdfPrintCommand_New.mPdfFileHeight;

    private PdfDocument pdfDocument;

    private Activity context;

    private String temFilsPex;
	private Handler mHandler;
	private int startPage;
	private int endPage;
	private int mcount;

	public TransAndSendPdfAsyncTask(int mcount, Handler mHandler,int startPage, int endPage, Activity context, PdfDocument pdfDocument,String temFilsPex)
	{
		
		this.mHandler = mHandler;
		this.startPage = startPage;
		this.endPage = endPage;
		this.context = context;
		this.pdfDocument = pdfDocument;
		this.temFilsPex = temFilsPex;
		this.mcount = mcount;
	}

	private static void deleteDir(File dir) {
		if (dir.isDirectory()) {
			String[] children = dir.list();
			for (int i = 0; i < children.length; i++) {
				File f = new File(dir, children[i]);
				f.delete();
			}
		}
	}

	@Override
	public void run()
	{
		
		// Empties pdf_temp of all files so only this run's page files remain.
		File fileDir = new File(context
				.getExternalFilesDir("pdf_temp").toString() + "/");
		if (fileDir.exists() && fileDir.isDirectory())
		{
		
			 deleteDir(fileDir);
			 
		}
		PdfContext pdf_conext = new PdfContext();
		// Reopens the document from Other.printPDF's URL, replacing the one given to the
		// constructor.
		pdfDocument = pdf_conext.openDocument(Other.printPDF.getUrl());
		// Outer loop repeats the whole range; with mcount 2 and pages 0 to 3 it converts
		// 0,1,2,0,1,2 and sends six messages.
		for (int m = 0; m < mcount; m++) {
		for (int i = startPage; i < endPage; i++)
		{
			// Ends only the current pass; each later pass checks the flag again at its first page.
			if(PrintUpSchemaActivity.hasResult){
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

				// Each page gets the prefix temFilsPex_temp_ plus its index, so repeated passes
				// reuse the same names.
				String file_prex = context.getExternalFilesDir("pdf_temp")
						.toString()
						+ "/"
						+ temFilsPex
						+ "_temp_"
						+ i;
				
				// run on a new Thread executes synchronously here, so message 200 follows the
				// finished page.
				new Thread(new PageTransRunable_New(i,file_prex, WIDTH, HEIGHT, vuPage)).run();
			
				sendMsg(200);

			}
			catch (Exception e)
			{
				e.printStackTrace();

			}
			finally
			{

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
				// Requests collection after every page, whether it converted or failed.
				System.gc();
			}
		}
	}
	}

	/**
	 * Sends a pooled Message with the given code; a missing handler is skipped and send failures
	 * are only logged.
	 */
	public void sendMsg(int mwhat)
	{
		if (mHandler != null)
		{
			try {
			Message msg = Message.obtain();
			msg.what = mwhat;
			mHandler.sendMessage(msg);
			} catch (Exception ex) {
				Log.e("图片转换失败", ex);
			}
		}
	}
}
