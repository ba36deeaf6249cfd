/*
 * Bound service that takes print requests over AIDL, applies for a print order by HTTP POST and,
 * once approved, hands the files to a sending task. printImages goes through createOrder, which
 * ends by running PrintImagesTask; printHongBao first renders HongBao bitmaps and goes through
 * createHongBaoOrder, which starts AsyncPdfTransTask_HongBao_Service on its own thread. Both build
 * the same request fields, with getFileListStr turning the paths into the printFiles JSON. Results
 * travel through static state: res for callers polling loadPrintRes, Other.printIp, Other.odUri
 * and the authCode, signMsg and printOrderNo fields of PrintCommandImage.
 */
package com.obletix.eprint.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.IBinder;
import android.os.RemoteException;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.entity.PrintApplyRes;
import com.obletix.eprint.entity.enums.BillingMethodEnum;
import com.obletix.eprint.entity.enums.PrintMethodEnum;
import com.obletix.eprint.entity.enums.PrintModelEnum;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.aidl.ImagePrintServiceAidl;
import com.obletix.eprint.service.util.BitmapUtil;
import com.obletix.eprint.sprint.asynctask.AsyncPdfTransTask_HongBao_Service;
import com.obletix.eprint.sprint.asynctask.PrintImagesTask;
import com.obletix.eprint.sprint.network.PrintCommandImage;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.kymjs.kjframe.utils.CrashHandler;

@SuppressLint("NewApi")
public class ImagePrintService extends Service{
	
	/**
	 * Static status shared by every binder call and read by loadPrintRes. Each print call resets
	 * it to "init", and a failed red-envelope bitmap build or a failed apply request changes it here.
	 */
	public static String res = "init";
	
	@Override
	public IBinder onBind(Intent arg0) {
		return binder;
	}
	
	/**
	 * Only a start command registers the crash handler; a client that only binds never reaches
	 * this.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		CrashHandler.create(getApplicationContext());
		return super.onStartCommand(intent, START_STICKY, startId);
	}
	
	/**
	 * Binder returned to every client from onBind. The order request runs asynchronously, so the
	 * print methods return before its outcome is known, and because res is shared, a failure from
	 * an earlier request's callback can still appear after a later call has reset it.
	 */
	private final ImagePrintServiceAidl.Stub binder = new ImagePrintServiceAidl.Stub() {
		@Override
		public void printImages(String imagePaths, String mPrinterIp,
				String printerPort, String userName, String token,
				String printCode, String priceStrategyCode)
				throws RemoteException {
			res = "init";
			createOrder("MFID_00", imagePaths, userName, token, printCode, priceStrategyCode);
			Other.printIp = mPrinterIp;
		}
		@Override
		public String loadPrintRes() throws RemoteException {
			return res;
		}
		@Override
		public void printHongBao(String name, String remarkType, String printerIp,
				String printerPort, String userName, String token,
				String printCode, String priceStrategyCode)
				throws RemoteException {
			res = "init";
			// The printer address and port are passed on to the response callback.
			createHongBaoOrder(name, remarkType, printerIp, printerPort, userName,token, printCode,priceStrategyCode);
			Other.printIp = printerIp;
		}
	};
	
