/*
 * Renders one PDF page to a bitmap and saves it as a WEBP file, then posts a page-done message
 * into a static field of the upload activity. The render runs every time, but the file is written
 * only when it does not already exist, so an existing file is kept.
 */
package com.obletix.eprint.sprint.asynctask;

import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Handler;

import com.obletix.eprint.sprint.network.PdfPrintCommand_New;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.ui.PrintUpSdCardActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.lanreren.pdfdroid.codec.PdfPage;

public class TransPdfAsyncTask extends AsyncTask<Void, Integer, Integer> {
	private PdfPage vuPage;

	private File tempFile;

	private Handler mHandler;

	private int page;

	public TransPdfAsyncTask(PdfPage vuPage, File tempFile, Handler mHandler, int page) {
		super();
		this.vuPage = vuPage;
		this.tempFile = tempFile;

		this.mHandler = mHandler;
		this.page = page;
	}

	@Override
	protected Integer doInBackground(Void... params) {
		// A unit rectangle from (0,0) to (1,1) is passed as the page region.
		RectF rf = new RectF();
		rf.right = 1;
		rf.bottom = 1;
		Bitmap b = vuPage.renderBitmap(PdfPrintCommand_New.mPdfFileWidth, PdfPrintCommand_New.mPdfBaseHeight, rf);
		FileOutputStream fOut = null;

		try {
			if (!tempFile.exists()) {
				fOut = new FileOutputStream(tempFile);
				if (!b.compress(Bitmap.CompressFormat.WEBP, SprintUtil.Q_FACTOR, fOut)) {
					throw new IOException("compress failed");
				}
			}
		} catch (IOException e) {
			// A write failure is logged and the partial file is removed; no status message is set.
			e.printStackTrace();
			tempFile.delete();
		} finally {
			// A flush or close failure also counts as a failed write and removes the file.
			try {
				if (fOut != null) {
					fOut.flush();
					fOut.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				tempFile.delete();
			}
		}
		// Both outcomes return null, so only TRANS_MSG tells them apart.
		if (!tempFile.exists()) {
			return null;
		}
		// Set only when the file is present.
		PrintUpSdCardActivity.TRANS_MSG = "第" + page + "页已格式转换完成.";

		return null;
	}

}
