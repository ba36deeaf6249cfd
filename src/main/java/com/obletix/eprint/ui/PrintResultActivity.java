/*
 * Shows the outcome of a print job passed in through intent extras, fills in the account balance
 * from the server and, for bound orders that did not finish, may offer a continue-print button.
 * initview sets the texts and starts queryMember and printQuerybatch; the batch query stores resp
 * and posts message 0, so render decides whether the button appears. Pressing it runs
 * toContinuePrint, which checks the printer off the main thread; continueChecked then calls
 * authprintContinue. On success, that call sorts child orders by result and posts message 1, and
 * toPrint merges copy counts and hands the print files to PrintInfoActivity. The static printing
 * flag, toggled by btnCanClick, ignores repeat taps while a continue request is running.
 */
package com.obletix.eprint.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.AuthprintcontinueRes;
import com.obletix.eprint.entity.AuthprintqueryRes;
import com.obletix.eprint.entity.ChildOrderList;
import com.obletix.eprint.entity.ContinuePrintOrder;
import com.obletix.eprint.entity.OrderItem;
import com.obletix.eprint.entity.QuerymemberRes;
import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.entity.common.PrintInfo;
import com.obletix.eprint.entity.enums.BatchOrderStatusEnum;
import com.obletix.eprint.entity.enums.DuplexModeEnum;
import com.obletix.eprint.entity.enums.PrintFileTypeEnum;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.model.PrintInfoDetail;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.util.PrintConfig;
import com.external.activeandroid.util.Log;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;

