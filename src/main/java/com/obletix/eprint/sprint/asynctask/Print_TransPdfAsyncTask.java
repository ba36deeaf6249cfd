/*
 * Renders the PDF pages listed in a PrintDetail to output files, one print parameter at a time,
 * after emptying the app's printImage and printPdf external folders. run walks each PDF-type
 * PrintFile and opens it with the shared PdfContext. For every PrintParam it hands the page and a
 * scaled size to a Print_PdfPageTransRunable and reports the page to printDetail. stopTrans and
 * the final block of run share needStop, nextThread and isStop under this object's lock, so a
 * waiting successor thread is started by stopTrans if conversion already ended, or else by run
 * when it finishes.
 */
package com.obletix.eprint.sprint.asynctask;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import com.obletix.eprint.entity.aidl.PrintDetail;
import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.entity.aidl.PrintParam;
import com.obletix.eprint.entity.enums.PrintFileTypeEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lanreren.pdfdroid.codec.PdfContext;
import org.lanreren.pdfdroid.codec.PdfDocument;
import org.lanreren.pdfdroid.codec.PdfPage;

@SuppressLint("NewApi")
public class Print_TransPdfAsyncTask implements Runnable

{

	/**
	 * Base page size, multiplied by each parameter's scan scale in run; a scale of 0.5 would give
	 * 2455 by 3507.
	 */
	public static int mPdfFileWidth = 4910, mPdfFileHeight = 7014;

	Context context;

	private PrintDetail printDetail;
	// pdf上下文件
	private PdfContext pdfconext = new PdfContext();

	/**
	 * Set by stopTrans from another thread and volatile so run's loop sees it; it is checked only
	 * before each parameter, so a page already handed over is not cut short by this flag.
	 */
	private volatile boolean needStop = false;

	/**
	 * Set at the very end of run inside the lock; from then on stopTrans starts the successor
	 * itself because run no longer will.
	 */
	private boolean isStop = false;

	private Thread nextThread;

	/**
	 * Page runnable most recently created, kept so stopTrans can stop the conversion in progress.
	 */
	private Print_PdfPageTransRunable last_pdf;

	public Print_TransPdfAsyncTask(PrintDetail printDetail, Context context)
	{

		this.context = context;
		this.printDetail = printDetail;

	}

	/**
	 * Requests a stop and records the thread to run afterwards. If run has already finished, the
	 * successor starts here; otherwise run's final block starts it. Both paths hold this lock, so
	 * the isStop check and the start cannot interleave.
	 */
	public synchronized void stopTrans(Thread nextThread)
	{
		this.needStop = true;
		this.nextThread = nextThread;
		if (last_pdf != null)
		{
			last_pdf.stop();
		}
		if (isStop)
		{

			if (nextThread != null)
			{
				nextThread.start();
			}
		}
	}

	
	/**
	 * Deletes files directly inside path; with pex null every entry goes, otherwise only names not
	 * containing pex. Subfolders are not walked.
	 */
	private static void deleteDir(String path,
			String pex)
	{
		File dir = new File(path);
		if (dir == null || !dir.isDirectory())
		return;
		String tmplist[] = dir.list();
		for (int i = 0; i < tmplist.length; i++) {
		String temp = tmplist[i];
		if (pex == null || temp == null || temp.indexOf(pex) == -1) {
			File f = new File(dir, temp);
			f.delete();
		}
		}
	}

	@Override
	public void run()
	{

		printDetail.initTransTime();

		// No prefix is passed, so both output folders are emptied completely before rendering
		// starts.
		Print_TransPdfAsyncTask.deleteDir(context
				.getExternalFilesDir("printImage").toString() + "/",null);
		Print_TransPdfAsyncTask.deleteDir(context
				.getExternalFilesDir("printPdf").toString() + "/",null);
		try
		{
			int fileCount = printDetail.getPrintFileList().size();
			for (int index = 0; index < fileCount; index++)
			{

				PrintFile mPrintFile = printDetail.getPrintFileList().get(index);
				if (PrintFileTypeEnum.PDF.getNo().equals(mPrintFile.getFileType()))
				{
					// 资源路径：
					PdfDocument pdf = pdfconext.openDocument(mPrintFile
							.getFilePath());

					int paramCount = mPrintFile.getParamList().size();
					for (int p = 0; p < paramCount; p++)
					{

						PrintParam param = mPrintFile.getParamList().get(p);

						// Breaks only this parameter loop; the file loop keeps going, but each
						// later file's parameter loop exits at its first check.
						if (needStop)
						{

							break;

						}

						PdfPage vuPage = null;
						FileOutputStream fOut = null;
						boolean isCreate = false;
						Bitmap bitmap = null;
						// Truncating float-to-int conversion of the base size times this
						// parameter's scan scale.
						int WIDTH = Float.valueOf(mPdfFileWidth
								* param.getDpiScan()).intValue();
						int HEIGHT = Float.valueOf(mPdfFileHeight
								* param.getDpiScan()).intValue();

						boolean isOpen = false;
						try
						{

							vuPage = pdf.getPage(param.getPageNo());

							last_pdf = new Print_PdfPageTransRunable(printDetail, param.getUriPath(),
									param.getFileName(),
									param.getSuffix(), WIDTH, HEIGHT,
									param.getDivideNum(), vuPage);
							// Calling run on a new Thread executes the runnable on this thread, so
							// pages convert strictly one after another and last_pdf is the one in
							// progress.
							new Thread(last_pdf).run();

						}
						catch (Exception e)
						{
							e.printStackTrace();

						}
						finally
						{

							// In finally, so printDetail counts each parameter whether its page
							// rendered or threw.
							printDetail.transPage(index, p);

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

			}

		}
		catch (Exception tex)
		{

			tex.printStackTrace();
		}
		finally
		{
			// Starts a pending successor and marks the transfer not stopped, or marks it stopped
			// when none was requested; setting isStop here lets later stopTrans calls start their
			// thread directly.
			synchronized (this)
			{

			try
			{
				if (nextThread != null)
				{

					nextThread.start();
					printDetail.setTransStop(false);
				}
				else
				{
					printDetail.setTransStop(true);
				}

			}
			catch (Exception mex)
			{

				mex.printStackTrace();
			}
			isStop = true;
			}
		}

	}
}
