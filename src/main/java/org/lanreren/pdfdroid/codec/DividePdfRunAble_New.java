/*
 * Renders one horizontal band of an already opened PdfPage into a JPEG, fitting the page inside a
 * fixed fullWidth by fullHeight area. If a non-empty output file already exists, run() returns
 * early. Otherwise it writes the area and band height to static fields of PdfPrintCommand_New and
 * PdfPrintCommand_Service, works out the scale and centring offsets, renders through a .part file
 * and adds the bitmap size to the TransDetail. Any exception records a fixed error message on that
 * TransDetail.
 */
package org.lanreren.pdfdroid.codec;

import android.graphics.Bitmap;

import com.obletix.eprint.service.model.TransDetail;
import com.obletix.eprint.sprint.network.PdfPrintCommand_New;
import com.obletix.eprint.sprint.network.PdfPrintCommand_Service;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class DividePdfRunAble_New  implements Runnable{
	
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
	private TransDetail transDetail;
	
	public DividePdfRunAble_New(TransDetail transDetail,int divideIndex,
			int fullWidth,int fullHeight, String outFile, int divideNum,PdfPage vuPage){
		super();

		this.divideIndex = divideIndex;
		this.fullWidth = fullWidth;
		this.fullHeight=fullHeight;
		this.outFile = outFile;
		this.divideNum = divideNum;
		this.vuPage=vuPage;
		this.transDetail=transDetail;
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
				mleft=(fullWidth-scale*pageWidth)/2.0f;
				mtop=(fullHeight-scale*pageHight)/2.0f;
				
				if(vuPage.getWidth()>vuPage.getHeight()){
					// The file is renamed to outFile only after the stream is closed, so the skip
					// check above never sees a half-written JPEG under the final name.
					out =new FileOutputStream(outFile + ".part");
					fullImage = vuPage.renderBitmapRotate(90,vuPage.getWidth(),vuPage.getHeight(),0, divideIndex * (fullHeight/divideNum), fullWidth,
							(divideIndex + 1) * (fullHeight/divideNum), fullHeight, scale, mleft, mtop);
				}else{
					out =new FileOutputStream(outFile + ".part");
					fullImage = vuPage.renderBitmap(0, divideIndex * (fullHeight/divideNum), fullWidth,
							(divideIndex + 1) * (fullHeight/divideNum), fullHeight, scale, mleft, mtop);
				}
				fullImage.compress(Bitmap.CompressFormat.JPEG, Q_FACTOR, out);
				out.close();
				new File(outFile + ".part").renameTo(file);
				// getByteCount gives the uncompressed bitmap size, not the JPEG size. It has to be
				// read before the finally block recycles the bitmap.
				transDetail.addTransData(fullImage.getByteCount());

		} catch (Exception e) {
			e.printStackTrace();
			transDetail.setErrorMsg("打印队列启动异常,请重新选择文件并尝试打印.");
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
