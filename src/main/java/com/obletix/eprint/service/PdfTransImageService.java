/*
 * Bound service that converts pages of one open PDF into images in the background and sends them
 * to a printer on request. initTrans opens the document and converts every page, startTrans
 * converts a chosen page range, and startPrint runs a separate sending thread. All tasks share one
 * TransDetail, whose text form transDetail returns to callers; each new conversion or send task
 * replaces the previous one, which is told to stop first.
 */
package com.obletix.eprint.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.obletix.eprint.service.aidl.PdfTransImageServiceAidl;
import com.obletix.eprint.service.model.TransDetail;
import com.obletix.eprint.sprint.asynctask.AsyncPdfTransTask_Service;
import com.obletix.eprint.sprint.asynctask.TransAndSendPdfAsyncTask_Service;

import org.kymjs.kjframe.utils.CrashHandler;
import org.lanreren.pdfdroid.codec.PdfContext;
import org.lanreren.pdfdroid.codec.PdfDocument;

public class PdfTransImageService extends Service{
	
	//用于读取PDF文件数据
	private PdfContext pdf_conext = new PdfContext();
	//解析PDF文件
	private PdfDocument pdfDocument = null;
	/**
	 * Page count of the most recently opened document; 100 only until initTrans first opens a
	 * file.
	 */
	private int initPage = 100;
	/**
	 * initService is the conversion task from the latest call and lastService the one it replaced.
	 */
	private TransAndSendPdfAsyncTask_Service initService;
	private TransAndSendPdfAsyncTask_Service lastService;
	private AsyncPdfTransTask_Service asyncPdfTransTask_Service;
	//存PDF转图片保存文件夹
	private String filesDir;
	private String pdfPath;
	//保存缩放级别
	private float dpiScan;
	//保存旋转角度
	private int rotation;
	//存起始页码
	private int mStarPage = 0;
	/**
	 * End page of the current range: initTrans sets it to the page count, startTrans to the
	 * caller's value.
	 */
	private int mendPage;
	private int tcount;
	private String filsPex;
	private TransDetail transDetail = new TransDetail();;
	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CrashHandler.create(getApplicationContext());
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	private final PdfTransImageServiceAidl.Stub binder = new PdfTransImageServiceAidl.Stub() {
		
		// Uses the document and settings from the last initTrans with a new scale, rotation and
		// range. A previous task receives the new thread through stopTrans instead of it starting
		// here, and transStop is cleared only when there was none. Exceptions are printed and
		// otherwise dropped.
		@Override
		public void startTrans(float mdpiScan,int mrotation, int starPage, int endPage)
				throws RemoteException {
			try {
				transDetail.initParams();
				transDetail.setDpiScan(mdpiScan);
				transDetail.setRotation(mrotation);
				dpiScan = mdpiScan;
				rotation = mrotation;
				
				mStarPage = starPage;
				mendPage = endPage;
				lastService = initService;
				initService = new TransAndSendPdfAsyncTask_Service(transDetail, filesDir, 
						tcount, mStarPage, mendPage, pdfDocument, filsPex);
				
				if(lastService != null){
					lastService.stopTrans(new Thread(initService));
				}else{
					new Thread(initService).start();
					transDetail.setTransStop(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void initTrans(float mdpiScan, int mrotation, String externalFilesDir,int mcount,String path, String temFilsPex)
				throws RemoteException {
			// A null path or prefix ends the call before any state is touched.
			if(path == null || temFilsPex == null){
				return;
			}
			try {
				transDetail.setFilesDir(externalFilesDir);
				transDetail.setDpiScan(mdpiScan);
				transDetail.setRotation(mrotation);
				filesDir = externalFilesDir;
				tcount = mcount;
				dpiScan = mdpiScan;
				rotation = mrotation;
				// The file is reopened only when the path or prefix changes, ignoring case.
				// Otherwise the document, range and tasks stay as they are.
				if(!path.equalsIgnoreCase(pdfPath) || !temFilsPex.equalsIgnoreCase(filsPex)){
					pdfDocument = pdf_conext.openDocument(path);
					// For a 12-page file, initPage and mendPage become 12 and mStarPage 0, so the
					// new task covers the whole document.
					initPage = pdfDocument.getPageCount();
					pdfPath = path;
					filsPex = temFilsPex;
					//顺序转换
					mStarPage = 0;
					mendPage = initPage;
					
					lastService = initService;
					initService = new TransAndSendPdfAsyncTask_Service(transDetail, filesDir,
							tcount, mStarPage, initPage,pdfDocument, filsPex);
					if(lastService != null){
						lastService.stopTrans(new Thread(initService));
					}else{
						new Thread(initService).start();
						transDetail.setTransStop(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				// Failures from opening the document or starting the task reach callers as an
				// error message in transDetail rather than as an exception.
				transDetail.setErrorMsg("打印队列启动异常,请重新选择文件并尝试打印.");
			}
		}

		@Override
		public void stopTrans() throws RemoteException {
			if(initService != null){
				initService.stopTrans(null);
			}
		}

		@Override
		public void stopPrint() throws RemoteException {
			if(asyncPdfTransTask_Service != null){
				asyncPdfTransTask_Service.stopSend();
			}
		}

		@Override
		public String transDetail() throws RemoteException {
			// A replacement detail keeps later calls working and carries the error message to the
			// next poll, while this call returns an empty string.
			if(transDetail == null){
				transDetail = new TransDetail();
				transDetail.setErrorMsg("打印队列启动异常,请重新选择文件并尝试打印.");
				return "";
			}
			return transDetail.toString();
		}

		@Override
		public void startPrint(int mduplexMode, String authCode,
				String printFileId, String signMsg,  String printIp,
				String printPort, String printUris, int copyNum)
				throws RemoteException {
			
			if(transDetail == null){
				transDetail = new TransDetail();
				transDetail.setErrorMsg("打印队列启动异常,请重新选择文件并尝试打印.");
				return;
			}
			if(asyncPdfTransTask_Service != null){
				asyncPdfTransTask_Service.stopSend();
			}
			// printUris is split on commas, so "p1.jpg,p2.jpg" yields two files; duplex mode,
			// printer address and copyNum go to the task unchanged.
			asyncPdfTransTask_Service = new AsyncPdfTransTask_Service(
					mduplexMode, authCode, printFileId, signMsg, transDetail, printUris.split(","), printIp, printPort, copyNum);
			// Cleared before the send thread is started.
			transDetail.setSendStop(false);
			new Thread(asyncPdfTransTask_Service).start();
		}
	};
}
