/*
 * Splits one PDF page into divideNum image blocks by running a DividePdfRunAble_New for each
 * index, writing to filePrex plus the index plus "_.jpeg".
 */
package com.obletix.eprint.sprint.asynctask;

import com.obletix.eprint.service.model.TransDetail;

import org.lanreren.pdfdroid.codec.DividePdfRunAble_New;
import org.lanreren.pdfdroid.codec.PdfPage;

public class PageTransRunable_New implements Runnable{
    private int pageIndex ;
    private String pdfPath ;
    private String filePrex ;
    private int mWidth ;
    private int mHeight ;
	private PdfPage vuPage;
    /**
     * Static and shared: the senders read it to know how many blocks make up each page, so
     * changing it mid-job affects them too.
     */
    public static int divideNum = 10 ;
	private TransDetail transDetail;
    public PageTransRunable_New(int pageIndex,String filePrex,int mWidth,int mHeight ,PdfPage vuPage){
    	this.pageIndex = pageIndex ;
    	this.filePrex = filePrex ;
    	this.mWidth = mWidth;
    	this.mHeight = mHeight ;
    	this.vuPage =vuPage ;
    	// Without a TransDetail argument a fresh one is created, so progress from this run goes to
    	// no shared object.
    	this.transDetail = new TransDetail();
    }
    public PageTransRunable_New(TransDetail transDetail ,int pageIndex,String filePrex,int mWidth,int mHeight ,PdfPage vuPage){
    	this.pageIndex = pageIndex ;
    	this.filePrex = filePrex ;
    	this.mWidth = mWidth;
    	this.mHeight = mHeight ;
    	this.vuPage =vuPage ;
    	this.transDetail = transDetail;
    }
    /**
     * Volatile so that stop from another thread is seen; it is checked before each block, so the
     * block in progress still finishes.
     */
    private volatile boolean needStop = false ;
    public void stop(){
    	this.needStop = true ;
    }
	@Override
	public void run() {
        try {
        	for(int i= 0;i<divideNum && !needStop ;i++){
        		try {
        			// Calling run rather than start executes the divider on the current thread, so
        			// blocks are written one after another from 0 up; a failing block is printed
        			// and the loop goes on to the next.
        			new Thread(new DividePdfRunAble_New(transDetail , i ,mWidth ,mHeight , filePrex+i+"_.jpeg" , divideNum ,vuPage)).run();
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
		} catch (Exception e) {
			e.printStackTrace();
		}
		

	}
	public int getPageIndex() {
		return pageIndex;
	}
	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}
	public String getPdfPath() {
		return pdfPath;
	}
	public void setPdfPath(String pdfPath) {
		this.pdfPath = pdfPath;
	}
	public String getFilePrex() {
		return filePrex;
	}
	public void setFilePrex(String filePrex) {
		this.filePrex = filePrex;
	}
	public int getmWidth() {
		return mWidth;
	}
	public void setmWidth(int mWidth) {
		this.mWidth = mWidth;
	}
	public int getmHeight() {
		return mHeight;
	}
	public void setmHeight(int mHeight) {
		this.mHeight = mHeight;
	}

}
