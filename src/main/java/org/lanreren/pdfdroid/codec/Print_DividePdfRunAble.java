/*
 * Renders one horizontal band of an already opened PdfPage into a JPEG inside a fixed fullWidth by
 * fullHeight area, and reports progress to a PrintDetail. run() skips output that already exists
 * and is non-empty. Otherwise it writes the sizes to static fields of PdfPrintCommand_New and
 * PdfPrintCommand_Service, fits and centres the page, rotating landscape pages by 90, and saves
 * the band through a temporary .part file. A failure stores a fixed error message on the
 * PrintDetail.
 */
package org.lanreren.pdfdroid.codec;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;

import com.obletix.eprint.entity.aidl.PrintDetail;
import com.obletix.eprint.sprint.network.PdfPrintCommand_New;
import com.obletix.eprint.sprint.network.PdfPrintCommand_Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

@SuppressLint("NewApi")
public class Print_DividePdfRunAble implements Runnable{
	
	private int divideIndex;

	private String outFile;
	
	private int divideNum;
	private int fullWidth;
	private int fullHeight;
	private float mleft;
	private float mtop;
	private float scale;
	private float pageHight;
	private float pageWidth;
	
	private PdfPage vuPage;
	private PrintDetail printDetail;
	
	public Print_DividePdfRunAble(PrintDetail printDetail,int divideIndex,
			int fullWidth,int fullHeight, String outFile, int divideNum,PdfPage vuPage){
		super();

		this.divideIndex = divideIndex;
		this.fullWidth = fullWidth;
		this.fullHeight=fullHeight;
		this.outFile = outFile;
		this.divideNum = divideNum;
		this.vuPage=vuPage;
		this.printDetail=printDetail;
	}

	public static int Q_FACTOR = 100;


	@Override
	public void run() {
		FileOutputStream out = null;
		Bitmap fullImage = null;
		try {
				File file = new File(outFile);
				// already rendered
				if(file.exists()&&file.isFile()&&file.length()>0){
					return;
				}
				
				PdfPrintCommand_New.mPdfFileWidth=fullWidth;
				PdfPrintCommand_New.mPdfFileHeight=fullHeight;
				PdfPrintCommand_New.mPdfBaseHeight=fullHeight/divideNum;
				
				PdfPrintCommand_Service.mPdfFileWidth=fullWidth;
				PdfPrintCommand_Service.mPdfFileHeight=fullHeight;
				PdfPrintCommand_Service.mPdfBaseHeight=fullHeight/divideNum;

				// landscape pages are rotated to portrait
				if(vuPage.getWidth()>vuPage.getHeight()){
					pageWidth=vuPage.getHeight();
					pageHight=vuPage.getWidth();
				}else{
					pageHight=vuPage.getHeight();
					pageWidth=vuPage.getWidth();
				}
				// fit the page into the target area, keeping its aspect ratio, and center it
				if((float) fullWidth/fullHeight>=pageWidth/pageHight){
					scale = (float) fullHeight / pageHight;
				}else{
					scale = (float) fullWidth / pageWidth;
				}
				// Offsets centre the scaled page. When the fit is limited by height, mtop is 0 and
				// mleft takes half of the unused width.
				mleft=(fullWidth-scale*pageWidth)/2.0f;
				mtop=(fullHeight-scale*pageHight)/2.0f;
				
				if(vuPage.getWidth()>vuPage.getHeight()){
					out =new FileOutputStream(outFile + ".part");
					// The band rows passed here are the same as in the unrotated case. Only the
					// page drawing is turned, so every band index covers the same strip of the
					// output area.
					fullImage = vuPage.renderBitmapRotate(90,vuPage.getWidth(),vuPage.getHeight(),0, divideIndex * (fullHeight/divideNum), fullWidth,
							(divideIndex + 1) * (fullHeight/divideNum), fullHeight, scale, mleft, mtop);
				}else{
					out =new FileOutputStream(outFile + ".part");
					fullImage = vuPage.renderBitmap(0, divideIndex * (fullHeight/divideNum), fullWidth,
							(divideIndex + 1) * (fullHeight/divideNum), fullHeight, scale, mleft, mtop);
				}
				fullImage.compress(Bitmap.CompressFormat.JPEG, Q_FACTOR, out);
				out.close();
				// Renaming only after the stream closes keeps a partial JPEG away from the name
				// checked at the start of run().
				new File(outFile + ".part").renameTo(file);
				// The bitmap's in-memory byte count is added before the finally block recycles it.
				printDetail.addTransData(fullImage.getByteCount());

		} catch (Exception e) {
			e.printStackTrace();
			printDetail.setErrorMsg("打印队列启动异常,请重新选择文件并尝试打印.");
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
