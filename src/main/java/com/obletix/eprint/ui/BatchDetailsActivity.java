/*
 * Loads one batch print order by its number, shows its state, and lets the user resume printing
 * it. onResume reads the order number and calls printQuerybatch; its response fills resp,
 * printerCode and printerName, and a message to uiHandler makes render fill the views. The print
 * button runs ToContinuePrint. That finds the order's printer, first querying printers or waiting
 * for a GPS broadcast if needed, switches Wi-Fi if needed, checks the printer, then calls
 * authprintContinue. On success uiHandler runs toPrint, which builds the print files and hands
 * them to PrintInfoActivity. Static flags keep each of these steps from being started again while
 * it is already running.
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.Batch_order_child_Adapter;
import com.obletix.eprint.entity.AuthprintcontinueRes;
import com.obletix.eprint.entity.AuthprintqueryRes;
import com.obletix.eprint.entity.ChildOrderList;
import com.obletix.eprint.entity.ContinuePrintOrder;
import com.obletix.eprint.entity.OrderItem;
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.entity.common.PrintInfo;
import com.obletix.eprint.entity.enums.BatchOrderStatusEnum;
import com.obletix.eprint.entity.enums.DuplexModeEnum;
import com.obletix.eprint.entity.enums.PrintFileTypeEnum;
import com.obletix.eprint.other.MyListView;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.model.PrintInfoDetail;
import com.obletix.eprint.sprint.common.CommonMeta;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.util.PrintConfig;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.kymjs.kjframe.ui.BindView;

@SuppressLint({ "NewApi", "SimpleDateFormat", "HandlerLeak" })
public class BatchDetailsActivity extends BaseActivity implements
		View.OnClickListener {
	// Static, so the expanded state of each list is shared by all instances of this activity and
	// outlives a recreated activity; onClick flips them.
	static boolean isSucShow = false;
	static boolean isFailShow = false;
	// The printer whose code matches printerCode in mPrinterMap. Once found it is kept, so later
	// ToContinuePrint calls skip the search.
	PrinterListOld printerList = null;

	@BindView(id = R.id.suc_title)
	RelativeLayout suc_title;
	@BindView(id = R.id.fail_title)
	RelativeLayout fail_title;
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.suc_show)
	ImageView suc_show;
	@BindView(id = R.id.fail_show)
	ImageView fail_show;
	@BindView(id = R.id.orderStatus)
	TextView orderStatus;
	@BindView(id = R.id.authPrintOrderNo)
	TextView authPrintOrderNo;
	@BindView(id = R.id.printDate)
	TextView printDate;
	@BindView(id = R.id.printFileType)
	TextView printFileType;
	@BindView(id = R.id.fileCount)
	TextView fileCount;
	@BindView(id = R.id.copyCount)
	TextView copyCount;
	@BindView(id = R.id.printTotalPage)
	TextView printTotalPage;
	@BindView(id = R.id.printedTotalPage)
	TextView printedTotalPage;
	@BindView(id = R.id.printTotalAmount)
	TextView printTotalAmount;
	@BindView(id = R.id.printedTotalAmount)
	TextView printedTotalAmount;
	@BindView(id = R.id.print_btn)
	Button print_btn;
	@BindView(id = R.id.suc_count)
	TextView suc_count;
	@BindView(id = R.id.fail_count)
	TextView fail_count;
	@BindView(id = R.id.suc_list)
	MyListView suc_list;
	@BindView(id = R.id.fail_list)
	MyListView fail_list;

	// resp is set by printQuerybatch and must exist before render or authprintContinue run.
	// authprintcontinueRes is set by authprintContinue and supplies the auth code that toPrint
	// needs.
	AuthprintqueryRes resp = null;
	AuthprintcontinueRes authprintcontinueRes = null;
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	private String orderNo;
	// Filled by authprintContinue with the child orders whose continue request succeeded, taken by
	// position from resp's order list. toPrint reads only this list.
	private List<ChildOrderList> suc_orderLsit = new ArrayList<ChildOrderList>();
	private List<ChildOrderList> fail_orderLsit = new ArrayList<ChildOrderList>();
	// Both come from the first child order of the query response. A null printerCode keeps the
	// print button hidden and makes the printer search in ToContinuePrint find nothing.
	private String printerCode;
	private String printerName;

	@SuppressLint("SimpleDateFormat")
	Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				render();
				break;
			case 1:
				toPrint();
				break;
			}
		}
	};

	// Receives results from SprintUtil.queryPrinter. Code 0 (server failure) and code 1 both clear
	// isQueryPrinter and call btnCanClick(true), so printing is false again. Code 1 then reruns
	// ToContinuePrint, which checks mPrinterMap anew. Code 10 only shows a toast.
	Handler queryPrinterHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			Log.i("_____main_____", msg.what + "");
			switch (msg.what) {
			case 10:
				Toast.makeText(context, "打印机检测完毕", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				hideLoadingDialog();
				isQueryPrinter = false;
				btnCanClick(true);
				Toast.makeText(context, "连接服务器失败，正在尝试重新连接!", Toast.LENGTH_SHORT).show();
				try {
					// Pauses the thread running this handler for one second; an interrupt only
					// prints the stack trace.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			case 1:
				hideLoadingDialog();
				isQueryPrinter = false;
				btnCanClick(true);
				ToContinuePrint();
				break;

			}
		};
	};
	
	// Receives codes from switchWIFISSID. Code 200 re-enables the flow and reruns ToContinuePrint.
	// Code 42 retries after a delay. Code 45 retries at once. Codes 41 and 43 end the attempt, and
	// only 43 also calls btnCanClick(true).
	Handler switchWifiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
				switch (msg.what) {
				case 200:
					hideLoadingDialog();
					isChangeWifi = false;
					btnCanClick(true);
					ToContinuePrint();
					break;
				case 41:
					hideLoadingDialog();
					isChangeWifi = false;
					Toast.makeText(context, "已切换" + "[" + CommonMeta.SSID_A_NAME + "]",
							Toast.LENGTH_LONG).show();
					break;
				case 42:
					// The one-second wait runs on a new thread rather than the handler's thread.
					// The retry passes this same handler, so its result comes back here.
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getSprintUtil(context).switchWIFISSID(switchWifiHandler);
						}
					}).start();
					break;
				case 43:
					hideLoadingDialog();
					isChangeWifi = false;
					btnCanClick(true);
					Toast.makeText(context, "切换wifi异常,请确认" + "[" + CommonMeta.SSID_A_NAME + "]存在",
							Toast.LENGTH_LONG).show();
					break;
				case 45:
					hideLoadingDialog();
					isChangeWifi = false;
					Toast.makeText(context, "切换wifi异常", Toast.LENGTH_LONG).show();
					getSprintUtil(context).switchWIFISSID(switchWifiHandler);
					break;
				}
		}
	};
	@Override
	public int getLayoutResId() {
		return R.layout.activity_batchorder_detail;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The thread policy logs disk and network access on the main thread. The VM policy logs
		// leaked SQLite or closeable objects and, through penaltyDeath, ends the process on such a
		// leak.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
				.detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// The receiver is registered only when queryPrinter had no location, and it
			// unregisters itself after the GPS broadcast. unregisterReceiver throws if it is not
			// registered, so the exception is swallowed.
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {

		}
	}

	// Called from onResume, so the listeners are reattached and the order is queried again each
	// time the activity comes back to the front.
	private void initview() {
		title.setText("订单详情");
		back.setOnClickListener(this);
		suc_title.setOnClickListener(this);
		fail_title.setOnClickListener(this);
		print_btn.setOnClickListener(this);
		printQuerybatch();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.suc_title:
			// A true flag means the list is currently shown, so it is hidden and the arrow
			// drawable changes; the flag flips afterwards.
			if (isSucShow) {
				suc_show.setBackgroundResource(R.drawable.j_bottom);
				suc_list.setVisibility(View.GONE);
			} else {
				suc_show.setBackgroundResource(R.drawable.b_bottom);
				suc_list.setVisibility(View.VISIBLE);
			}
			isSucShow = !isSucShow;
			break;
		case R.id.suc_show:
			if (isSucShow) {
				suc_show.setBackgroundResource(R.drawable.j_bottom);
				suc_list.setVisibility(View.GONE);
			} else {
				suc_show.setBackgroundResource(R.drawable.b_bottom);
				suc_list.setVisibility(View.VISIBLE);
			}
			isSucShow = !isSucShow;
			break;
		case R.id.fail_title:
			if (isFailShow) {
				fail_show.setBackgroundResource(R.drawable.j_bottom);
				fail_list.setVisibility(View.GONE);
			} else {
				fail_show.setBackgroundResource(R.drawable.b_bottom);
				fail_list.setVisibility(View.VISIBLE);
			}
			isFailShow = !isFailShow;
			break;
		case R.id.fail_show:
			if (isFailShow) {
				fail_show.setBackgroundResource(R.drawable.j_bottom);
				fail_list.setVisibility(View.GONE);
			} else {
				fail_show.setBackgroundResource(R.drawable.b_bottom);
				fail_list.setVisibility(View.VISIBLE);
			}
			isFailShow = !isFailShow;
			break;
		case R.id.print_btn:
			// Starts the resume flow. The printing flag in ToContinuePrint ignores taps while a
			// run is in progress.
			ToContinuePrint();
			break;
		case R.id.back:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume from the intent that launched this activity; printQuerybatch sends
		// it as authPrintOrderNo.
		orderNo = this.getIntent().getStringExtra("orderNo");
		initview();
	}

	// Reached only through uiHandler after a successful query, so resp is set. Status text,
	// amounts and counts come straight from it.
	private void render() {
		orderStatus.setText("订单状态："
				+ BatchOrderStatusEnum.getByNo(resp.getStatus()).getDes());
		authPrintOrderNo.setText(resp.getAuthPrintOrderNo());
		try {
			// printDate is parsed as epoch milliseconds. If it is not a number, parseLong throws
			// and the raw string is shown instead.
			printDate.setText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
					.format(new Date(Long.parseLong(resp.getPrintDate()))));
		} catch (Exception e) {
			printDate.setText(resp.getPrintDate());
		}

		render_fileDetail();

		printTotalPage.setText("打印总页数：" + resp.getPrintTotalPage());
		printedTotalPage.setText("已打印页数：" + resp.getPrintedTotalPage());
		printTotalAmount.setText("打印总金额：\u00a5" + resp.getPrintTotalAmount());
		printedTotalAmount.setText("已支付金额：\u00a5" + resp.getPrintedTotalAmount());
		suc_count.setText("成功学生数：（" + resp.getPrintedTotalCount() + "）");
		// Failures are derived, not sent: a total count of 30 with 27 printed shows 3.
		fail_count.setText("失败学生数：（"
				+ (resp.getPrintTotalCount() - resp.getPrintedTotalCount()) + "）");
		render_childList();
	}

	// A child order goes to the success list only when its status equals the number of
	// BatchOrderStatusEnum.S; any other status, including null, counts as failed. A null or empty
	// list gives two empty adapters, and new adapters replace the old ones on each render.
	private void render_childList() {
		List<ChildOrderList> list = resp.getPrintOrderList();
		List<ChildOrderList> suc_itemList = new ArrayList<ChildOrderList>();
		List<ChildOrderList> fail_itemList = new ArrayList<ChildOrderList>();
		if (list != null && list.size() > 0) {
			for (ChildOrderList childOrderList : list) {
				if (BatchOrderStatusEnum.S.getNo().equals(
						childOrderList.getStatus())) {
					suc_itemList.add(childOrderList);
				} else {
					fail_itemList.add(childOrderList);
				}
			}
		}
		Batch_order_child_Adapter suc_adapter = new Batch_order_child_Adapter(
				context, suc_itemList);
		Batch_order_child_Adapter fail_adapter = new Batch_order_child_Adapter(
				context, fail_itemList);
		suc_list.setAdapter(suc_adapter);
		fail_list.setAdapter(fail_adapter);
	}

	// Takes the file details from the first item of the first child order only. The print button
	// becomes visible only when all of these hold: printerCode is set, the batch status equals the
	// number of BatchOrderStatusEnum.F, and every item of that child order has a recorded MD5
	// matching its file on disk.
	private void render_fileDetail() {
		boolean isCanPrint = false;
		if (resp.getPrintOrderList() != null
				&& resp.getPrintOrderList().size() > 0) {
			ChildOrderList childOrderList = resp.getPrintOrderList().get(0);
			if (childOrderList.getPrintItemList() != null
					&& childOrderList.getPrintItemList().size() > 0) {

				OrderItem orderItem = childOrderList.getPrintItemList().get(0);
				PrintFileTypeEnum printFileTypeEnum = PrintFileTypeEnum
						.getByNo(orderItem.getPrintFileType());
				printFileType.setText("打印类型：" + printFileTypeEnum.getDes());

				int _fileCount = childOrderList.getPrintItemList().size();
				if (PrintFileTypeEnum.PDF.compareTo(printFileTypeEnum) == 0) {
					// The PDF range is displayed as start+1 to end. For example, start 0 and end 5
					// give _fileCount 5, shown as "5页（1~5）".
					int start = Integer.valueOf(orderItem.getPrintStartPage());
					int end = Integer.valueOf(orderItem.getPrintEndPage());
					_fileCount = end - start;
					fileCount.setText(String.valueOf(_fileCount) + "页（"
							+ (start + 1) + "~" + end + "）");
				} else {
					fileCount.setText(String.valueOf(_fileCount) + "张");
				}
				copyCount.setText("打印份数：" + orderItem.getCopyCount());
				isCanPrint = true;
				// 文件是否可以续打验证
				if (printerCode == null) {
					isCanPrint = false;
				} else if(BatchOrderStatusEnum.F.getNo().equals(resp.getStatus())){
					for (OrderItem _orderItem : childOrderList.getPrintItemList()) {
						String printFilePath = _orderItem.getPrintFilePath();
						File file = new File(printFilePath);
						// A null MD5, a mismatch, or any exception while hashing, such as a
						// missing file, stops resuming for the whole order.
						try {
							if (_orderItem.getPrintFileMD5() == null
									|| !_orderItem.getPrintFileMD5().equals(
											Other.getMd5ByFile(file))) {
								isCanPrint = false;
								break;
							}
						} catch (Exception e) {
							isCanPrint = false;
							break;
						}
					}
				}else{
					isCanPrint = false;
				}
			}
		}
		
		// Only the positive case touches the button; otherwise it keeps whatever visibility it
		// already had.
		if (isCanPrint) {
			btnCanClick(isCanPrint);
			print_btn.setVisibility(View.VISIBLE);
		}
	}

	// Does nothing while printing is true, then calls btnCanClick(false), which sets printing and
	// shows the loading dialog. With an empty printer map it calls queryPrinter instead.
	// queryPrinterHandler code 1 re-enables the flow and calls this method again.
	private void ToContinuePrint() {
		if(!printing){
			btnCanClick(false);
			if (mPrinterMap != null && mPrinterMap.size() != 0) {
				if (printerList == null) {
					Set<Entry<String, PrinterListOld>> entrySeSet = mPrinterMap
							.entrySet();
					for (Entry<String, PrinterListOld> mEntry : entrySeSet) {
						// Matches on printer code. If no entry matches, the dialog offers a
						// refresh, and printing stays true until the user picks an option.
						if (printerCode != null
								&& printerCode.equals(mEntry.getValue()
										.getPrinterCode())) {
							printerList = mEntry.getValue();
							break;
						}
					}
					if (printerList == null) {
						showNOFindPrinter();
						return;
					}
				}
				showLoadingDialog();
				Other.printIp = printerList.getPrinterIp();
				// If the current SSID differs from CommonMeta.SSID_A_NAME, the Wi-Fi is switched
				// first, and switchWifiHandler code 200 comes back here. Otherwise the printer
				// status is checked off the main thread and the result is handed to
				// continueChecked on the UI thread.
				String mssid = getSprintUtil(context).getmssid();
				if (!mssid.equals(CommonMeta.SSID_A_NAME)) {
					Toast.makeText(context, "正在连接至示例WIFI！", Toast.LENGTH_SHORT).show();
					showLoadingDialog();
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							// isChangeWifi keeps a second switch from starting while one is
							// pending; the switchWifiHandler codes that end an attempt clear it.
							if(!isChangeWifi){
								isChangeWifi = true;
								getSprintUtil(context).switchWIFISSID(switchWifiHandler);
							}
						}
					});
					thread.start();
				} else {
					// 检测打印机
					new Thread(new Runnable() {
						@Override
						public void run() {
							final Map<String, Object> map = SprintUtil.checkStatus(10000,
									Other.printIp);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									continueChecked(map);
								}
							});
						}
					}).start();
				}
			} else{
				queryPrinter();
			}
		}
	}

	// Only "idle" moves on to the server request. "error", "queryError", "busy", any other value,
	// or a missing key shows a toast and re-enables the flow.
	private void continueChecked(Map<String, Object> map) {
					if ("idle".equals(map.get("printerStatus"))){
						showToast("申请继续打印");
						authprintContinue();
					}else if ("error".equals(map.get("printerStatus"))
							|| "queryError".equals(map.get("printerStatus"))) {
						Toast.makeText(context, "打印机不可用", Toast.LENGTH_SHORT).show();
						btnCanClick(true);
						hideLoadingDialog();
					} else if ("busy".equals(map.get("printerStatus"))) {
						Toast.makeText(context, "打印机正忙", Toast.LENGTH_SHORT).show();
						btnCanClick(true);
						hideLoadingDialog();
					} else {
						Toast.makeText(context, "打印机状态检测中", Toast.LENGTH_SHORT).show();
						btnCanClick(true);
						hideLoadingDialog();
					}
	}
	
	// "Refresh" reruns queryPrinter, and its handler later re-enables the flow. "Cancel"
	// re-enables it directly.
	public void showNOFindPrinter() {
		hideLoadingDialog();
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("温馨提示");
		builder.setMessage("附近未找到[" + printerName + "]打印机!");
		builder.setPositiveButton("刷新", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				queryPrinter();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				dialog.dismiss();
				btnCanClick(true);
			}
		});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}
	
	// Does not change the button itself. false marks a run in progress (printing = true) and shows
	// the loading dialog; true clears the flag and hides the dialog.
	public void btnCanClick(boolean iscanClick) {
		if (iscanClick) {
			printing = false;
			hideLoadingDialog();
		} else {
			printing = true;
			showLoadingDialog();
		}

	}
	
	// Needs bdLocation. Without it, the receiver is registered and this method runs again when
	// Other.GPS_SUCCESS arrives. isQueryPrinter blocks a second query until queryPrinterHandler
	// gets code 0 or 1.
	public void queryPrinter() {
		if (bdLocation != null) {
			if (!isQueryPrinter) {
				isQueryPrinter = true;
				showLoadingDialog();
				getSprintUtil(context).queryPrinter(queryPrinterHandler);
			}
		} else {
			isRegisterGPS = true;
			_registerReceiver();
		}
	}
	
	public void _registerReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Other.GPS_SUCCESS);
		registerReceiver(mBroadcastReceiver, filter);
	}
	
	// Acts only while isRegisterGPS is set, and unregisters itself before retrying the printer
	// query. A later broadcast is therefore not received, and the unregister in onDestroy throws
	// and is ignored.
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Other.GPS_SUCCESS)) {
				if (isRegisterGPS) {
					unregisterReceiver(mBroadcastReceiver);
					isRegisterGPS = false;
					queryPrinter();
				}
				
			} 
		}
	};

	// Static, so these values are kept across instances of this activity within the process.
	static boolean printing = false;
	static boolean isQueryPrinter = false;
	static boolean isRegisterGPS = false;
	static boolean isChangeWifi = false;
	
	// Sends the token and memberCode from preferences and the order number. On success it stores
	// resp, takes the printer details from the first child order, and posts what 0 so render runs
	// through uiHandler. A failed result shows the server's error message.
	private void printQuerybatch(){
		Map<String, String> params = Other.getReqParams(context);
		final String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("token", token);
		params.put("memberCode", userCode);
		params.put("authPrintOrderNo", orderNo);
		Log.i("eprint", "https://api.print.example/api/AuthprintqueryRes.htm?参数"
				+ JSONObject.toJSONString(orderNo));
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.print.example/atm-openapi/authprint/query",
				Other.handleMap(params), new AsyncHttpResponseHandler() {
					public void onStart() {
						showLoadingDialog();
					};

					public void onFailure(final Throwable error,
							final String content) {
						super.onFailure(error, content);
						hideLoadingDialog();
						Toast.makeText(getApplicationContext(), "服务忙", Toast.LENGTH_SHORT)
								.show();
					};

					@SuppressLint("NewApi")
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(tagName, "返回结果：" + content);
						hideLoadingDialog();
						resp = JSONObject.parseObject(content, AuthprintqueryRes.class);
						if (resp.isSuccess()) {
							if (resp.getPrintOrderList() != null
									&& resp.getPrintOrderList().size() > 0) {
								printerCode = resp.getPrintOrderList().get(0).getPrinterCode();
								printerName = resp.getPrintOrderList().get(0).getPrinterName();
							}
							uiHandler.sendEmptyMessage(0);
						} else {
							Toast.makeText(getApplicationContext(),
									resp.getErrorMsg(), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	// Needs a non-empty suc_orderLsit and a set authprintcontinueRes. The first successful child
	// order creates one PrintInfo per item. Each later child adds its per-page counts into the
	// PrintInfo at the same item index, so its items and pages must line up with the first.
	// Example: two children each with a PDF item whose printFailPage is ["1","2"] give copyCounts
	// [2,4].
	private void toPrint() {
		if (suc_orderLsit.size() < 1) {
			Toast.makeText(getApplicationContext(), "订单支付失败！", Toast.LENGTH_SHORT)
					.show();
			btnCanClick(true);
			return;
		}
		List<PrintInfo> printInfoList = new ArrayList<PrintInfo>();
		int mduplexMode = DuplexModeEnum.SIMPLEX.getNo();// 是否双面打印和打印方向
		for (int i = 0; i < suc_orderLsit.size(); i++) {
			if (i == 0) {
				List<OrderItem> printItemList = suc_orderLsit.get(i)
						.getPrintItemList();
				for (OrderItem orderItem : printItemList) {
					// Any item of the first child order with duplexType "2" switches the whole job
					// to DUPLEXTOP_vertical.
					if ("2".equals(orderItem.getDuplexType()))
						mduplexMode = DuplexModeEnum.DUPLEXTOP_vertical.getNo();
					PrintInfo printInfo = new PrintInfo();
					printInfo.setPrintFilePath(orderItem.getPrintFilePath());
					printInfo.setPrintFileType(orderItem.getPrintFileType());
					int[] copyCount = null;
					int[] pages = null;
					int startPage = Integer.valueOf(orderItem.getPrintStartPage());
					int endPage = Integer.valueOf(orderItem.getPrintEndPage());
					if (PrintFileTypeEnum.PDF.getNo().equals(
							orderItem.getPrintFileType())) {
						// printFailPage holds one copy count per page: entry j is the number of
						// copies for page startPage+j.
						int length = orderItem.getPrintFailPage().length;
						copyCount = new int[length];
						pages = new int[length];
						for (int j = 0; j < length; j++) {
							int copy10 = Integer.valueOf(orderItem.getPrintFailPage()[j]);
							copyCount[j] = copy10;
							pages[j] = startPage + j;
						}
						printInfo.setPages(pages);
					} else {
						// Non-PDF items use only the first entry of printFailPage as their copy
						// count.
						int copy10 = Integer.valueOf(orderItem.getPrintFailPage()[0]);
						copyCount = new int[1];
						copyCount[0] = copy10;
					}
					printInfo.setStartPage(startPage);
					printInfo.setEndPage(endPage);
					printInfo.setCopyCounts(copyCount);
					printInfoList.add(printInfo);
				}
			} else {
				List<OrderItem> printItemList = suc_orderLsit.get(i).getPrintItemList();
				for (int j = 0, printLength = printItemList.size(); j < printLength; j++) {
					OrderItem orderItem = printItemList.get(j);
					PrintInfo printInfo = printInfoList.get(j);
					int[] copyCount = printInfo.getCopyCounts();
					if (PrintFileTypeEnum.PDF.getNo().equals(orderItem.getPrintFileType())){
						int length = orderItem.getPrintFailPage().length;
						for (int pp = 0; pp < length; pp++) {
							int copy10 = Integer.valueOf(orderItem.getPrintFailPage()[pp]);
							copyCount[pp] = copyCount[pp] + copy10;
						}
					}else{
						int copy10 = Integer.valueOf(orderItem.getPrintFailPage()[0]);
						copyCount[0] = copyCount[0] + copy10;
					}
					printInfo.setCopyCounts(copyCount);
				}
			}
		}
		ArrayList<PrintFile> printFileList = new ArrayList<PrintFile>();
		// Each PrintInfo becomes entries in printFileList through PrintConfig: PDFs with their
		// page and copy arrays, images with a single copy count.
		for (PrintInfo printInfo : printInfoList) {
			if (PrintFileTypeEnum.PDF.getNo().equals(printInfo.getPrintFileType())) {
				PrintConfig.fromPDF(printFileList, context,printInfo.getPrintFilePath(), printInfo.getPages(),
						printInfo.getCopyCounts(), 0.5f);
			} else {
				PrintConfig.fromImage(printFileList, context,printInfo.getPrintFilePath(), printInfo.getCopyCounts()[0], 0.5f);
			}
		}
		
		// The auth code comes from the continue response. The printer IP is the one set from
		// printerList in ToContinuePrint.
		PrintInfoDetail printInfoDetail = new PrintInfoDetail();
		printInfoDetail.setAuthCode(authprintcontinueRes.getAuthCode());
		printInfoDetail.setOrderNo(orderNo);
		printInfoDetail.setMduplexMode(mduplexMode);
		printInfoDetail.setIp(Other.printIp);
		printInfoDetail.setBandPrint(true);
		Intent intent = new Intent(this, PrintInfoActivity.class);
		intent.putExtra("printInfoDetail", printInfoDetail);
		intent.putParcelableArrayListExtra("printFileList", printFileList);
		// Finishing first removes this screen from the back stack, so going back from
		// PrintInfoActivity does not return here.
		finish();
		startActivity(intent);
	}
	
	// Needs bdLocation and sends the order number as printOrderNo. Failure paths call
	// btnCanClick(true) so the user can try again.
	private void authprintContinue() {
		if (bdLocation == null) {
			Toast.makeText(context, "无法获取经纬度！", Toast.LENGTH_LONG).show();
			btnCanClick(true);
		} else {
			Map<String, String> params = Other.getReqParams(context);
			String token = preferences.getString("token", "");
			String userCode = preferences.getString("userCode", "");
			params.put("token", token);
			params.put("memberCode", userCode);
			params.put("printOrderNo", orderNo);
			Log.i(tagName, "https://api.print.example/atm-openapi/authprint/continue" + JSONObject.toJSONString(orderNo));
			showLoadingDialog();
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post("https://api.print.example/atm-openapi/authprint/continue",
					Other.handleMap(params), new AsyncHttpResponseHandler() {
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							btnCanClick(true);
							Toast.makeText(context, "服务忙", Toast.LENGTH_SHORT).show();
						};

						public void onSuccess(String content) {
							super.onSuccess(content);
							authprintcontinueRes = JSONObject.parseObject(content,AuthprintcontinueRes.class);
							// Replaced on every response so that a retry does not add child orders
							// twice.
							suc_orderLsit = new ArrayList<ChildOrderList>();
							if (authprintcontinueRes.isSuccess()) {
								Other.isBandPrint = true;
								int authprintLength = authprintcontinueRes.getPrintOrderDetails().size();
								for (int i = 0; i < authprintLength; i++) {
									// Entry i of printOrderDetails is paired with entry i of
									// resp's order list, so the two lists must be in the same
									// order, and the response may not be longer than the query
									// list.
									ContinuePrintOrder continuePrintOrder = authprintcontinueRes.getPrintOrderDetails().get(i);
									fail_orderLsit = new ArrayList<ChildOrderList>();
									if (continuePrintOrder.isSuccess()) {
										suc_orderLsit.add(resp.getPrintOrderList().get(i));
									} else {
										fail_orderLsit.add(resp.getPrintOrderList().get(i));
									}
								}
								// Moves to toPrint through uiHandler, which builds the print job
								// and opens PrintInfoActivity.
								uiHandler.sendEmptyMessage(1);
							}else {
								hideLoadingDialog();
								btnCanClick(true);
								Toast.makeText(context, authprintcontinueRes.getErrorMsg(), Toast.LENGTH_LONG).show();
							}

						}
					});
		}
	}
}