	/**
	 * 自定义红包打印
	 * */
	@SuppressLint("NewApi")
	private void createHongBaoOrder(String name, String remarkType,
			String mPrinterIp, String mPrinterPort, String userName,
			String token, String printCode,
			String priceStrategyCode) {
		Bitmap fuBitmap = null;
		final String[] orderFilePaths;
		// Any exception while building the bitmaps, including one from resolving the hong_bao
		// directory path, sets the failure status and ends the order before any request is sent.
		try{
			orderFilePaths = BitmapUtil.buildHongBaoBitmaps(getApplicationContext(),
                    name,getApplicationContext().getExternalFilesDir("hong_bao").toString()+"/",
                    fuBitmap,remarkType);
		}catch(Exception e){
			res = "创建自定义红包失败";
			return;
		}
		
		// Request fields are the base parameters from Other.getReqParams plus the caller's token,
		// printer code and member code, billing method B and print method A; createOrder builds
		// the same fields but with print method B.
		Map<String, String> params = Other.getReqParams(getApplicationContext());
		params.put("token", token);
		params.put("printerCode", printCode);
		params.put("memberCode", userName);
		params.put("billingMethod", BillingMethodEnum.B.getNo());
		params.put("printMethod", PrintMethodEnum.A.getNo());
		params.put("printFiles", getFileListStr("HongBao", orderFilePaths,priceStrategyCode));
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// The parameters pass through Other.handleMap before posting, and the outcome arrives
		// later in one of the two callbacks.
		asyncHttpClient.post("https://api.vendor.example/atm-openapi/print/apply",
				Other.handleMap(params), new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ImagePrintService.res = "打印申请失败";
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						// This local res hides the static status field, which is named in full here.
						PrintApplyRes res = JSONObject.parseObject(content, PrintApplyRes.class);
						// On an unsuccessful response nothing else runs but the status update.
						if(res.isSuccess()){
							// The approval is kept in PrintCommandImage's static fields and also
							// passed directly to the task below; signMsg is always set to the same
							// fixed string.
							PrintCommandImage.authCode = res.getAuthCode();
							PrintCommandImage.signMsg = "000000000000000000";
							PrintCommandImage.printOrderNo = res.getPrintOrderNo();
							
							// Other.odUri is replaced rather than appended to, so it holds one
							// file Uri per generated path, in path order.
							Other.odUri = new ArrayList<Uri>();
							for(int i=0;i<orderFilePaths.length;i++){
								File file=new File(orderFilePaths[i]);
								Other.odUri.add(Uri.fromFile(file));
							}
							
							// Sending continues on a new thread, using the printer address and
							// port passed to createHongBaoOrder.
							Thread httpThread = new Thread(new AsyncPdfTransTask_HongBao_Service(2,
									PrintCommandImage.authCode,PrintCommandImage.printOrderNo,
									PrintCommandImage.signMsg,orderFilePaths, mPrinterIp,mPrinterPort,1));
							httpThread.start();
							
						}else{
							ImagePrintService.res = "打印申请失败";
							return;
						}
					}
				});
	}
	
	/**
	 * filePath is split on commas, so "a.jpg,b.jpg" becomes two paths and an empty string becomes
	 * one empty path. The array is final so the response callback can read it.
	 */
	private void createOrder(String fileName,String filePath,String userName,String token,
			String printCode,String priceStrategyCode){
		final String[] orderFilePaths = filePath.split(",");
		Map<String, String> params = Other.getReqParams(getApplicationContext());
		params.put("token", token);
		params.put("printerCode", printCode);
		params.put("memberCode", userName);
		params.put("billingMethod", BillingMethodEnum.B.getNo());
		params.put("printMethod", PrintMethodEnum.B.getNo());
		params.put("printFiles", getFileListStr(fileName, orderFilePaths,priceStrategyCode));
		
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.vendor.example/atm-openapi/print/apply",
				Other.handleMap(params), new AsyncHttpResponseHandler() {
					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						ImagePrintService.res = "打印申请失败";
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						PrintApplyRes res = JSONObject.parseObject(content, PrintApplyRes.class);
						if(res.isSuccess()){
							PrintCommandImage.authCode = res.getAuthCode();
							PrintCommandImage.signMsg = "000000000000000000";
							PrintCommandImage.printOrderNo = res.getPrintOrderNo();

							Other.odUri = new ArrayList<Uri>();
							for(int i=0;i<orderFilePaths.length;i++){
								File file=new File(orderFilePaths[i]);
								Other.odUri.add(Uri.fromFile(file));
							}
							
							// PrintImagesTask gets the rebuilt Uri list, the sprint external files
							// directory and the application context, and is started with
							// execute().
							PrintImagesTask imgTask = new PrintImagesTask(Other.odUri,
									getApplicationContext().getExternalFilesDir("sprint").toString(),
									getApplicationContext());
							imgTask.execute();
						}else{
							ImagePrintService.res = "打印申请失败";
							return;
						}
					}
				});
	}
	
	/**
	 * 生成打印文件列表的JSON字符串
	 * @param filePath 文件路径数组
	 */
	public String getFileListStr(String fileName,
			String[] filePath,String priceStrategyCode) {

		// One JSON object per path, in input order, each a local image from page 0 to 1 with one
		// copy and the given price strategy code. For {"/x/a.jpg", "/x/b.jpg"} the result is a
		// two-element array; an empty array gives "[]".
		JSONArray jsonArray = new JSONArray();
		for (String _filePath : filePath) {
			JSONObject json = new JSONObject();
			json.put("printFileMode", PrintModelEnum.LOCAL.getNo());
			json.put("printStartPage", "0");
			json.put("printFilePath", _filePath);
			json.put("printFileType", "IMG");
			
			json.put("priceStrategyCode", priceStrategyCode);
			json.put("printEndPage", "1");
			json.put("copyCount", "1");
			jsonArray.add(json);
		}
		return jsonArray.toJSONString();
	}
}
