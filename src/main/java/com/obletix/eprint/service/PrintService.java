/*
 * Bound service that converts a list of print files in the background and then sends the result to
 * a printer, with both tasks sharing one PrintDetail. startTrans replaces the conversion task,
 * startOldPrint replaces the sending task, and printDetail hands the shared object to callers.
 */
package com.obletix.eprint.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;

import com.obletix.eprint.entity.aidl.PrintDetail;
import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.service.aidl.PrintServiceAidl;
import com.obletix.eprint.sprint.asynctask.Print_SendInfoAsyncTask;
import com.obletix.eprint.sprint.asynctask.Print_TransPdfAsyncTask;

import java.util.List;

import org.kymjs.kjframe.utils.CrashHandler;

public class PrintService extends Service{
	
	private Print_TransPdfAsyncTask initService;
	private Print_TransPdfAsyncTask lastService;
	private Print_SendInfoAsyncTask asyncPdfTransTask_Service;
	/**
	 * Shared by every task and returned from printDetail; a replacement is created whenever it is
	 * found null.
	 */
	private PrintDetail printDetail = new PrintDetail();
	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CrashHandler.create(getApplicationContext());
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	private final PrintServiceAidl.Stub binder = new PrintServiceAidl.Stub() {
		
		@Override
		public void startTrans(List<PrintFile> printFileList)
				throws RemoteException {
			try {
				printDetail.setPrintFileList(printFileList);
				printDetail.initParams();
				
				initService = new Print_TransPdfAsyncTask(printDetail,getApplicationContext());
				// A running task is told to stop and receives the new thread. Otherwise transStop is
				// cleared and the thread starts here.
				if(lastService != null){
					lastService.stopTrans(new Thread(initService));
				}else{
					printDetail.setTransStop(false);
					new Thread(initService).start();
				}
				// Set only after the hand-off, so the first call starts its thread above and each
				// later call passes its thread to the previous task's stopTrans.
				lastService = initService;
			} catch (Exception e) {
				e.printStackTrace();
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
		public void startOldPrint(int mduplexMode, String printerIp,
				String authCode, String orderNo, String signMsg)
				throws RemoteException {
			// Without a PrintDetail, a new one holding an error message is stored and no send
			// starts.
			if(printDetail == null){
				printDetail = new PrintDetail();
				printDetail.setErrorMsg("打印队列启动异常,请重新选择文件并尝试打印.");
				return;
			}
			// Reuses this binder's stopPrint so any running send task is told to stop before it is
			// replaced.
			stopPrint();
			
			asyncPdfTransTask_Service = new Print_SendInfoAsyncTask(
					getApplicationContext(),printDetail,mduplexMode,printerIp,authCode,orderNo,signMsg);
			printDetail.setSendStop(false);
			new Thread(asyncPdfTransTask_Service).start();
		}

		@Override
		public PrintDetail printDetail() throws RemoteException {
			if(printDetail == null){
				printDetail = new PrintDetail();
				printDetail.setErrorMsg("打印队列启动异常,请重新选择文件并尝试打印.");
			}
			return printDetail;
		}

		@Override
		public void startPrint(int mduplexMode, String printerIp,
				String authCode, String orderNo, String signMsg,
				String appIp, String appPort, String notifyUrl,
				String checkAuthCodeUrl, String printCount, String copyCount) {
			
		}
	};
}
