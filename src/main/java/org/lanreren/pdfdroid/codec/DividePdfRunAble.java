/*
 * Renders one horizontal band of a PDF page to a JPEG file. run() opens each path only once,
 * through PdfContext, and keeps the document in the static docMaps cache. It then scales the page
 * to the requested width and writes the size and band height to static fields of
 * PdfPrintCommand_New and PdfPrintCommand_Service. Last, it renders the band and compresses it. If
 * a run fails after the output file is created, that file is deleted.
 */
package org.lanreren.pdfdroid.codec;

import android.graphics.Bitmap;

import com.obletix.eprint.sprint.network.PdfPrintCommand_New;
import com.obletix.eprint.sprint.network.PdfPrintCommand_Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class DividePdfRunAble implements Runnable {

	private int pageIndex;
	private int divideIndex;

	private int fullWidth;

	private String outFile;
	private String pdfFilePath;

	private int divideNum;

	private float scale;
	private int fullHeight;

	public DividePdfRunAble(int pageIndex, int divideIndex,
			int fullWidth, String outFile,String pdfFilePath, int divideNum) {
		super();
		this.pageIndex = pageIndex;
		this.divideIndex = divideIndex;
		this.fullWidth = fullWidth;
		this.outFile = outFile;
		this.pdfFilePath=pdfFilePath;
		this.divideNum = divideNum;
	}

	/**
	 * JPEG quality passed to Bitmap.compress, on its 0 to 100 scale, shared by every instance.
	 */
	public static int Q_FACTOR = 100;
	
	// opened documents, cached by file path
	static Map<String,PdfDocument> docMaps=new HashMap<String, PdfDocument>();

	@Override
	public void run() {
		FileOutputStream out = null;
		Bitmap fullImage = null;
		try {
			// Both branches render in the same way and differ only in where the document comes
			// from, so a change to one has to be copied to the other.
			if(docMaps.containsKey(pdfFilePath)){
				PdfDocument document=docMaps.get(pdfFilePath);
				PdfPage vuPage = document.getPage(pageIndex);

				// The width sets the scale and the height follows the page's aspect ratio:
				// fullWidth 1200 on a 600x800 page gives scale 2.0 and fullHeight 1600.
				scale = (float) fullWidth / (float) vuPage.getWidth();
				fullHeight = (int) (scale * vuPage.getHeight());

				File file = new File(outFile);
				out = new FileOutputStream(file);
				
				// Each run overwrites these shared static values, so they hold the numbers from
				// whichever run set them last.
				PdfPrintCommand_New.mPdfFileWidth=fullWidth;
				PdfPrintCommand_New.mPdfFileHeight=fullHeight;
				PdfPrintCommand_New.mPdfBaseHeight=fullHeight/divideNum;
				
				PdfPrintCommand_Service.mPdfFileWidth=fullWidth;
				PdfPrintCommand_Service.mPdfFileHeight=fullHeight;
				PdfPrintCommand_Service.mPdfBaseHeight=fullHeight/divideNum;
				
				// The band for divideIndex k spans rows k*(fullHeight/divideNum) to
				// (k+1)*(fullHeight/divideNum). With fullHeight 1600 and divideNum 4, index 1
				// spans 400 to 800, and integer division leaves out any remainder rows.
				fullImage = vuPage.renderBitmap(0, divideIndex * (fullHeight/divideNum), fullWidth,
						(divideIndex + 1) * (fullHeight/divideNum), fullHeight, scale, 0.0f, 0.0f);
				if (!fullImage.compress(Bitmap.CompressFormat.JPEG, Q_FACTOR, out)) {
					throw new IOException("compress failed");
				}
			}else{
				PdfContext pdf_conext=new PdfContext();
				PdfDocument document = pdf_conext.openDocument(pdfFilePath);
				docMaps.put(pdfFilePath, document);
				
				PdfPage vuPage = document.getPage(pageIndex);

				scale = (float) fullWidth / (float) vuPage.getWidth();
				fullHeight = (int) (scale * vuPage.getHeight());

				File file = new File(outFile);
				out = new FileOutputStream(file);
				
				PdfPrintCommand_New.mPdfFileWidth=fullWidth;
				PdfPrintCommand_New.mPdfFileHeight=fullHeight;
				PdfPrintCommand_New.mPdfBaseHeight=fullHeight/divideNum;
				
				PdfPrintCommand_Service.mPdfFileWidth=fullWidth;
				PdfPrintCommand_Service.mPdfFileHeight=fullHeight;
				PdfPrintCommand_Service.mPdfBaseHeight=fullHeight/divideNum;
				
				fullImage = vuPage.renderBitmap(0, divideIndex * (fullHeight/divideNum), fullWidth,
						(divideIndex + 1) * (fullHeight/divideNum), fullHeight, scale, 0.0f, 0.0f);
				if (!fullImage.compress(Bitmap.CompressFormat.JPEG, Q_FACTOR, out)) {
					throw new IOException("compress failed");
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
			// out is non-null only once the output file exists, so a run that fails before opening
			// it deletes nothing.
			if (out != null) {
				new File(outFile).delete();
			}
		}finally{
			if (fullImage != null) {
				fullImage.recycle();
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

}
