package com.obletix.eprint.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.EprintAppliction;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.PrintImage;
import com.obletix.eprint.entity.PrintPDF;
import com.obletix.eprint.entity.QuerymemberRes;
import com.obletix.eprint.entity.enums.PrintModelEnum;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.scanning.StringUtils;
import com.obletix.eprint.service.PrintService;
import com.obletix.eprint.sprint.asynctask.DownloadFielTask;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class LoadingActivity extends BaseActivity {
	private ImageView iv;

	private Handler mHandler;

	private LocationClient mLocationClient;
	public static String TGA = "LoadingActivity";
	public static long waitTime = 3500;
	/**
	 * Gates URI handling in onResume; it is cleared when the URI is first handled and also when
	 * queryMember gets a response.
	 */
	private boolean isFirst = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The layout's root is cast to ImageView, so activity_loading must have an ImageView as
		// its root.
		iv = (ImageView) getLayoutInflater().inflate(R.layout.activity_loading, null);
		setContentView(iv); // 设置当前activity装在的layout
		iv.setBackgroundResource(R.drawable.loading_new);
		boolean isFirst = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("guide", true);
		// Creates Other.cache, including parent directories, when it is missing.
		if (!Other.cache.exists()) {
			Other.cache.mkdirs();
		}
		initGPS();
		Intent intent = new Intent(this, PrintService.class);
		startService(intent);
		queryMember();
	}

	/**
	 * 初始化GPS信息
	 */
	public void initGPS() {
		// Reuses the application's shared LocationClient and starts location only when it is not
		// already running.
		mLocationClient = ((EprintAppliction) getApplication()).mLocationClient;
		if (!mLocationClient.isStarted()) {
			((EprintAppliction) getApplication()).startLocation();// 开始定位
		}
	}

	/**
	 * Returns true as soon as any reported network is CONNECTED; returns false when there is no
	 * ConnectivityManager, the info array is null or empty, or nothing is connected.
	 */
	public boolean isNetworkAvailable(Activity activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivityManager.getAllNetworkInfo();
			if (info != null && info.length > 0) {
				for (int i = 0; i < info.length; i++) {
					System.out.println(i + "===状态===" + info[i].getState());
					System.out.println(i + "===类型===" + info[i].getTypeName());
					// 判断当前网络状态是否为连接状态
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	private void queryMember(){

		com.welvotec.util.http.RequestParams params = new com.welvotec.util.http.RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		// Token and userCode default to empty strings when they are not stored, and the request is
		// still sent.
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		Log.i(tagName,
				"https://api.service.example/api/queryMember.htm?userCode=" + userCode
						+ "&terminalCode" + terminalCode);
		final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient
				.post("https://api.service.example/api/queryMember.htm",
						params, new AsyncHttpResponseHandler() {

							@Override
							public void onFailure(Throwable error, String content) {
								super.onFailure(error, content);
								Toast.makeText(context,
										"连接服务器失败，请稍后再试!", Toast.LENGTH_SHORT)
										.show();
							}

							@Override
							public void onSuccess(String content) {
								super.onSuccess(content);
								Log.i(tagName, "返回结果：" + content);
								QuerymemberRes memberresp = JSONObject.parseObject(content,
										QuerymemberRes.class);
								Intent intent = new Intent();
								hideLoadingDialog();
								// A result of "1" counts as success; any other result passes the
								// errorCode to Other.ischeckLogin. Both branches clear isFirst.
								if ("1".equals(memberresp.getResult())) {
									isFirst = false;
								} else {
									Other.ischeckLogin(context, memberresp.getErrorCode());
									isFirst = false;
								}
							}
						});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iv.setBackgroundResource(R.drawable.transparent);
		isFirst = true;
	}

	@Override
	public int getLayoutResId() {
		return R.layout.activity_loading;
	}

	@Override
	protected void onResume() {
		super.onResume();
		Intent intent = getIntent();
		Uri uri = intent.getData();
		// Only the first resume that has data is routed by URI; a resume without data, or any
		// later one, goes straight to toMainActivity.
		if (uri != null && isFirst) {
			String data = uri.toString();
			isFirst = false;
			String path = null;
			if ("file".equals(uri.getScheme())) {
				path = uri.getEncodedPath();
				if (path != null) {
					// The encoded path is decoded, so "/a%20b.pdf" becomes "/a b.pdf".
					path = Uri.decode(path);
					ContentResolver cr = context.getContentResolver();
					StringBuffer buff = new StringBuffer();
					buff.append("(") //
							.append(MediaStore.Images.ImageColumns.DATA) //
							.append("=") //
							.append("?") //
							.append(")");
					// Looks for a MediaStore image row whose DATA equals the path. If rows match,
					// path takes the DATA of the last one and index its _ID.
					Cursor cur = cr.query(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							new String[]{MediaStore.Images.ImageColumns._ID,
									MediaStore.Images.ImageColumns.DATA},
							buff.toString(), new String[]{path}, null);
					// index stays 0 when no row matches, so the content URI is built only for a
					// found image.
					int index = 0;
					for ( cur.moveToFirst(); !cur.isAfterLast(); cur.moveToNext() ) {
						index = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
						index = cur.getInt(index);
						int dataIdx = cur.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
						path = cur.getString(dataIdx);
					}
					cur.close();
					if (index != 0) {
						Uri u = Uri.parse("content://media/external/images/media/" + index);
					}
				}
				if (path != null) {
					// The extension test uses a lowercased copy while File keeps the original
					// case: "/sd/Doc.PDF" takes the PDF branch and the name stays "Doc.PDF".
					String _path = path.toLowerCase();
					File file = new File(path);
					if (_path.endsWith(".pdf")) {
						Intent intentPdf = new Intent();
						// Other.printPDF is a static hand-off read by PrintUpSdCardActivity;
						// isReturnIndex is passed as true.
						Other.printPDF = new PrintPDF();
						Other.printPDF.setPrintModelEnum(PrintModelEnum.LOCAL);
						Other.printPDF.setName(file.getName());
						Other.printPDF.setUrl(path);
						intentPdf.putExtra("isReturnIndex", true);
						intentPdf.setClass(context, PrintUpSdCardActivity.class);
						context.startActivity(intentPdf);
						finish();
					} else if (_path.endsWith(".jpg") || _path.endsWith(".png") || _path.endsWith(".jpeg") || _path.endsWith(".bmp")) {
						Intent intentImg = new Intent();
						// The list is cleared first so only this one image is handed to
						// PrintUpActivity.
						Other.printImageList.clear();
						PrintImage printImage = new PrintImage();
						printImage.setPrintModelEnum(PrintModelEnum.LOCAL);
						printImage.setName(file.getName());
						printImage.setUrl(path);
						Other.printImageList.add(printImage);
						intentImg.putExtra("isReturnIndex", true);
						intentImg.setClass(context, PrintUpActivity.class);
						context.startActivity(intentImg);
						finish();
					} else {
						toMainActivity();
					}
				} else {
					toMainActivity();
				}
			} else if ("content".equals(uri.getScheme()) || "xiaomakuaiyin".equals(uri.getScheme())) {
				// The lowercased copy is used only for the prefix test; the order string is cut
				// from the original data, so parameter values keep their case.
				path = data.toLowerCase();
				if (path.startsWith("xiaomakuaiyin://schemaprint/")) {
					String orderStr = data.substring(
							"xiaomakuaiyin://schemaprint/".length(),
							data.length());
					String[] values = orderStr.split("/print_order\\?");
					if (values != null && values.length == 2) {
						String[] params = values[1].split("&");
						Map<String, String> parmasMap = new HashMap<String, String>();
						parmasMap.put("merchantCode",values[0]);
						for (int i = 0; i < params.length; i++) {
							// Pairs that do not split into exactly two parts, such as "flag" or
							// "a=b=c", are dropped. Values are URL-decoded as UTF-8, so "a%20b"
							// becomes "a b".
							String[] paramInfo = params[i].split("=");
							if (paramInfo != null && paramInfo.length == 2) {
								try {
									parmasMap.put(paramInfo[0], URLDecoder.decode(paramInfo[1],"UTF-8"));
								} catch (UnsupportedEncodingException e) {
									com.external.activeandroid.util.Log.e("参数转换异常", e);
								}
							}
						}
						checkMerchantOrder(parmasMap);
					} else {
						// Reached when "/print_order?" is missing or appears more than once.
						Toast.makeText(context, "参数格式不正确", Toast.LENGTH_SHORT).show();
						toMainActivity();
					}
				} else {
					// For other content URIs the DATA column is read. If the cursor is null or
					// empty, path still holds the lowercased URI text, and the extension test runs
					// on that text.
					String[] proj = {MediaStore.Images.Media.DATA};
					Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
					if (cursor != null && cursor.moveToFirst()) {
						int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
						// A missing DATA column gives -1, which sets path to null and leads to
						// MainActivity.
						path = columnIndex >= 0 ? cursor.getString(columnIndex) : null;
					}
					if (cursor != null) cursor.close();
					if (path != null) {
						File file = new File(path);
						String _path = path.toLowerCase();
						if (_path.endsWith(".pdf")) {
							Intent intentPdf = new Intent();
							Other.printPDF = new PrintPDF();
							Other.printPDF.setPrintModelEnum(PrintModelEnum.LOCAL);
							Other.printPDF.setName(file.getName());
							Other.printPDF.setUrl(path);
							// Unlike the file branch, no isReturnIndex extra is set here.
							intentPdf.setClass(context, PrintUpSdCardActivity.class);
							context.startActivity(intentPdf);
						} else if (_path.endsWith(".jpg") || _path.endsWith(".png") || _path.endsWith(".jpeg") || _path.endsWith(".bmp")) {
							Intent intentImg = new Intent();
							Other.printImageList.clear();
							PrintImage printImage = new PrintImage();
							printImage.setPrintModelEnum(PrintModelEnum.LOCAL);
							printImage.setName(file.getName());
							printImage.setUrl(path);
							Other.printImageList.add(printImage);
							intentImg.setClass(context, PrintUpActivity.class);
							context.startActivity(intentImg);
							finish();
						} else {
							toMainActivity();
						}
					} else {
						toMainActivity();
					}
				}
			} else {
				Toast.makeText(context, "参数格式不正确", Toast.LENGTH_SHORT).show();
				toMainActivity();
			}
		} else {
			toMainActivity();
		}
	}

	/**
	 * Receives download progress codes: 0 shows the dialog, 2 opens PrintUpSchemaActivity with the
	 * file at localPath, 3 shows a busy toast, and any other code is ignored.
	 */
	Handler downLoadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
					case 0: {
						showLoadingDialog();
						break;
					}
					case 2: {
						hideLoadingDialog();
						Intent intent = new Intent();
						// localPath is set in checkMerchantOrder before the download starts, so
						// this reads the file that was just requested.
						File file = new File(localPath);
						Other.printPDF = new PrintPDF();
						Other.printPDF
								.setPrintModelEnum(PrintModelEnum.LOCAL);
						Other.printPDF.setName(file.getName());
						Other.printPDF.setUrl(localPath);
						intent.setClass(context, PrintUpSchemaActivity.class);
						context.startActivity(intent);
						break;
					}
					case 3: {
						hideLoadingDialog();
						Toast.makeText(context, "文件服务器繁忙，请稍后再试",
								Toast.LENGTH_SHORT).show();
						break;
					}
					default:
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Stays empty until an order is approved and a download path is chosen.
	 */
	private String localPath = "";

	private void checkMerchantOrder(Map<String,String> parmasMap) {
		// userNo, orderNo and token are required; merchantCode is not checked here.
		if(StringUtils.isNull(parmasMap.get("userNo"))||StringUtils.isNull(parmasMap.get("orderNo"))||StringUtils.isNull(parmasMap.get("token"))){
			Toast.makeText(context, "关键参数缺失", Toast.LENGTH_SHORT).show();
			toMainActivity();
			return;
		}

		com.welvotec.util.http.RequestParams params = new com.welvotec.util.http.RequestParams();
		params.put("merchantCode", parmasMap.get("merchantCode"));
		params.put("userNo", parmasMap.get("userNo"));
		params.put("orderNo", parmasMap.get("orderNo"));
		params.put("userName", "1234567890");
		params.put("token", parmasMap.get("token"));

		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post(
				"https://203.0.113.10:8880/atm-openapi/print/thirdPartyAppPrint", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						Toast.makeText(context, "连接服务器失败，请稍后再试!", Toast.LENGTH_SHORT).show();
						toMainActivity();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(tagName, "返回结果：" + content);
						com.alibaba.fastjson.JSONObject obj = com.alibaba.fastjson.JSONObject.parseObject(content);
						// getBooleanValue yields false when "success" is absent, so a missing
						// field is treated as a refused order.
						Boolean result = obj.getBooleanValue("success");
						if(result){
							String requestURL = obj.getString("fileUrl");
							// Earlier files are removed through Other.delWpfile, and the whole
							// response is stored in PrintUpSchemaActivity.orderInfo for that
							// screen to read.
							Other.delWpfile(LoadingActivity.this.context);
							PrintUpSchemaActivity.orderInfo = obj;
							// The file name is the current time in milliseconds plus ".pdf", so
							// each download gets a new path.
							localPath = Other.getWpFilePath(LoadingActivity.this.context) + System.currentTimeMillis() + ".pdf";
							DownloadFielTask downloadFielTask = new DownloadFielTask(localPath, context, requestURL, downLoadHandler);
							downloadFielTask.startDownload();
						}else{
							Toast.makeText(context, "打印授权失败", Toast.LENGTH_SHORT).show();
							toMainActivity();
						}
					}
				});
	}

	public void toMainActivity() {
		// MainActivity opens 2000 ms later and this screen finishes; each call schedules its own
		// launch.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Intent intent = new Intent();
				intent.setClass(context, MainActivity.class);
				context.startActivity(intent);
				finish();
			}
		}, 2000L);
	}
}
