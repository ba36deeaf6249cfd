/*
 * Produces divideNum pieces of one PDF page, running a Print_DividePdfRunAble per index with
 * output path filePath + fileName + i + "_." + filePrex, so "/d/", "pg", 2 and "jpg" give
 * /d/pg2_.jpg.
 */
package com.obletix.eprint.sprint.asynctask;

import com.obletix.eprint.entity.aidl.PrintDetail;

import org.lanreren.pdfdroid.codec.PdfPage;
import org.lanreren.pdfdroid.codec.Print_DividePdfRunAble;

public class Print_PdfPageTransRunable implements Runnable{
	private String fileName,filePath,filePrex;
	private int mWidth,mHeight;
	private PdfPage vuPage;
	private PrintDetail printDetail;
	
	public int divideNum=10;
	/**
	 * Volatile so a stop from another thread is seen; it is checked before each piece, so a piece
	 * already running finishes.
	 */
	private volatile boolean needStop=false;
	
	public Print_PdfPageTransRunable(PrintDetail printDetail,String filePath,String fileName,String filePrex,int mWidth, int mHeight,int divideNum,PdfPage vuPage) {
		this.filePath=filePath;
		this.fileName=fileName;
		this.filePrex=filePrex;
		this.mWidth=mWidth;
		this.mHeight=mHeight;
		this.vuPage=vuPage;
		this.printDetail=printDetail;
		this.divideNum=divideNum;
	}
	
	public void stop(){
		needStop=true;
	}
	
	@Override
	public void run() {
		try{
			for(int i=0;i<divideNum&&!needStop;i++){
				try{
					// run, not start, executes each piece on this thread in turn; an exception in
					// one piece is printed and the next still runs.
					new Thread(new Print_DividePdfRunAble(printDetail,i,mWidth,mHeight,filePath+fileName+i+"_."+filePrex,divideNum,vuPage)).run();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
	}

}
