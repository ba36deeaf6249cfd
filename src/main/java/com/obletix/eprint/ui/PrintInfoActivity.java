/*
 * Shows a print-in-progress screen that binds a local print service, starts converting and sending
 * the files passed in the intent, and then waits for the order to finish. A main-thread runnable
 * polls the service every four seconds and shows progress toasts while the screen is in front.
 * Once conversion and sending have both stopped, the runnable posts PRINT_ING to uiHandler. That
 * handler starts a timer that queries the order's status on the server every five seconds, up to
 * eight times. uiHandler then finishes this screen and opens PrintResultActivity with a success,
 * failure, error or timeout status.
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.AuthprintqueryRes;
import com.obletix.eprint.entity.OrderdetailRes;
import com.obletix.eprint.entity.aidl.PrintDetail;
import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.entity.enums.PrintFileTypeEnum;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.aidl.PrintServiceAidl;
import com.obletix.eprint.service.model.PrintInfoDetail;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.kymjs.kjframe.ui.BindView;

@SuppressLint("HandlerLeak")
public class PrintInfoActivity extends BaseActivity {

	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.back)
	ImageView back;
	/**
	 * Summary text handed to PrintResultActivity; it stays empty unless a batch query returns a
	 * final S or F status.
	 */
	private String printInfo = "";

	/**
	 * Set once the service connects; the polling runnable keeps waiting while it is null.
	 */
	public PrintServiceAidl pdfTransImageService;
	/**
	 * True only between onResume and onPause, so progress toasts appear only while this screen is
	 * in front.
	 */
	private boolean isResume = false;
	private List<PrintFile> printFileList;
	/**
	 * Formats speeds with two decimals, for example 1.5 becomes "1.50".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("0.00");

	private final Timer timer = new Timer();

	/**
	 * These codes serve both as uiHandler message codes and as printStatus values passed to
	 * PrintResultActivity.
	 */
	public static final int PRINT_ING = -1;

	public static final int PRINT_FAIL = 0;

	public static final int PRINT_SUCCESS = 1;
	public static final int PRINT_ERROR = 2;
	// 打印超时
	public static final int PRINT_TIMEOUT = 3;
	private static String logTag = "PrintLoadingActivity";

	@Override
	public int getLayoutResId() {
		return R.layout.activity_printloading;
	}

	private PrintInfoDetail printInfoDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both extras must be present, because later steps dereference printInfoDetail and read
		// the first element of printFileList.
		printInfoDetail = (PrintInfoDetail) getIntent().getSerializableExtra("printInfoDetail");
		printFileList = getIntent().getParcelableArrayListExtra("printFileList");
		initview();
		connection();
	}

	private void initview() {
		title.setText("正在打印");
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		showLoadingDialog();
		// The first poll runs after one second; if the service is not bound yet, the runnable
		// reschedules itself.
		mHandler.postDelayed(runnable, 1000);
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops pending timer ticks, polls and handler messages, so none of them starts another
		// screen after destruction.
		timer.cancel();
		mHandler.removeCallbacks(runnable);
		uiHandler.removeCallbacksAndMessages(null);
		if (transSC != null) {
			try {
				// unbindService throws if the connection is not registered, so a failure here is
				// only logged.
				unbindService(transSC);
			} catch (Exception e) {
				Log.e(logTag, "解除transSC绑定异常", e);
			}
		}
		isResume = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 禁用返回键
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 绑定AIDL服务
	 */
	private void connection() {
		// Restricting the intent to this app's package makes it resolve only to this app's print
		// service.
		Intent transIntent = new Intent("com.obletix.eprint.service.PrintService").setPackage(getPackageName());

		bindService(transIntent, transSC, BIND_AUTO_CREATE);
	}

	Handler mHandler = new Handler();
	/**
	 * Polls the service on the main thread. An errorMsg other than "ok", or any exception, ends in
	 * PRINT_ERROR. When transfer and send have both stopped, it posts PRINT_ING and stops polling.
	 * In every other case it schedules the next poll in four seconds.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {

				if (pdfTransImageService == null) {
					mHandler.postDelayed(this, 4 * 1000);
					return;
				}
				PrintDetail printDetail = pdfTransImageService.printDetail();
				if (printDetail != null) {
					if (!"ok".equals(printDetail.getErrorMsg())) {
						hideLoadingDialog();
						uiHandler.sendEmptyMessage(PRINT_ERROR);
					} else {
						if (printDetail.isTransStop() && printDetail.isSendStop()) {
							uiHandler.sendEmptyMessage(PRINT_ING);
						} else {

							if (isResume) {
								StringBuffer msg = new StringBuffer();
								// Service counters are zero-based, so file index 0 and page index
								// 2 show as file 1, page 3. The type of the first file alone picks
								// the PDF or image wording.
								if (PrintFileTypeEnum.PDF.getNo().equals(printFileList.get(0).getFileType())) {
									msg.append("正传送第").append(printDetail.getPrintFileNo() + 0 + 1).append("个文件第")
											.append(printDetail.getPrintParamNo() + 0 + 1).append("页内容至打印机\n");
									msg.append("转换速度:").append(decimalFormat.format(printDetail.getTransSpeed()))
											.append("m/s\n");
									msg.append("传送速度:").append(decimalFormat.format(printDetail.getPrintSpeed()))
											.append("m/s");
								} else {
									msg.append("正传送第").append(printDetail.getPrintCount() + 0 + 1).append("页图片至打印机\n");
									msg.append("传送速度:").append(decimalFormat.format(printDetail.getPrintSpeed()))
											.append("m/s");
								}

								Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
							}
							mHandler.postDelayed(this, 4 * 1000);

						}
					}
				} else {

					mHandler.postDelayed(this, 4 * 1000);
				}

			} catch (Exception e) {
				e.printStackTrace();
				hideLoadingDialog();
				uiHandler.sendEmptyMessage(PRINT_ERROR);
			}
		}
	};

	/**
	 * Runs on the main thread and turns status codes into the next step; each result case finishes
	 * this screen before starting PrintResultActivity.
	 */
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case PRINT_ING:
				// PRINT_ING can arrive again from failed queries; the flag lets only the first one
				// start the timer.
				if (queryScheduled) {
					break;
				}
				queryScheduled = true;
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						// Ticks run on the timer's background thread. With time set to 8, ticks
						// see 7 down to 0 and query eight times. The ninth tick, about 45 seconds
						// after scheduling, sees -1 and reports a timeout.
						time--;
						if (time >= 0) {
							// 查询打印状态
							queryOrder();

						} else {
							hideLoadingDialog();
							timer.cancel();

							// 启动打印结果界面
							Intent intent = new Intent(PrintInfoActivity.this, PrintResultActivity.class);
							intent.putExtra("isBandPrint", printInfoDetail.isBandPrint());
							intent.putExtra("orderNo", printInfoDetail.getOrderNo());
							intent.putExtra("printStatus", PRINT_TIMEOUT);
							intent.putExtra("printInfo", printInfo);
							finish();
							startActivity(intent);
						}
					}
				};
				time = 8;
				timer.schedule(task, 5000, 5000);
				break;
			case PRINT_ERROR:

				Intent fail = new Intent(context, PrintResultActivity.class);
				fail.putExtra("isBandPrint", printInfoDetail.isBandPrint());
				fail.putExtra("orderNo", printInfoDetail.getOrderNo());
				fail.putExtra("printStatus", "98");
				finish();
				startActivity(fail);
				break;
			case PRINT_SUCCESS:
				timer.cancel();
				hideLoadingDialog();
				// 启动成功或者失败界面
				Intent suc = new Intent(PrintInfoActivity.this, PrintResultActivity.class);
				suc.putExtra("isBandPrint", printInfoDetail.isBandPrint());
				suc.putExtra("orderNo", printInfoDetail.getOrderNo());
				suc.putExtra("printStatus", PRINT_SUCCESS);
				suc.putExtra("printInfo", printInfo);
				finish();
				startActivity(suc);
				break;

			case PRINT_FAIL:
				hideLoadingDialog();
				timer.cancel();

				// 打印详情界面
				Intent fai = new Intent(PrintInfoActivity.this, PrintResultActivity.class);
				fai.putExtra("isBandPrint", printInfoDetail.isBandPrint());
				fai.putExtra("orderNo", printInfoDetail.getOrderNo());
				fai.putExtra("printStatus", PRINT_FAIL);
				fai.putExtra("printInfo", printInfo);
				finish();
				startActivity(fai);
				break;

			default:
				break;
			}
		}

	};

	/**
	 * Remaining query ticks, counted down by the timer task.
	 */
	private int time;
	private boolean queryScheduled = false;

	/*
	 * 绑定打印转换服务
	 */
	private ServiceConnection transSC = new ServiceConnection() {

		@Override
		public void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {

				// The two calls run in order: conversion of the file list starts first, then
				// printing with values taken from printInfoDetail.
				pdfTransImageService = PrintServiceAidl.Stub.asInterface(service);

				pdfTransImageService.startTrans(printFileList);
				pdfTransImageService.startOldPrint(printInfoDetail.getMduplexMode(), printInfoDetail.getIp(),
						printInfoDetail.getAuthCode(), printInfoDetail.getOrderNo(), "000000000000000000");

			} catch (Exception e) {
				// If starting fails, the service reference is already set, so polling still runs
				// against it.
				Toast.makeText(getApplicationContext(), "启动打印服务失败！", Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * 查询打印订单
	 */
	private void queryOrder() {
		// Batch orders use the batch query; all others use the single order-detail query.
		if (printInfoDetail.isBandPrint()) {
			printQuerybatch(printInfoDetail.getOrderNo());
		} else {
			queryPrintOrderDetail(printInfoDetail.getOrderNo());
		}
	}

	/**
	 * 查询打印订单
	 */
	private void queryPrintOrderDetail(String orderNo) {
		RequestParams params = new RequestParams();

		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		// Credentials come from the base activity's preferences and default to empty strings when
		// absent.
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		params.put("type", "1");
		params.put("orderNo", orderNo);

		Log.i("eprint", "https://api.service.example/api/orderDetail.htm" + "?userCode=" + userCode + "&terminalCode"
				+ terminalCode);

		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://api.service.example/api/orderDetail.htm", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				// A network failure sends no message, so the countdown keeps running and may end
				// in a timeout.
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String userInfo) {
				super.onSuccess(userInfo);

				Log.i(logTag, "返回结果：" + userInfo);
				OrderdetailRes qrderdetailRes = JSONObject.parseObject(userInfo, OrderdetailRes.class);

				// Result "1" means the query succeeded. Print status "3" reports success and "4"
				// reports failure. Any other status sends nothing, and the next timer tick queries
				// again.
				if ("1".equals(qrderdetailRes.getResult())) {
					if ("3".equals(qrderdetailRes.getPrintStatus())) {
						uiHandler.sendEmptyMessage(PRINT_SUCCESS);
					} else if ("4".equals(qrderdetailRes.getPrintStatus())) {
						uiHandler.sendEmptyMessage(PRINT_FAIL);
					}

				} else {
					Toast.makeText(getApplicationContext(), qrderdetailRes.getErrorMsg(), Toast.LENGTH_SHORT).show();
					// The timer is already running, so uiHandler ignores this PRINT_ING and the
					// next tick retries.
					uiHandler.sendEmptyMessage(PRINT_ING);
				}

			}

		});

	}

	/**
	 * 批量订单查询
	 */
	private void printQuerybatch(String orderNo) {

		// Starts from the common request parameters and adds the token, member code and batch
		// order number.
		Map<String, String> params = Other.getReqParams(context);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("token", token);
		params.put("memberCode", userCode);

		params.put("authPrintOrderNo", orderNo);

		Log.i("eprint", "https://api.service.example/api/authprint/query.htm" + "?参数" + JSONObject.toJSONString(orderNo));
		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://api.service.example/atm-openapi/authprint/query", Other.handleMap(params),
				new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				super.onFailure(t, strMsg);
				Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(String userInfo) {
				super.onSuccess(userInfo);

				Log.i(logTag, "返回结果：" + userInfo);
				AuthprintqueryRes printquerybatchRes = JSONObject.parseObject(userInfo, AuthprintqueryRes.class);

				if (printquerybatchRes.isSuccess()) {
					// Only the final statuses "S" and "F" end the wait, and each stores a summary
					// of total versus printed copies for the result screen. Any other status
					// leaves the timer running.
					if ("S".equals(printquerybatchRes.getStatus())) {
						StringBuffer sb = new StringBuffer();
						sb.append("总打印数: " + printquerybatchRes.getPrintTotalCount() + "  (份)  ");
						sb.append("成功打印数: " + printquerybatchRes.getPrintedTotalCount() + "  (份)  ");
						printInfo = sb.toString();
						uiHandler.sendEmptyMessage(PRINT_SUCCESS);
					} else if ("F".equals(printquerybatchRes.getStatus())) {
						StringBuffer sb = new StringBuffer();
						sb.append("总打印数: " + printquerybatchRes.getPrintTotalCount() + "  (份)  ");
						sb.append("成功打印数: " + printquerybatchRes.getPrintedTotalCount() + "  (份)  ");
						printInfo = sb.toString();
						uiHandler.sendEmptyMessage(PRINT_FAIL);
					}

				} else {
					Toast.makeText(getApplicationContext(), printquerybatchRes.getErrorMsg(), Toast.LENGTH_SHORT).show();
					// As in the single query, uiHandler ignores this message once the timer runs,
					// so the next tick retries.
					uiHandler.sendEmptyMessage(PRINT_ING);
				}

			}

		});

	}

}