public class PrintResultActivity extends BaseActivity {
	@BindView(id = R.id.title)
	TextView title;
	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.balance_result)
	TextView balance_result;
	@BindView(id = R.id.dl_btn)
	Button dl_btn;
	@BindView(id = R.id.continue_btn)
	Button continue_btn;
	@BindView(id = R.id.print_result)
	TextView print_result;
	@BindView(id = R.id.print_info)
	TextView print_info;
	/**
	 * Static, so it is shared by every instance of this screen; btnCanClick(false) sets it and
	 * btnCanClick(true) clears it.
	 */
	static boolean printing = false;
	/**
	 * A value outside 0 to 3 matches no branch in initview, so print_result keeps its layout text.
	 */
	private int printStatus;// 1完成 2失败、3预打印 0打印失败
	private String printInfo;// 打印信息
	private String orderNo;// 打印订单号
	private boolean isBandPrint;// 是否绑定打印
	/**
	 * onDestroy skips switching back to the old Wi-Fi network only when this is true.
	 */
	private boolean isContinuePrint;// 是否重复打印

	private String printerName;
	/**
	 * Set from the first child order in printQuerybatch; render keeps the continue button hidden
	 * while it is null.
	 */
	private String printerCode;

	/**
	 * Batch query result; render and authprintContinue read its print order list by position, and
	 * the continue button can only appear after it is loaded.
	 */
	AuthprintqueryRes resp = null;
	/**
	 * Its auth code is passed to the print service in toPrint.
	 */
	AuthprintcontinueRes authprintcontinueRes = null;
	/**
	 * Filled by index from resp's print order list, so each entry keeps its child order's position
	 * in the batch.
	 */
	private List<ChildOrderList> suc_orderLsit = new ArrayList<ChildOrderList>();
	private List<ChildOrderList> fail_orderLsit = new ArrayList<ChildOrderList>();

	/**
	 * HTTP callbacks post here so render (what 0) and toPrint (what 1) run on the thread that
	 * created the activity; other codes are ignored.
	 */
	Handler uiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				render();
				break;
			case 1:
				toPrint();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public int getLayoutResId() {
		return R.layout.activity_printresult;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initview();
	}

	private void initview() {
		title.setText("打印结果");
		// The activity must be started with these extras, since getExtras is used without a null
		// check.
		Bundle b = getIntent().getExtras();
		isBandPrint = b.getBoolean("isBandPrint");
		orderNo = b.getString("orderNo");
		printStatus = b.getInt("printStatus");
		printInfo = b.getString("printInfo");

		if (printStatus == 2) {
			print_result.setText("打印失败，请检查手机网络或者更换打印机！");
		} else if (printStatus == 3) {
			if (isBandPrint) {
				print_result.setText("您的订单系统处理中，请稍后在“我的绑定订单”中查询结果");
			} else {
				print_result.setText("您的订单系统处理中，请稍后在“我的订单”中查询结果");
			}
		} else if (printStatus == 1) {
			print_result.setText("您的订单已打印完成！");
			print_info.setText(printInfo);
		} else if (printStatus == 0) {
			if (isBandPrint) {
				print_result.setText("您的订单打印失败，请稍后在“我的绑定订单”中查询结果");
			} else {
				print_result.setText("您的订单打印失败，请稍后在“我的订单”中查询结果");
			}
			print_info.setText(printInfo);
		}
		// Back broadcasts EXIT before finishing so listening screens can close as well.
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendBroadcast(new Intent(Other.EXIT));
				finish();
			}
		});
		dl_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Broadcasts REPEAT, closes this screen and opens DEPrintActivity for a new print.
				sendBroadcast(new Intent(Other.REPEAT));
				finish();
				startActivity(new Intent(PrintResultActivity.this,DEPrintActivity.class));
			}
		});
		continue_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toContinuePrint();
			}
		});
		// 余额
		queryMember();
		// 是否显示继续打印
		if (isBandPrint) {
			// Only bound orders that are not complete are queried, because only they can be
			// continued.
			if (printStatus != 1) {
				printQuerybatch();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key does the same as the back icon; returning false leaves every key
		// marked as unhandled.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			sendBroadcast(new Intent(Other.EXIT));
			finish();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears the printing flag and hides the loading dialog each time the screen returns to
		// the front.
		btnCanClick(true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(!isContinuePrint){
			BaseActivity.getSprintUtil(context).switchOldWIFISSID();
		}
	}

	/**
	 * 查询余额
	 */
	private void queryMember() {
		RequestParams params = new RequestParams();
		// The terminal code comes from Other.Get_the_system with selector 2.
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		Log.i(tagName, "https://api.service.example/api/queryMember.htm" + "?userCode=" + userCode
				+ "&terminalCode" + terminalCode);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.service.example/api/queryMember.htm", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						makeToast(error + content);
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(tagName, "返回结果：" + content);
						// This local resp is a QuerymemberRes and is separate from the resp field.
						QuerymemberRes resp = JSONObject.parseObject(content,
								QuerymemberRes.class);
						// A result of "1" means success and shows the balance; any other result
						// shows the server's error message.
						if (resp.getResult().equals("1")) {
							balance_result.setText("  您的账户余额还剩：¥ "
									+ resp.getBalance() + "元 ");
						} else {
							makeToast(resp.getErrorMsg());
						}
					}
				});
	}

	/**
	 * The button appears only when the batch has a first child order with at least one item,
	 * printerCode is known, the batch status equals F's number and every item of that first child
	 * order has an MD5 equal to its local file's. For example, if there are two items and the
	 * second has a null MD5, the loop stops and the button stays hidden. render only ever shows
	 * the button; it never hides it.
	 */
	private void render() {
		// 是否需要显示继续打印按钮
		boolean isCanPrint = false;
		if (resp.getPrintOrderList() != null
				&& resp.getPrintOrderList().size() > 0) {
			ChildOrderList childOrderList = resp.getPrintOrderList().get(0);
			if (childOrderList.getPrintItemList() != null
					&& childOrderList.getPrintItemList().size() > 0) {
				OrderItem orderItem = childOrderList.getPrintItemList().get(0);
				PrintFileTypeEnum.getByNo(orderItem.getPrintFileType());
				isCanPrint = true;
				if (printerCode == null) {
					isCanPrint = false;
				} else {
					if (BatchOrderStatusEnum.F.getNo().equals(resp.getStatus())) {
						// 本地文件须存在且MD5一致
						for (OrderItem _orderItem : childOrderList
								.getPrintItemList()) {
							File file = new File(_orderItem.getPrintFilePath());
							try {
								if (_orderItem.getPrintFileMD5() != null) {
									if (!_orderItem.getPrintFileMD5().equals(
											Other.getMd5ByFile(file))) {
										isCanPrint = false;
										break;
									}
								} else {
									isCanPrint = false;
									break;
								}
							} catch (Exception e) {
								isCanPrint = false;
								break;
							}
						}
					} else {
						isCanPrint = false;
					}
				}

			}
		}

		if (isCanPrint) {
			continue_btn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Ties the printing flag and the loading dialog together, so one always follows the other.
	 */
	public void btnCanClick(boolean iscanClick) {
		if (iscanClick) {
			printing = false;
			hideLoadingDialog();
		} else {
			printing = true;
			showLoadingDialog();
		}
	}

	/** 继续打印 */
	private void toPrint() {
		// If no child order succeeded there is nothing to print, so a toast is shown and clicking
		// is unlocked.
		if (suc_orderLsit.size() < 1) {
			Toast.makeText(getApplicationContext(), "订单支付失败！",
					Toast.LENGTH_SHORT).show();
			btnCanClick(true);
			return;
		}
		// 打印文件参数 每个文件对应的打印份数列表， 不需要打印的tn为0
		ArrayList<PrintInfo> printInfoList = new ArrayList<PrintInfo>();
		// The whole job starts as simplex; if any item in the first child order has duplexType
		// "2", the job becomes DUPLEXTOP_vertical.
		int mduplexMode = DuplexModeEnum.SIMPLEX.getNo();
		// 合并同类文件 份数
		int orderLength = suc_orderLsit.size();
		// The first child order creates one PrintInfo per item. Each later child order adds its
		// counts to the PrintInfo at the same item position k, so all child orders must list the
		// same files in the same order. Example: a PDF with start page 3 and counts ["1","2"]
		// gives pages {3,4} and copyCounts {1,2}; a second order with ["1","0"] makes copyCounts
		// {2,2}.
		for (int i = 0; i < orderLength; i++) {
			if (i == 0) {
				List<OrderItem> printItemList = suc_orderLsit.get(i)
						.getPrintItemList();
				for (OrderItem orderItem : printItemList) {
					// 判断是否双面
					if ("2".equals(orderItem.getDuplexType())) {
						mduplexMode = DuplexModeEnum.DUPLEXTOP_vertical
								.getNo();
					}
					PrintInfo printInfo = new PrintInfo();
					printInfo.setPrintFilePath(orderItem.getPrintFilePath());
					printInfo.setPrintFileType(orderItem.getPrintFileType());
					// 打印范围
					int startPage = Integer.valueOf(orderItem
							.getPrintStartPage());
					int endPage = Integer.valueOf(orderItem.getPrintEndPage());
					int[] copyCounts = null;
					// 如果是PDF 份数分页处理
					if (PrintFileTypeEnum.PDF.getNo().equals(
							orderItem.getPrintFileType())) {
						// getPrintFailPage holds one copy count per page, as strings, starting at
						// startPage; Integer.valueOf throws NumberFormatException if a count is
						// not numeric.
						int length = orderItem.getPrintFailPage().length;
						// 份数
						copyCounts = new int[length];
						int[] pages = new int[length];
						for (int j = 0; j < length; j++) {
							int copyNum = Integer.valueOf(orderItem
									.getPrintFailPage()[j]);
							copyCounts[j] = copyNum;
							pages[j] = startPage + j;
						}
						printInfo.setPages(pages);
					} else {// 图片
						// Images carry a single copy count, taken from the first entry.
						int copyNum = Integer.valueOf(orderItem
								.getPrintFailPage()[0]);
						copyCounts = new int[] { copyNum };
					}
					printInfo.setStartPage(startPage);
					printInfo.setEndPage(endPage);
					printInfo.setCopyCounts(copyCounts);
					printInfoList.add(printInfo);
				}
			} else {
				List<OrderItem> printItemList = suc_orderLsit.get(i)
						.getPrintItemList();
				int printLength = printItemList.size();
				for (int k = 0; k < printLength; k++) {
					OrderItem orderItem = printItemList.get(k);
					// The PrintInfo at position k must already exist from the first child order,
					// or get throws IndexOutOfBoundsException.
					PrintInfo printInfo = printInfoList.get(k);
					int[] copyCounts = printInfo.getCopyCounts();
					// 如果是PDF 份数分页处理
					if (PrintFileTypeEnum.PDF.getNo().equals(
							orderItem.getPrintFileType())) {
						int length = orderItem.getPrintFailPage().length;
						for (int j = 0; j < length; j++) {
							int copyNum = Integer.valueOf(orderItem
									.getPrintFailPage()[j]);
							copyCounts[j] += copyNum;
						}
					} else {// 图片
						int copyNum = Integer.valueOf(orderItem
								.getPrintFailPage()[0]);
						copyCounts[0] += copyNum;
					}
					printInfo.setCopyCounts(copyCounts);
				}
			}
		}
		// 解析成biu流
		ArrayList<PrintFile> printFileList = new ArrayList<PrintFile>();
		// Each merged file is expanded into PrintFile entries: PDFs per page with their own
		// counts, images with one count. The same 0.5f argument is passed in both cases.
		for (PrintInfo printInfo : printInfoList) {
			if (PrintFileTypeEnum.PDF.getNo().equals(
					printInfo.getPrintFileType())) {
				PrintConfig.fromPDF(printFileList, context,
						printInfo.getPrintFilePath(), printInfo.getPages(),
						printInfo.getCopyCounts(), 0.5f);
			} else {
				PrintConfig.fromImage(printFileList, context,
						printInfo.getPrintFilePath(),
						printInfo.getCopyCounts()[0], 0.5f);
			}
		}

		// 打印服务传参
		PrintInfoDetail printInfoDetail = new PrintInfoDetail();
		// Marked as a bound print and sent to the printer at Other.printIp.
		printInfoDetail.setAuthCode(authprintcontinueRes.getAuthCode());
		printInfoDetail.setOrderNo(this.orderNo);
		printInfoDetail.setMduplexMode(mduplexMode);
		printInfoDetail.setIp(Other.printIp);
		printInfoDetail.setBandPrint(true);
		Intent intent = new Intent(this, PrintInfoActivity.class);
		intent.putExtra("printInfoDetail", printInfoDetail);
		intent.putParcelableArrayListExtra("printFileList", printFileList);
		// This screen finishes before the print screen starts, so going back from it does not
		// return here.
		finish();
		startActivity(intent);
	}

	/***
	 * 瞬付打印查询接口
	 */
	private void printQuerybatch() {
		Map<String, String> params = Other.getReqParams(context);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("token", token);
		params.put("memberCode", userCode);
		// The order number from the intent is sent as authPrintOrderNo.
		params.put("authPrintOrderNo", orderNo);

		Log.i("eprint", "https://api.service.example/api/AuthprintqueryRes.htm?" + "参数"
				+ JSONObject.toJSONString(orderNo));
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.service.example/atm-openapi/authprint/query", Other.handleMap(params),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						// The loading dialog shows for the whole request and is hidden on both
						// failure and success.
						showLoadingDialog();
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						hideLoadingDialog();
						Toast.makeText(getApplicationContext(), "服务忙",
								Toast.LENGTH_SHORT).show();
					}

					@Override
					public void onSuccess(String content) {
						super.onSuccess(content);
						Log.i(tagName, "返回结果：" + content);
						hideLoadingDialog();
						resp = JSONObject.parseObject(content,
								AuthprintqueryRes.class);
						// The printer code and name come from the first child order. Message 0 is
						// posted even when the list is empty; render then leaves the button
						// hidden.
						if (resp.isSuccess()) {
							if (resp.getPrintOrderList() != null
									&& resp.getPrintOrderList().size() > 0) {
								printerCode = resp.getPrintOrderList().get(0)
										.getPrinterCode();
								printerName = resp.getPrintOrderList().get(0)
										.getPrinterName();
							}
							uiHandler.sendEmptyMessage(0);// 显示继续打印按钮
						} else {
							Toast.makeText(getApplicationContext(),
									resp.getErrorMsg(), Toast.LENGTH_SHORT)
									.show();
						}
					}

				});
	}

	/***
	 * 瞬付继续打印接口
	 */
	private void toContinuePrint() {
		// While printing is true, further taps do nothing until btnCanClick(true) runs.
		if (!printing) {
			btnCanClick(false);
			new Thread(new Runnable() {
				public void run() {
					// SprintUtil.checkStatus runs on a worker thread; its result map goes back to
					// the main thread through runOnUiThread.
					final Map<String, Object> map = SprintUtil.checkStatus(10000,
							Other.printIp);
					runOnUiThread(new Runnable() {
						public void run() {
							continueChecked(map);
						}
					});
				}
			}).start();
		}
	}

	private void continueChecked(Map<String, Object> map) {
			// Only "idle" moves on to the continue request. "error", "queryError", "busy" and any
			// other status each show their own toast and unlock clicking.
			if ("idle".equals(map.get("printerStatus"))) {
				showToast("申请继续打印");
				authprintContinue();
			} else if ("error".equals(map.get("printerStatus"))
					|| "queryError".equals(map.get("printerStatus"))) {
				Toast.makeText(context, "打印机不可用", Toast.LENGTH_SHORT).show();
				btnCanClick(true);
				hideLoadingDialog();
			} else if ("busy".equals(map.get("printerStatus"))) {
				Toast.makeText(context, "打印机正忙", Toast.LENGTH_SHORT).show();
				btnCanClick(true);
				hideLoadingDialog();
			} else{
				Toast.makeText(context, "打印机状态检测中", Toast.LENGTH_SHORT).show();
				btnCanClick(true);
				hideLoadingDialog();
			}
	}

	private void authprintContinue() {
		// Without a location from BaseActivity no request is sent, and clicking is unlocked.
		if (BaseActivity.bdLocation == null) {
			Toast.makeText(context, "无法获取经纬度！", Toast.LENGTH_LONG).show();
			btnCanClick(true);
		} else {
			Map<String, String> params = Other.getReqParams(context);
			String token = preferences.getString("token", "");
			String userCode = preferences.getString("userCode", "");
			params.put("token", token);
			params.put("memberCode", userCode);
			params.put("printOrderNo", orderNo);
			Log.i(tagName, "https://api.service.example/atm-openapi/authprint/continue" + JSONObject.toJSONString(orderNo));
			// The dialog stays up on success because toPrint finishes this screen; the failure
			// path unlocks clicking instead.
			showLoadingDialog();
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post("https://api.service.example/atm-openapi/authprint/continue", Other.handleMap(params),
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							btnCanClick(true);
							Toast.makeText(context, "服务忙",
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							authprintcontinueRes = JSONObject.parseObject(
									content, AuthprintcontinueRes.class);
							// The success list is rebuilt on every response, so a repeated
							// continue does not carry over old entries.
							suc_orderLsit = new ArrayList<ChildOrderList>();
							if (authprintcontinueRes.isSuccess()) {
								Other.isBandPrint = true;
								// 按各子订单结果分组
								int authprintLength = authprintcontinueRes
										.getPrintOrderDetails().size();
								// Detail i is matched to resp's print order at index i, so both
								// lists must be in the same order and the detail list must not be
								// longer.
								for (int i = 0; i < authprintLength; i++) {
									ContinuePrintOrder continuePrintOrder = authprintcontinueRes
											.getPrintOrderDetails().get(i);
									fail_orderLsit = new ArrayList<ChildOrderList>();

									if (continuePrintOrder.isSuccess()) {
										suc_orderLsit.add(resp
												.getPrintOrderList().get(i));
									} else {
										fail_orderLsit.add(resp
												.getPrintOrderList().get(i));
									}
								}
								// toPrint builds the print job on the handler's thread.
								uiHandler.sendEmptyMessage(1);
							} else {
								hideLoadingDialog();
								Toast.makeText(context,
										authprintcontinueRes.getErrorMsg(),
										Toast.LENGTH_LONG).show();
							}
						}
					});
		}
	}

}
