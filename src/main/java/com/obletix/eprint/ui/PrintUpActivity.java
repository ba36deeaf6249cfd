/*
 * Lets a logged-in user pick a nearby printer on the Wi-Fi network named by
 * CommonMeta.SSID_A_NAME, price the images in Other.printImageList, and pay to print them, either
 * alone or for the members chosen in MemberGroupSelectActivity. On create it clears any earlier
 * group selection and switches Wi-Fi if needed. It then loads the cached mPrinterMap, polls it, or
 * queries it, and rebuilds the printer list as statuses arrive through queryPrinterHandler.
 * Choosing an idle printer sets the price strategy in updatePrice and asks the server for the
 * total in formatAmount. The upload button checks the printer on a worker thread, validates files
 * and balances, then calls printApply or printApplyFor, which open PrintInfoActivity on success.
 * The printing flag is shared by the amount request and the payment path, so while one is pending
 * the other is deferred or refused.
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.ContetnAdapterTWO;
import com.obletix.eprint.adapter.MemberGroupSelectAdapter;
import com.obletix.eprint.entity.Book;
import com.obletix.eprint.entity.ContentMork;
import com.obletix.eprint.entity.GetPrintAmountResponseVo;
import com.obletix.eprint.entity.ParamList;
import com.obletix.eprint.entity.PrintApplyForRes;
import com.obletix.eprint.entity.PrintApplyRes;
import com.obletix.eprint.entity.PrintImage;
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.entity.QuerymemberRes;
import com.obletix.eprint.entity.SubmitorderRes;
import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.entity.enums.BillingMethodEnum;
import com.obletix.eprint.entity.enums.PrintMethodEnum;
import com.obletix.eprint.entity.enums.PrintModelEnum;
import com.obletix.eprint.entity.vo.MemberVo;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.model.PrintInfoDetail;
import com.obletix.eprint.sprint.asynctask.TransAsyncTask;
import com.obletix.eprint.sprint.common.CommonMeta;
import com.obletix.eprint.sprint.network.PrintCommand;
import com.obletix.eprint.sprint.ui.JpegDivide;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.util.PrintConfig;
import com.obletix.eprint.util.StringUtil;
import com.external.activeandroid.util.Log;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import org.kymjs.kjframe.ui.BindView;

@SuppressLint({ "HandlerLeak", "NewApi" })
@TargetApi(9)
public class PrintUpActivity extends BaseActivity {
	// printCode is the selected printer's code, sent as printerCode. printRate is the unit price
	// of the matched price strategy. While printRate is empty, the copy buttons do nothing and pay
	// refuses with a "no printer" toast.
	public String printCode, printRate;
	public int selIndex = 0;
	public ProgressDialog mypDialog;// 进度条
	ArrayList<ContentMork> cap;
	Book book;
	ContetnAdapterTWO cad;
	// Static, so these values persist across instances of this activity. authCode and orderNo are
	// overwritten from each successful apply or order response.
	public static String printOrderNo = "", authCode;
	public static String signMsg = "";
	// The account balance parsed from the queryMember response. A single-user payment is refused
	// when the unit price times the copy count exceeds it.
	public float myBalance = 0;
	// Reset to 1 on each successful apply. In group printing it becomes mcount times the number of
	// members whose payment succeeded.
	public static int copyNum = 1;// 打印份数

	@BindView(id = R.id.back)
	ImageView back;
	@BindView(id = R.id.domoney)
	TextView domoney;// 充值余额view
	@BindView(id = R.id.creat)
	TextView creat;// 刷新打印机
	@BindView(id = R.id.my_money)
	TextView my_money;
	@BindView(id = R.id.adds)
	ImageView adds;
	@BindView(id = R.id.addfs)
	ImageView addfs;
	@BindView(id = R.id.count)
	TextView count;// 打印份数
	// Copies per file, changed by the plus and minus buttons. The minus button refuses to go below
	// 1.
	public int mcount = 1;
	// The Handler built in onCreate is replaced in initview by the handler that turns
	// TransAsyncTask results into the result or loading screens.
	private Handler mHandler;
	@BindView(id = R.id.total_money)
	TextView total_money;// 总价
	@BindView(id = R.id.paper_type)
	TextView paper_type;// 打印纸张(规格)
	@BindView(id = R.id.print_rate)
	TextView print_rate;// 单页价格
	@BindView(id = R.id.count_d)
	TextView count_d;// 打印页码
	@BindView(id = R.id.up_btn)
	Button up_btn;// 确认上传
	@BindView(id = R.id.bind_print)
	TextView bind_print;// 绑定打印

	@BindView(id = R.id.bind_print_info)
	LinearLayout bind_print_info;// 绑定打印info

	@BindView(id = R.id.radio_pr_page_model_6)
	Button model6Btn;// 6寸照片规格

	@BindView(id = R.id.radio_pr_page_model_a4)
	Button modelA4Btn;// A4规格

	@BindView(id = R.id.member_count)
	TextView member_count;


	public String orderNo;
	// Read from the isReturnIndex intent extra. When it is true, finish() also opens MainActivity
	// with extra cd=1.
	public boolean isReturnIndex = false;

	// Stays false until the first onResume. A second resume that still has no token (the user came
	// back from SignInActivity without logging in) finishes the activity instead of opening
	// sign-in again.
	private boolean isCheckLogin = false;
	// True between onResume and onPause. mHandler and queryPrinterHandler drop every message while
	// it is false, and queryMember stops retrying.
	private boolean isResume = false;

	@BindView(id = R.id.printer_list)
	LinearLayout printer_list;

	@Override
	public int getLayoutResId() {
		return R.layout.fragment_customer;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initBindPrint runs before initview, so a group selection left over from an earlier visit
		// is cleared before the screen is built.
		super.onCreate(savedInstanceState);
		initBindPrint();
		mHandler = new Handler();
		initview();
	}


	@Override
	protected void onResume() {
		// Clearing printing lets pay and formatAmount run again after returning from another
		// screen, even if a request was still pending. Clearing hasFindYE re-arms the queryMember
		// retry loop.
		isResume = true;
		printing = false;
		hasFindYE=false;
		super.onResume();
		// No stored token means not logged in.
		if (StringUtil.isEmpy(preferences.getString("token", ""))) {
			if (isCheckLogin) {
				finish();
			}else{
				startActivity(new Intent(PrintUpActivity.this, SignInActivity.class));
			}
			isCheckLogin = true;
		} else {
			isCheckLogin = true;
			// Each resume re-derives the price from the selected printer, requests the total
			// again, and reloads the balance and group info.
			updatePrice();
			queryMember();
		}

	}
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the startActivityForResult call in the bind_print listener. The
		// label shows how many members are now in Other.memberList.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			member_count.setText(Other.memberList.size() + "人");
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isResume = false;
	}

	@Override
	public void finish() {
		// The activity is finished before MainActivity is started, so the new screen is not placed
		// on top of this one.
		if (isReturnIndex) {
			Intent intent = new Intent();
			intent.putExtra("cd", 1);
			intent.setClass(getApplicationContext(), MainActivity.class);
			super.finish();
			startActivity(intent);
		} else {
			super.finish();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is registered only when queryPrinter ran without a location, and it
		// unregisters itself after the first GPS_SUCCESS. Unregistering a receiver that is not
		// registered throws IllegalArgumentException, which this catch swallows.
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
	}

	/**
	 * 初始化绑定打印
	 */
	private void initBindPrint() {
		// Clears the group-print state shared through Other and MemberGroupSelectAdapter, so a new
		// visit starts as a single-user print.
		Other.memberList.clear();
		Other.isBandPrint = false;
		MemberGroupSelectAdapter.clear();

	}
	// True while a getAmount request or a payment is in flight. formatAmount defers while it is
	// set, and pay refuses.
	boolean printing  = false;


	// A background thread checks mPrinterMap every 1.5 s. On each pass it sends message 3 so the
	// list is redrawn with whatever statuses have arrived. Once every printer has a non-empty
	// realStatus, it sends 10 and stops. It also stops when the activity is finishing. With an
	// empty map the first pass already counts as complete, so the list is drawn once and the
	// thread ends.
	private void monitoringPrinter() {
		Toast.makeText(context, "打印机正在检测中...", Toast.LENGTH_SHORT).show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean isload = true;
				while (isload && !PrintUpActivity.this.isFinishing()) {
					boolean bb = true;
					for (Entry<String, PrinterListOld> mEntry : mPrinterMap.entrySet()) {
						if (mEntry.getValue().getRealStatus() == null || "".equals(mEntry.getValue().getRealStatus())) {
							bb = false;
							break;
						}
					}
					queryPrinterHandler.sendEmptyMessage(3);
					if (bb) {
						isload = false;
						queryPrinterHandler.sendEmptyMessage(10);
					}
					try {
						Thread.sleep(1500);
					} catch (InterruptedException e) {
					}
				}
			}
		});
		thread.start();

	}

	// The printer whose row was last chosen while it was idle. formatAmount shows zero until it is
	// set.
	private PrinterListOld currentChoosePrinter;
	// The price strategy picked by updatePrice. Its id is sent as priceStrategyCode in the amount
	// request and in every file entry.
	private ParamList currentParamList;
	// Becomes true once queryMember gets any response body. After that, a failure no longer
	// schedules a retry.
	private boolean hasFindYE=false;
	// The last total returned by getAmount. checkBalance compares it with each member's balance.
	// It stays "0.00" until the first successful response.
	private String totalMoney="0.00";
	/** set when a change comes while an amount request is pending: the amount is asked again */
	private boolean amountAgain = false;

	// Shows zero unless a price strategy, a printer, a unit price and at least one image are all
	// present. Otherwise it posts a getAmount request. If a request or payment is already running,
	// it only sets amountAgain, so the latest copy count or printer is priced once the current
	// response is handled.
	private void formatAmount() {
		if (currentParamList == null ) {
			total_money.setText(" ¥ 0.00");
			return;
		}else if(currentChoosePrinter == null){
			total_money.setText(" ¥ 0.00");
			return;
		}else if (TextUtils.isEmpty(printRate)) {
			total_money.setText(" ¥ 0.00");
			return ;
		}else if (Other.printImageList.size() < 1) {
			total_money.setText(" ¥ 0.00");
			return;
		}

		if (!printing) {
            RequestParams params = new RequestParams();
            // The value from Get_the_system(…, 2) is split on '|'. Field 0 is used as the terminal
            // code and field 2 as the version, so the string needs at least three fields or
            // indexing throws.
            String[] terminalInfos = Other.Get_the_system(getApplicationContext().getApplicationContext(), 2).split("\\|");
            String deviceToken = terminalInfos[0];
            String deviceVersion = terminalInfos[2];
            String token = preferences.getString("token", "");
            String userCode = preferences.getString("userCode", "");
            params.put("terminalCode", deviceToken);
            params.put("terminalVersion",deviceVersion);
            params.put("terminalType","Android");
            params.put("token", token);
            params.put("memberCode", userCode);
            params.put("priceStrategyCode",currentParamList.getParamId());
            // File mode and file code come from the first image only, while the page range covers
            // the whole list. For example, 3 images with mcount 2 send printStartPage 0,
            // printEndPage 3 and copyCount 2.
            params.put("printFileMode",Other.printImageList.get(0).getPrintModelEnum().getNo());
            //本地文件不需要传递该参数
            if(PrintModelEnum.LOCAL.compareTo(Other.printImageList.get(0).getPrintModelEnum())!=0){
                params.put("printFileCode",Other.printImageList.get(0).getBusinessCode());
            }
            params.put("printStartPage", "0");
            params.put("printEndPage", Other.printImageList.size() + "");
            params.put("copyCount", mcount + "");

            Log.i("eprint","https://api.papercrane.example/atm-openapi/print/getAmount?priceStrategyCode="+currentParamList.getParamId());

            AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
            asyncHttpClient.post("https://api.papercrane.example/atm-openapi/print/getAmount", params, new AsyncHttpResponseHandler() {

                @Override
                public void onStart() {
                    // Setting printing on start sends any call made before the response into the
                    // amountAgain branch.
                    printing = true;
                }
                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    hideLoadingDialog();
                    makeToast(error + content);
                    // printing is cleared before formatAmountAgain, otherwise the follow-up call
                    // would see the flag and defer again.
                    printing = false;
                    formatAmountAgain();
                }
                @Override
                public void onSuccess(String content) {
                    super.onSuccess(content);
                    hideLoadingDialog();
                    GetPrintAmountResponseVo resp = JSONObject.parseObject(content,
                            GetPrintAmountResponseVo.class);
                    if (resp.isSuccess()) {

                        // totalMoney is updated only on a successful response. A server error
                        // leaves the earlier total in place for checkBalance.
                        totalMoney=resp.getTotalAmount();
                        if (resp.getTotalCopyrightFee()!=null&&!resp.getTotalCopyrightFee().equals("0.00")){
                            total_money.setText(" ¥ "+resp.getTotalAmount()+"("+"版权费："+" ¥"+resp.getTotalCopyrightFee()+")");
                        }else {
                        total_money.setText(" ¥ "+resp.getTotalAmount());
                        }
                    } else {
                        Toast.makeText(getApplicationContext(), resp.getErrorMsg(), Toast.LENGTH_SHORT).show();
                    }
    				printing = false;
                    formatAmountAgain();
                }
            });
        } else {
            amountAgain = true;
        }

	}

	// Runs at most one follow-up request. Several changes made during one pending request collapse
	// into a single new pricing of the current state.
	private void formatAmountAgain() {
		if (amountAgain) {
			amountAgain = false;
			formatAmount();
		}
	}

	/**
	 * 选择打印机
	 */
	private void buildPrinterView() {
		// Rebuilds the printer rows from mPrinterMap. Each printer adds a name row with a check
		// icon and a type/status row, both with a listener that carries the same printerIndex. A
		// printer that is idle and whose code equals Other.selectPrinterCode is selected again
		// automatically.
		if (printer_list.getChildCount() > 0) {
			printer_list.removeAllViewsInLayout();
		}
		print_rate.setText(" ---");
		Other.printIp = null;
		// The unit price is cleared so that formatAmount shows zero and pay refuses until a
		// printer is chosen or re-selected below.
		printRate = "";
		formatAmount();
		if (mPrinterMap.size() > 0) {
			for (Entry<String, PrinterListOld> mEntry : mPrinterMap.entrySet()) {
				if (mEntry.getValue() != null) {

					LinearLayout linearLayout = new LinearLayout(context);
					linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					linearLayout.setBackgroundColor(Color
							.parseColor("#ffffff"));
					linearLayout.setGravity(Gravity.CENTER_VERTICAL);
					linearLayout.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout.setPadding(10, 10, 10, 5);

					ImageView imageView = new ImageView(context);
					imageView.setLayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					imageView.setImageResource(R.drawable.select_no);
					linearLayout.addView(imageView);
					// The check icons are collected in the order rows are created. The index given
					// to MyOnClickListener points into this list, so choosePrinter can tick
					// exactly one icon.
					images.add(imageView);

					TextView textView = new TextView(context);
					textView.setLayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					textView.setText(mEntry.getValue().getPrinterName());
					textView.setTextColor(Color.parseColor("#333333"));
					linearLayout.addView(textView);

					linearLayout
					.setOnClickListener(new MyOnClickListener(
							printerIndex, mEntry.getValue()));

					printer_list.addView(linearLayout);

					LinearLayout linearLayout2 = new LinearLayout(context);
					linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(
							LayoutParams.MATCH_PARENT,
							LayoutParams.WRAP_CONTENT));
					linearLayout2.setBackgroundColor(Color
							.parseColor("#ffffff"));
					linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
					linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
					linearLayout2.setPadding(100, 10, 10, 5);

					TextView textView1 = new TextView(context);
					textView1.setLayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					textView1.setText(mEntry.getValue().getPrintType());
					textView1.setTextColor(Color.parseColor("#333333"));
					linearLayout2.addView(textView1);

					TextView textView2 = new TextView(context);
					textView2.setLayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					// Only "idle" rows can become the selection. "error" and "queryError" rows are
					// hidden, "busy" rows are shown in red, and any other value, including null,
					// is shown as still being checked.
					if ("idle".equals(mEntry.getValue().getRealStatus())) {
						textView2.setText("（可用）");
						textView2.setTextColor(Color.BLUE);
						// Re-applies the remembered choice after a redraw, with the same steps as
						// choosePrinter except for storing the code again.
						if(mEntry.getValue().getPrinterCode().equals(Other
								.selectPrinterCode)){
							Other.printIp = mEntry.getValue().getPrinterIp();
							printCode = mEntry.getValue().getPrinterCode();
							currentChoosePrinter = mEntry.getValue();
							updatePrice();
							formatAmount();
							for (ImageView view : images) {
								view.setImageResource(R.drawable.select_no);
							}
							images.get(printerIndex).setImageResource(R.drawable.select_yes);
						}
					} else if ("error".equals(mEntry.getValue().getRealStatus()) || "queryError".equals(mEntry.getValue().getRealStatus())) {
						textView2.setText("（不可用）");
						textView2.setTextColor(Color.RED);
						// Hidden rows still consume a printerIndex, so icon positions stay aligned
						// with the order of the map.
						linearLayout.setVisibility(View.GONE);
						linearLayout2.setVisibility(View.GONE);
					} else if ("busy".equals(mEntry.getValue().getRealStatus())) {
						textView2.setText("（正忙）");
						textView2.setTextColor(Color.RED);
					} else {
						textView2.setText("（检测中）");
						textView2.setTextColor(Color.GREEN);
					}
					linearLayout2.addView(textView2);
					linearLayout2
					.setOnClickListener(new MyOnClickListener(
							printerIndex, mEntry.getValue()));
					printer_list.addView(linearLayout2);
					// printerIndex counts rows across calls and is not reset here.
					printerIndex++;
				}
			}
		} else {
			Toast.makeText(context, "获取不到附近打印机", Toast.LENGTH_LONG).show();
		}

	}

	// Binds one printer and its icon index to a row. The name row and the status row of the same
	// printer get separate listeners with identical values.
	public class MyOnClickListener implements OnClickListener {
		private int index;
		private PrinterListOld _printerList;

		/**
		 * index is the position of this printer's check icon in images.
		 */
		public MyOnClickListener(int index, PrinterListOld printerList) {
			this.index = index;
			this._printerList = printerList;
		}

		@Override
		public void onClick(View v) {
			clickPrinter(index, _printerList);
		}

	}

	/**
	 * 点击打印机事件处理
	 */
	private void clickPrinter(final int index, final PrinterListOld _printerList) {
		// A printer that is not idle is asked again on a worker thread, with a modal spinner shown
		// meanwhile. The new status is written back on the UI thread, and choosePrinter then
		// either selects the printer or shows why it cannot be used.
		if (!"idle".equals(_printerList.getRealStatus())) {
			mypDialog = new ProgressDialog(context);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setMessage("正在连接打印机...");
			mypDialog.setProgress(0x3b);
			mypDialog.setIndeterminate(false);
			mypDialog.setCancelable(false);
			mypDialog.show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Throws a NullPointerException if the returned map has no printerStatus
					// entry.
					final String status = SprintUtil.addPrinterName(10000, _printerList.getPrinterName(), _printerList.getPrinterIp()).get("printerStatus").toString();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_printerList.setPrinterStatus(status);
							_printerList.setIndex(index);
							// The map entry keyed by printer code is updated too, so the next
							// buildPrinterView shows the fresh status.
							mPrinterMap.get(_printerList.getPrinterCode()).setRealStatus(status);
							mypDialog.dismiss();
							choosePrinter(index, _printerList);
						}
					});
				}
			}).start();
			return;
		}
		choosePrinter(index, _printerList);
	}

	// For an idle printer it sets the IP, code and price strategy, requests the total, and ticks
	// only this printer's icon. Any other status gives a toast for busy, error or queryError, and
	// nothing is shown for an unknown status.
	private void choosePrinter(int index, PrinterListOld _printerList) {
		if ("idle".equals(_printerList.getRealStatus())) {
			Other.printIp = _printerList.getPrinterIp();
			printCode = _printerList.getPrinterCode();
			currentChoosePrinter = _printerList;
			updatePrice();
			formatAmount();
			for (ImageView view : images) {
				view.setImageResource(R.drawable.select_no);
			}
			images.get(index).setImageResource(R.drawable.select_yes);
			// Remembered so that buildPrinterView re-selects this printer after the list is
			// rebuilt.
			Other.selectPrinterCode = _printerList.getPrinterCode();
		} else {
			if ("busy".equals(_printerList.getRealStatus())) {
				Toast.makeText(context, "打印机正忙", Toast.LENGTH_SHORT).show();
			} else if ("error".equals(_printerList.getRealStatus())) {
				Toast.makeText(context, "打印机状态异常", Toast.LENGTH_SHORT).show();
			} else if ("queryError".equals(_printerList.getRealStatus())) {
				Toast.makeText(context, "打印机状态查询失败", Toast.LENGTH_SHORT).show();
			}
		}

	}
	// Running count of printer rows built, used as the icon index for each new printer.
	int printerIndex = 0;

	// Check icons of all printer rows in creation order. It is appended to by buildPrinterView and
	// indexed by choosePrinter.
	List<ImageView> images = new ArrayList<ImageView>();

	private void initview() {

		// The thread policy only logs disk and network access on the main thread. The VM policy
		// kills the process on a leaked SQLite or closeable object.
		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
				.penaltyLog().build());
		StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
				.penaltyLog().penaltyDeath().build());

		// The default paper size 5 is the same value the A4 button sets, and that button is marked
		// selected below.
		JpegDivide.paperSize = 5;
		PrintCommand.paperSize = 5;
		Bundle b = getIntent().getExtras();
		if (b != null) {
			isReturnIndex = b.getBoolean("isReturnIndex", false);
		}
		modelA4Btn.setSelected(true);
		count_d.setText("" + Other.printImageList.size());
		LoadingActivity.waitTime = 3500;
		print_rate.setText(" ---");
		total_money.setText(" ¥ 0.00");
		// If the phone is already on the SSID in CommonMeta.SSID_A_NAME, the cached printer map is
		// used: polling while some status is missing, a direct redraw when all are known, or a
		// fresh query when the map is empty. Otherwise Wi-Fi switching runs on a thread and
		// switchWifiHandler continues with the same logic on message 200.
		String mssid = getSprintUtil(context).getmssid();
		if (mssid.equals(CommonMeta.SSID_A_NAME)) {
			if (mPrinterMap.size() > 0) {
				boolean bb = true;
				for (Entry<String, PrinterListOld> mEntry : mPrinterMap.entrySet()) {
					if (mEntry.getValue().getRealStatus() == null || "".equals(mEntry.getValue().getRealStatus())) {
						bb = false;
						break;
					}
				}
				if (!bb) {
					monitoringPrinter();
				} else {
					buildPrinterView();
				}
			} else {
				queryPrinter();
			}
		} else {
			Toast.makeText(context, "正在连接至纸鹤WIFI！", Toast.LENGTH_SHORT).show();
			showLoadingDialog();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					getSprintUtil(context).switchWIFISSID(switchWifiHandler);
				}
			});
			thread.start();
		}

		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Switches the phone back to its previous Wi-Fi before leaving.
				getSprintUtil(PrintUpActivity.this.context).switchOldWIFISSID();
				PrintUpActivity.this.finish();
			}
		});
		domoney.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrintUpActivity.this,
						PreDepositActivity.class));
			}
		});


		// Both paper buttons only set the static paper size used by JpegDivide and PrintCommand.
		// They do not change the price strategy or the button selection state.
		model6Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				JpegDivide.paperSize = 13;
				PrintCommand.paperSize = 13;
			}
		});


		modelA4Btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				JpegDivide.paperSize = 5;
				PrintCommand.paperSize = 5;
			}
		});


		// Each change of the copy count asks for the total again. Changes are ignored until a
		// printer has set printRate.
		adds.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!StringUtil.isEmpy(printRate)) {
					mcount++;
					count.setText(mcount + "");
					formatAmount();
				}
			}
		});

		addfs.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (!StringUtil.isEmpy(printRate)) {
					if (mcount > 1) {
						mcount--;
						count.setText(mcount + "");
						formatAmount();
					} else {
						Toast.makeText(context, "已经不能再减少啦", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});

		// Receives TransAsyncTask results from createOrder and ignores them while paused. On 998
		// it opens PrintResultActivity with printStatus 99, on 999 with 98, and on 103 it opens
		// PrintLoadingActivity with printStatus 100. The group flag decides which printType is
		// sent to PrintResultActivity.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (!isResume) { return; }
				switch (msg.what) {
				case 998:
					hideLoadingDialog();
					Toast.makeText(PrintUpActivity.this.context, "打印失败，请联系系统管理员！", Toast.LENGTH_SHORT).show();
					Intent intent1 = new Intent(PrintUpActivity.this, PrintResultActivity.class);
					if (Other.isBandPrint) {
						intent1.putExtra("printType", "printquerybatchRes");
					} else {
						intent1.putExtra("printType", "qrderdetailRes");
					}
					intent1.putExtra("isBandPrint", Other.isBandPrint);
					intent1.putExtra("orderNo", orderNo);
					intent1.putExtra("printStatus", "99");
					startActivity(intent1);
					finish();
					break;
				case 999:
					hideLoadingDialog();
					Toast.makeText(PrintUpActivity.this.context, "打印失败，请检查手机网络或者更换打印机！", Toast.LENGTH_SHORT)
					.show();
					Intent intent = new Intent(PrintUpActivity.this,
							PrintResultActivity.class);
					intent.putExtra("isBandPrint", Other.isBandPrint);
					intent.putExtra("orderNo", orderNo);
					if (Other.isBandPrint) {
						intent.putExtra("printType", "printquerybatchRes");
					} else {
						intent.putExtra("printType", "qrderdetailRes");
					}
					intent.putExtra("printStatus", "98");
					startActivity(intent);
					finish();
					break;
				case 103:
					hideLoadingDialog();
					PrintUpActivity.this.finish();
					Intent intent2 = new Intent(PrintUpActivity.this, PrintLoadingActivity.class);
					intent2.putExtra("printStatus", "100");
					intent2.putExtra("orderNo", orderNo);
					intent2.putExtra("isBandPrint", Other.isBandPrint);
					startActivity(intent2);
					break;

				default:
					Log.i("_____print_____", msg.what + "");
					break;
				}

			}
		};

		creat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// If any printer still lacks a status, the refresh button only redraws the list.
				// Otherwise a confirmation dialog reloads the balance, shows the loading dialog
				// through message 2, and runs queryPrinter on a worker thread.
				boolean b = false;
				for (Entry<String, PrinterListOld> mEntry : mPrinterMap.entrySet()) {
					if (mEntry.getValue().getRealStatus() == null || "".equals(mEntry.getValue().getRealStatus())) {
						b = true;
						break;
					}
				}
				if (b) {
					queryPrinterHandler.sendEmptyMessage(3);
					Toast.makeText(context, "打印机正在检测中...", Toast.LENGTH_SHORT).show();
				} else {
					new AlertDialog.Builder(context)
					.setTitle("确认重新加载所有打印机吗？")
					.setIcon(android.R.drawable.ic_dialog_info)
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							queryMember();
							queryPrinterHandler.sendEmptyMessage(2);
							Thread thread = new Thread(new Runnable() {
								@Override
								public void run() {
									queryPrinter();
								}
							});
							thread.start();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
						}
					}).show();
				}

			}
		});

		up_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pay();
			}
		});

		// FLAG_ACTIVITY_CLEAR_TOP plus request code 1. onActivityResult updates the member count
		// when the result is RESULT_OK.
		bind_print.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent();
				intent.setClass(context, MemberGroupSelectActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivityForResult(intent, 1);
			}
		});

	}

	// Shows a non-cancelable spinner, then dismisses it from a background thread after time
	// milliseconds.
	public void dialogd(Context context, String message, final int time) {
		mypDialog = new ProgressDialog(context);
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mypDialog.setMessage(message);
		mypDialog.setProgress(0x3b);
		mypDialog.setIndeterminate(false);
		mypDialog.setCancelable(false);
		mypDialog.show();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(time);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mypDialog.dismiss();
			}
		});
		thread.start();
	}



	/**
	 * 支付处理
	 */
	public void pay() {
		// The loading dialog is shown first and hidden on every early exit below, as well as on
		// each failure branch of the later steps.
		showLoadingDialog();
		if (printing) {
			Toast.makeText(context, "您的订单正在打印中...", Toast.LENGTH_SHORT).show();
			hideLoadingDialog();
		} else {
			// Claiming printing here blocks a second tap and defers formatAmount until payment
			// ends.
			printing = true;
			if (StringUtil.isEmpy(printRate)) {
				Toast.makeText(context, "您未选择打印机", Toast.LENGTH_SHORT).show();
				printing = false;
				hideLoadingDialog();
			} else {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// checkStatus talks to the printer over the network, so it runs off the
						// main thread. Its result is handled on the UI thread by payChecked.
						final Map<String, Object> map = SprintUtil.checkStatus(10000, Other.printIp);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								payChecked(map);
							}
						});
					}
				}).start();
			}
		}
	}

	// Acts on the printer status returned by checkStatus. When the printer is idle, it checks that
	// every image file exists, stopping at the first missing path. It then clears the remembered
	// printer and group flag, and sends a group payment if members were chosen or a single payment
	// otherwise. Every non-idle status resets printing and hides the dialog.
	private void payChecked(Map<String, Object> map) {
				if ("idle".equals(map.get("printerStatus"))) {
					StringBuilder fileName = new StringBuilder();
					StringBuilder filePath = new StringBuilder();
					String prex = "";
					File file;
					String name = "";
					for (int i = 0; i < Other.printImageList.size(); i++) {
						file = new File(Other.printImageList.get(i).getUrl());
						if (!file.exists()) {
							name = Other.printImageList.get(i).getUrl();
							break;
						}
						fileName.append(prex + "MFID_" + i);
						filePath.append(prex
								+ Other.printImageList.get(i).getUrl());
						prex = ",";
					}
					// name holds the first path whose file does not exist. The whole payment is
					// aborted with that path in the toast.
					if (!"".equals(name)) {
						Toast.makeText(context, "文件名[" + name + "]不合法", Toast.LENGTH_SHORT).show();
						printing = false;
						hideLoadingDialog();
						return;
					}
					// Cleared before applying, so the next buildPrinterView does not auto-select
					// this printer. printApplyFor sets isBandPrint back to true on success.
					Other.selectPrinterCode = null;
					Other.isBandPrint = false;
					// When checkBalance returns false, its dialog decides whether printApplyFor
					// still runs.
					if (Other.memberList != null && Other.memberList.size() > 0) {
						boolean isCheckOK = checkBalance();
						if (isCheckOK) {
							printApplyFor();
						}
					}else {
						// Checks only the unit price times the copy count. For example, printRate
						// "0.50" with mcount 3 needs a balance of at least 1.5.
						if (Float.valueOf(printRate) * mcount > myBalance) {
							Toast.makeText(context, "您的余额不足，请充值后打印", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						}
						printApply();
					}
				} else if("error".equals(map.get("printerStatus")) || "queryError".equals(map.get("printerStatus"))) {
					Toast.makeText(context, "打印机不可用", Toast.LENGTH_SHORT).show();
					printing = false;
					hideLoadingDialog();
				} else if ("busy".equals(map.get("printerStatus"))) {
					Toast.makeText(context,"打印机正忙", Toast.LENGTH_SHORT).show();
					printing = false;
					hideLoadingDialog();
				} else {
					Toast.makeText(context, "打印机状态检测中", Toast.LENGTH_SHORT).show();
					printing = false;
					hideLoadingDialog();
				}
	}

	// Compares totalMoney with each chosen member's balance. Returns true only when nobody is
	// short. If some members are short, it shows a dialog listing them: "continue" calls
	// printApplyFor and "cancel" resets the payment state. Either way the method returns false.
	// For example, totalMoney "2.00" against balances "5.00" and "1.50" lists only the second
	// member.
	public boolean checkBalance(){
		boolean flag=false;
		List<MemberVo> lessMember = new ArrayList<MemberVo>();
		StringBuffer memberNames=new StringBuffer();
		if (Other.memberList !=null &&Other.memberList.size()>0){
			for (MemberVo memberVo:Other.memberList){
				// Float.valueOf throws NumberFormatException on an empty or non-numeric total or
				// balance.
				if (Float.valueOf(totalMoney)>Float.valueOf(memberVo.getBalance())){
					lessMember.add(memberVo);
					memberNames.append(memberVo.getMemberName().trim()+"、");
				}
			}
		}
		// Each name is followed by a separator, and the last one is cut off before the message is
		// shown.
		if (lessMember.size()>0){
			Builder builder = new AlertDialog.Builder(context);
			builder.setTitle("友情提醒");
			// 去掉末尾的分隔符
			builder.setMessage(memberNames.substring(0,memberNames.length()-1)+"余额不足!");
			builder.setPositiveButton("继续打印", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					printApplyFor();
				}
			});
			builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					printing = false;
					hideLoadingDialog();
				}
			});
			Dialog noticeDialog = builder.create();
			noticeDialog.show();
		}else{
			flag=true;
		}
    return flag;
	}

	/**
	 * 申请支付
	 */
	private void printApplyFor() {
		// Group payment. It needs a location in bdLocation and sends the chosen member codes plus
		// the file list. On success it counts the members whose payment went through. If at least
		// one did, every image is queued with copyNum copies and PrintInfoActivity is opened. If
		// none did, the loading dialog is hidden.
		if (BaseActivity.bdLocation == null) {
			Toast.makeText(context, "无法获取经纬度！", Toast.LENGTH_LONG).show();
			printing = false;
			hideLoadingDialog();
		} else {
			Map<String, String> params = Other.getReqParams(context);
			String token = preferences.getString("token", "");
			String userCode = preferences.getString("userCode", "");
			params.put("token", token);
			params.put("printerCode", printCode);
			params.put("memberCode",userCode);
			params.put("billingMethod", BillingMethodEnum.B.getNo());
			params.put("printMethod", PrintMethodEnum.B.getNo());
			params.put("otherMemberCodes",getMemberListStr());
			params.put("printFiles",getFileListStr());
			Log.i(tagName,"https://api.papercrane.example/atm-openapi/authprint/apply"+currentParamList.getParamId());
			showLoadingDialog();
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post("https://api.papercrane.example/atm-openapi/authprint/apply", Other.handleMap(params), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					printing = false;
					hideLoadingDialog();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					printing = false;
					PrintApplyForRes res = JSONObject.parseObject(content, PrintApplyForRes.class);
					if (res.isSuccess()) {
						Other.isBandPrint = true;
						copyNum = 1;
						orderNo = res.getBatchPrintOrderNo();
						authCode = res.getAuthCode();
						signMsg="000000000000000000";
						Other.odUri = new ArrayList<Uri>();
						int sucStudent=0;
						StringBuffer failStudentName = new StringBuffer();
						if (res.getPrintOrderDetails()!=null){
							// A failed detail whose member code is missing or matches no chosen
							// member still adds a bare separator, so the tip keeps one entry per
							// failure.
							for(PrintApplyRes printApplyRes:res.getPrintOrderDetails()){
								if (printApplyRes.isSuccess()){
									sucStudent++;
								}else{
									MemberVo memberVo = null;
									if (printApplyRes.getMemberCode()!=null){
										memberVo=getMemberVo(printApplyRes.getMemberCode());
									}
									if (memberVo!=null){
										failStudentName.append(memberVo.getMemberName().trim()+"、");
									}else{
										failStudentName.append("、");
									}
								}
							}
						}
						String failStudentTips="";
						if (failStudentName.length()>0){
							failStudentTips=failStudentName.substring(0,failStudentName.length()-1)+"支付失败！";
						}
						if (sucStudent>=1){
							Toast.makeText(PrintUpActivity.this.context, "打印"+Other.memberList.size()+"份,成功支付"+sucStudent+"份，"+failStudentTips, Toast.LENGTH_LONG).show();
							PrintInfoDetail printInfoDetail = new PrintInfoDetail();
							printInfoDetail.setAuthCode(res.getAuthCode());
							printInfoDetail.setOrderNo(res.getBatchPrintOrderNo());
							printInfoDetail.setMduplexMode(0);
							printInfoDetail.setIp(Other.printIp);
							printInfoDetail.setBandPrint(true);
							ArrayList<PrintFile> printFileList = new ArrayList<PrintFile>();
							// For example, mcount 2 with 2 of 3 members paid gives copyNum 4. Each
							// image is then added once with copy count 4.
							copyNum=mcount*sucStudent;
							for (int i = 0; i < Other.printImageList.size(); i++) {
								PrintConfig.fromImage(printFileList, PrintUpActivity.this.context,
										Other.printImageList.get(i).getUrl(),
										copyNum, 0.5f);
							}

							Intent intent = new Intent(PrintUpActivity.this, PrintInfoActivity.class);
							intent.putExtra("printInfoDetail", printInfoDetail);
							intent.putParcelableArrayListExtra("printFileList", printFileList);
							// Finishing before startActivity means the back button from the print
							// screen does not return here.
							PrintUpActivity.this.finish();
							startActivity(intent);
						}else{
							Toast.makeText(PrintUpActivity.this.context, "打印"+Other.memberList.size()+"份，全部支付失败！",Toast.LENGTH_LONG).show();
							hideLoadingDialog();
						}
					} else {
						hideLoadingDialog();
						Toast.makeText(PrintUpActivity.this.context, res.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	// Linear search of Other.memberList by code. Returns null when the list is null or has no
	// match.
	public MemberVo getMemberVo(String memberCode) {
		if (Other.memberList !=null){
			for (MemberVo memberVo:Other.memberList){
				if (memberVo.getMemberCode().equals(memberCode)){
					return memberVo;
				}
			}
		}
		return null;
	}

	/**
	 * 普通支付
	 */
	private void printApply() {
		// Single-user payment with print method A and no member list. On success every image is
		// added once per copy with a copy count of 1. For example, 2 images with mcount 3 give 6
		// PrintFile entries in the order image1, image2, image1, image2, image1, image2.
		if (BaseActivity.bdLocation == null) {
			Toast.makeText(context, "无法获取经纬度！", Toast.LENGTH_LONG).show();
			printing = false;
			hideLoadingDialog();
		} else {
			Map<String, String> params = Other.getReqParams(context);
			String token = preferences.getString("token", "");
			String userCode = preferences.getString("userCode", "");
			params.put("token", token);
			params.put("printerCode", printCode);
			params.put("memberCode",userCode);
			params.put("billingMethod", BillingMethodEnum.B.getNo());
			params.put("printMethod", PrintMethodEnum.A.getNo());
			params.put("printFiles",getFileListStr());
			Log.i(tagName,"https://api.papercrane.example/atm-openapi/print/apply"+currentParamList.getParamId());
			showLoadingDialog();
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post("https://api.papercrane.example/atm-openapi/print/apply",  Other.handleMap(params), new AsyncHttpResponseHandler() {
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					printing = false;
					hideLoadingDialog();
				}

				@Override
				public void onSuccess(String content) {
					super.onSuccess(content);
					printing = false;
					copyNum = 1;
					PrintApplyRes res = JSONObject.parseObject(content, PrintApplyRes.class);
					if (res.isSuccess()) {
						PrintInfoDetail printInfoDetail = new PrintInfoDetail();
						printInfoDetail.setAuthCode(res.getAuthCode());
						printInfoDetail.setOrderNo(res.getPrintOrderNo());
						printInfoDetail.setMduplexMode(0);
						printInfoDetail.setIp(Other.printIp);
						printInfoDetail.setBandPrint(false);
						ArrayList<PrintFile> printFileList = new ArrayList<PrintFile>();
						for (int m = 0; m < mcount; m++) {
							for (int i = 0; i < Other.printImageList.size(); i++) {
								PrintConfig.fromImage(printFileList, PrintUpActivity.this.context, Other.printImageList.get(i).getUrl(), 1, 0.5f);
							}
						}

						Intent intent = new Intent(PrintUpActivity.this, PrintInfoActivity.class);
						intent.putExtra("printInfoDetail", printInfoDetail);
						intent.putParcelableArrayListExtra("printFileList", printFileList);
						PrintUpActivity.this.finish();
						startActivity(intent);
					} else {
						hideLoadingDialog();
						Toast.makeText(PrintUpActivity.this.context, res.getErrorMsg(), Toast.LENGTH_LONG).show();
					}
				}
			});
		}
	}

	@SuppressWarnings("static-access")
	public String getFileListStr() {
		// Builds one JSON object per image, each marked as page 0 to 1 with the current price
		// strategy and copy count. It is reached from pay only after printRate was non-empty, and
		// updatePrice sets printRate together with currentParamList.
		JSONArray jsonArray = new JSONArray();
		for (PrintImage printImage : Other.printImageList) {
			JSONObject json = new JSONObject();
            json.put("printFileMode",printImage.getPrintModelEnum().getNo());
            //本地文件不需要传递该参数
            if(PrintModelEnum.LOCAL.compareTo(printImage.getPrintModelEnum())!=0){
                json.put("printFileCode",printImage.getBusinessCode());
            }
            // The MD5 is computed on first use and cached on the PrintImage. If the file is
            // missing, the error is logged and printFileMD5 is sent as null.
            if (printImage.getMd5Str()==null){
                try {
                    printImage.setMd5Str(Other.getMd5ByFile(new File(printImage.getUrl())));
                } catch (FileNotFoundException e) {
                    Log.e("printImage.getUrl()文件不存在");
                }
            }
            json.put("printFileMD5",printImage.getMd5Str());
            json.put("printFileName",printImage.getName());
			json.put("printStartPage", "0");
			json.put("printFilePath", printImage.getUrl());
			json.put("printFileType", "IMG");
			json.put("priceStrategyCode",currentParamList.getParamId());
			json.put("printEndPage", "1");
			json.put("copyCount", mcount + "");
			jsonArray.add(json);
		}
		return jsonArray.toJSONString();
	}

	// Returns a JSON array of the chosen members' codes, or an empty array when none are chosen.
	public String getMemberListStr() {
		List<String> memberList = new ArrayList<String>();
		if (Other.memberList != null) {
			for (MemberVo memberVo : Other.memberList) {
				memberList.add(memberVo.getMemberCode());
			}
		}
		return JSONObject.toJSONString(memberList);
	}

	// Submits an order with page range and copy count. On result "1" it queues one Uri per image
	// per copy, mcount times over the list, and starts TransAsyncTask with mHandler, which later
	// reports 998, 999 or 103.
	private void createOrder(String fileName, String filePath,
			String fileType, int startPage, int endPage, int totalPage) {
		showLoadingDialog();
		if (BaseActivity.bdLocation == null) {
			Toast.makeText(context, "无法获取经纬度！", Toast.LENGTH_LONG).show();
		} else {
			RequestParams params = new RequestParams();
			String terminalCode = Other.Get_the_system(getApplicationContext(),
					2);
			String token = preferences.getString("token", "");
			String userCode = preferences.getString("userCode", "");
			params.put("terminalCode", terminalCode);
			params.put("token", token);
			params.put("userCode", userCode);
			params.put("printerCode", printCode);
			params.put("fileName", fileName);
			params.put("filePath", filePath);
			params.put("fileType", fileType);
			params.put("startPage", startPage + "");
			params.put("endPage", endPage + "");
			params.put("totalPage", totalPage + "");
			params.put("paperType", "1");
			params.put("printCount", mcount + "");
			showLoadingDialog();
			AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
			asyncHttpClient.post("https://api.papercrane.example/api/submitOrder.htm", params,
					new AsyncHttpResponseHandler() {
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							printing = false;
							hideLoadingDialog();
						}

						@Override
						public void onSuccess(String content) {
							super.onSuccess(content);
							printing = false;
							SubmitorderRes res = JSONObject.parseObject(
									content, SubmitorderRes.class);
							if (res.getResult().equals("1")) {
								orderNo = res.getOrderNo();
								authCode = res.getAuthCode();
								signMsg = "000000000000000000";
								Other.odUri = new ArrayList<Uri>();
								for (int m = 0; m < mcount; m++) {
									for (int i = 0; i < Other.printImageList
											.size(); i++) {
										File file = new File(
												Other.printImageList
												.get(i)
												.getUrl());
										Other.odUri.add(Uri
												.fromFile(file));
									}
								}

								printOrderNo = res.getPrintOrderNo();
								new TransAsyncTask(Other.odUri, mHandler,
										getApplicationContext()).execute();
							} else {
								hideLoadingDialog();
								Toast.makeText(PrintUpActivity.this.context,
										res.getErrorMsg(), Toast.LENGTH_LONG)
										.show();
							}
						}
					});
		}
	}

	// Loads the balance and group info. A failure schedules another attempt 1 s later for as long
	// as no response has arrived and the activity is resumed.
	private void queryMember() {
		RequestParams params = new RequestParams();
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		String token = preferences.getString("token", "");
		String userCode = preferences.getString("userCode", "");
		params.put("terminalCode", terminalCode);
		params.put("token", token);
		params.put("userCode", userCode);
		Log.i(tagName, "https://api.papercrane.example/api/queryMember.htm?userCode="+userCode+"&terminalCode"+terminalCode);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		// Reset before each request, so each attempt in the retry chain can schedule the next one.
		hasFindYE=false;
		asyncHttpClient.post("https://api.papercrane.example/api/queryMember.htm", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure(Throwable error, String content) {
						super.onFailure(error, content);
						if(!hasFindYE && isResume){
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									queryMember();
								}
							}, 1000);
						}
					}

					@Override
					public void onSuccess(String content) {
                        // Marked before parsing, so that a failure of another overlapping call
                        // does not schedule a further retry.
                        hasFindYE=true;
						super.onSuccess(content);
						Log.i(tagName, "返回结果：" + content);
						QuerymemberRes resp = JSONObject.parseObject(content, QuerymemberRes.class);
						if (resp.getResult().equals("1")) {
							myBalance = Float.valueOf(resp.getBalance());
							my_money.setText("¥ " + resp.getBalance());
							// The group-print controls become visible only when the member has at
							// least one group.
							if (resp.getGroupList() !=null && resp.getGroupList().size()>0){
								bind_print_info.setVisibility(View.VISIBLE);
							}
						} else {
							makeToast(resp.getErrorMsg());
							Other.ischeckLogin(PrintUpActivity.this.context, resp.getErrorCode(), true);
						}
					}
				});
	}


	/**
	 * 初始化打印单价，价格策略
	 */
	private boolean updatePrice() {
		// Picks the first strategy of the current printer whose id contains "SIMPLEX_A4" and shows
		// its rate and paper type. Returns false when there is no printer, no list or no match,
		// and then leaves the earlier printRate and currentParamList unchanged.
		boolean isflag=false;
		if (currentChoosePrinter == null) {return isflag;}
		if(currentChoosePrinter.getParamList()==null){
			return isflag;
		}
		List<ParamList> params = currentChoosePrinter.getParamList();
		String key = "SIMPLEX_A4";
		for(ParamList paramList:params){
			if (paramList.getParamId().contains(key)) {
				printRate = paramList.getPrintRate();
				currentParamList = paramList;
				print_rate.setText(printRate);
				paper_type.setText("规格：" + paramList.getPaperType());
				isflag = true;
				break;
			}
		}
		return isflag;
	}


	// Drives the printer list. Message 0 retries queryPrinter after 1 s, 1 and 3 hide the loading
	// dialog and redraw, 2 shows the loading dialog, and 10 reports that checking has finished.
	// Messages arriving while paused are dropped.
	Handler queryPrinterHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (!isResume) { return; }
			Log.i("_____main_____", msg.what + "");
			switch (msg.what) {
			case 0:
				hideLoadingDialog();
				Toast.makeText(context, "连接服务器失败，正在尝试重新连接!", Toast.LENGTH_SHORT).show();
				queryPrinterHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						queryPrinter();
					}
				}, 1000);
				break;
			case 1:
				hideLoadingDialog();
				buildPrinterView();
				break;
			case 2:
				showLoadingDialog();
				break;
			case 3:
				hideLoadingDialog();
				buildPrinterView();
				break;
			case 10:
				Toast.makeText(context, "打印机检测完毕", Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	// With a location it passes queryPrinterHandler to getSprintUtil(context).queryPrinter.
	// Without one it waits for the GPS_SUCCESS broadcast, and mBroadcastReceiver then calls this
	// method again.
	public void queryPrinter() {
		if (bdLocation != null) {
			getSprintUtil(context).queryPrinter(queryPrinterHandler);
		} else {
			_registerReceiver();
		}
	}

	// Follows Wi-Fi switching. 41 reports the switch, 45 retries at once, 42 retries after 1 s on
	// a thread, and 43 finishes the activity. 200 continues exactly like initview when the phone
	// is already on the network. Unlike the other handlers, it does not check isResume.
	Handler switchWifiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 41:
				Toast.makeText(context, "已切换[" + CommonMeta.SSID_A_NAME + "]", Toast.LENGTH_LONG).show();
				break;
			case 45:
				Toast.makeText(context, "切换wifi异常", Toast.LENGTH_LONG).show();
				getSprintUtil(context).switchWIFISSID(switchWifiHandler);
				break;
			case 43:
				Toast.makeText(context, "切换wifi异常,请确认[" + CommonMeta.SSID_A_NAME + "]存在", Toast.LENGTH_LONG).show();
				finish();
				break;
			case 42:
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
			case 200:
				hideLoadingDialog();
				if (mPrinterMap.size() > 0) {
					boolean bb = true;
					for (Entry<String, PrinterListOld> mEntry : mPrinterMap.entrySet()) {
						if (mEntry.getValue().getRealStatus() == null || "".equals(mEntry.getValue().getRealStatus())) {
							bb = false;
							break;
						}
					}
					if (!bb) {
						monitoringPrinter();
					} else {
						buildPrinterView();
					}
				} else {
					queryPrinter();
				}
				break;
			}
		}
	};

	// Handles only the first GPS_SUCCESS: it unregisters itself before querying, so later
	// broadcasts do not trigger duplicate queries.
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Other.GPS_SUCCESS)) {
				unregisterReceiver(mBroadcastReceiver);
				queryPrinter();
			}
		}
	};

	// Registers the same receiver instance on each call.
	public void _registerReceiver() {
		IntentFilter filter = new IntentFilter(Other.GPS_SUCCESS);
		registerReceiver(mBroadcastReceiver, filter);
	}

}
