/*
 * Prints a chosen page range of a PDF to a nearby network printer. The PDF named by Other.printPDF
 * is opened while the screen is being constructed, and on creation SprintUtil is asked for nearby
 * printers on a background thread. Each result reaches queryPrinterHandler, which rebuilds a
 * selectable printer list. The user picks an idle printer, page range, copy count and duplex mode,
 * and formatAmount keeps the price current. The print button rechecks the printer off the UI
 * thread, validates the range, then createOrder fills Other.odUri with page image URIs and starts
 * the conversion task, whose progress comes back through mHandler. Both handlers act only while
 * the screen is resumed.
 */
package com.obletix.eprint.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.R;
import com.obletix.eprint.adapter.ContetnAdapterTWO;
import com.obletix.eprint.entity.ContentMork;
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.other.MyListView;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.asynctask.AsyncPdfTransTask_New;
import com.obletix.eprint.sprint.asynctask.TransAndSendPdfAsyncTask;
import com.obletix.eprint.sprint.network.PdfPrintCommand_New;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.util.StringUtil;
import com.external.activeandroid.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.lanreren.pdfdroid.codec.PdfContext;
import org.lanreren.pdfdroid.codec.PdfDocument;

public class PrintUpSchemaActivity extends BaseActivity{
	
	/**
	 * Static flag shared by every instance; while it is true, each mHandler case drops its
	 * message, so a job's events are ignored while the screen is paused.
	 */
	public static boolean hasResult = false;
	
	/**
	 * Name prefix of the blank-page JPEGs; createOrder looks for "<prefix>.jpeg", and
	 * saveBlankToFile builds that same name by cutting the last character and appending index 0.
	 */
	public static String blank_file_name_prex = "blank_page_0";
	
	@BindView(id=R.id.start)
	EditText start;
	@BindView(id=R.id.end)
	EditText end;
	@BindView(id=R.id.max_end)
	TextView max_end;
	@BindView(id=R.id.printer_list)
	LinearLayout printer_list;
	@BindView(id=R.id.radio_pr_model_one)
	Button modelOneBtn;
	@BindView(id=R.id.radio_pr_model_double)
	Button modelDoubleBtn;
	@BindView(id=R.id.radio_pr_model_double2)
	Button modelDoubleBtn2;
	@BindView(id=R.id.up_btn)
	Button up_btn;//打印按钮
	@BindView(id=R.id.domoney)
	TextView domoney;
	@BindView(id=R.id.my_money)
	TextView my_money;
	@BindView(id=R.id.back)
	ImageView back;
	@BindView(id=R.id.count_d)
	TextView count_d;
	@BindView(id=R.id.creat)
	TextView creat;
	@BindView(id=R.id.count)
	TextView count;
	@BindView(id=R.id.adds)
	ImageView adds;
	@BindView(id=R.id.addfs)
	ImageView addfs;
	@BindView(id=R.id.content_list)
	MyListView content_list;
	ContetnAdapterTWO contentAdapter;
	ArrayList<ContentMork> contentMorks;
	@BindView(id=R.id.total_money)
	TextView total_money;
	@BindView(id=R.id.paper_type)
	TextView paper_type;
	@BindView(id=R.id.print_rate)
	TextView print_rate;
	
	/**
	 * startPage is zero-based and inclusive; endPage is the one-based last page typed, which is
	 * also the exclusive zero-based end; totalPage is their difference.
	 */
	int startPage;
	int endPage;
	int totalPage;
	public String printCode;
	/**
	 * Per-page price string from the chosen printer's first parameter entry. Empty means no
	 * printer is selected, which disables the copy buttons and makes the print button refuse.
	 */
	public String printRate;
	/**
	 * Must hold orderNo and authCode before createOrder runs; it is static and is not filled in
	 * this class.
	 */
	public static JSONObject orderInfo;
	public String orderNo;
	public static String authCode;
	public static String printFileId="";
	public static String signMsg="";
	public static String TRANS_MSG="";
	PdfContext pdf_conext = new PdfContext();
	/**
	 * Opened during construction, before onCreate, so Other.printPDF must already be set when the
	 * screen is launched; its page count bounds the end field.
	 */
	PdfDocument pdfDocument = pdf_conext.openDocument(Other.printPDF.getUrl());
	
	public ProgressDialog mypDialog;
	
	private boolean isResume = false;
	
	/**
	 * Guards the print button against a second submission; every failure path in the button
	 * handler and printChecked resets it, while a started job leaves it set.
	 */
	boolean printing = false;
	
	public static  File cache =new File(Environment.getExternalStorageDirectory(),"cache");

	@Override
	public int getLayoutResId() {
		return R.layout.activity_printupsdcard;
	}
	/**
	 * Total = rate × copies × (end − start + 1), kept in BigDecimal so no floating-point rounding
	 * appears. For rate 0.50, two copies and pages 3 to 6: 0.50 × 2 × 4 = 4.00. An empty field or
	 * no selected printer shows 0.00 instead.
	 */
	private void formatAmount(){
		if(TextUtils.isEmpty(end.getText()) || TextUtils.isEmpty(start.getText()) || TextUtils.isEmpty(printRate)) {
			total_money.setText(" ¥ " + "0.00");
		}
		else {
			BigDecimal totalAmount = new BigDecimal(printRate).multiply(new BigDecimal(mcount)).multiply(new BigDecimal(end.getText().toString()).add(new BigDecimal(1)).subtract(new BigDecimal(start.getText().toString())));
			total_money.setText(" ¥ " + totalAmount.toPlainString());
		}
	}
	/**
	 * Receives printer-query progress: 2 shows the loading dialog, 1 and 3 rebuild the printer
	 * list, 0 is a failed server connection and 10 announces that checking is done.
	 */
	Handler queryPrinterHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages arriving while paused are dropped, which also ends the retry loop of case 0
			// until a new query is started.
			if(isResume) {
				Log.i("_____main_____", msg.what + "");
				switch (msg.what) {
					case 0:
						hideLoadingDialog();
						Toast.makeText(context, "连接服务器失败，正在尝试重新连接!", Toast.LENGTH_SHORT).show();
						// On a failed server connection it queries again one second later, for as
						// long as the screen stays resumed.
						queryPrinterHandler.postDelayed(new Runnable() {
							@Override
							public void run() {
								getSprintUtil(context).queryPrinter(queryPrinterHandler);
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
		}
	};
	DecimalFormat decimalFormat = new DecimalFormat("0.00");
	
	public int selIndex = 0;
	public float myBalance = 0.0F;
	public int len = 0;
	
	/**
	 * Progress counters for the current job; createOrder sets each total to the page count of one
	 * copy and zeroes each count.
	 */
	private int transCount = 0;
	private int transTotal = 0;
	private int devidCount = 0;
	private int devidTotal = 0;
	private int sendCount = 0;
	private int sendTotal = 0;
	/**
	 * Only ever set to true in this class, so the send thread starts at most once per screen
	 * instance.
	 */
	private boolean isStart = false;
	
	/**
	 * Advances one counter per event (0 the conversion count, 1 the send count, 2 the devid count)
	 * and toasts a summary. Send and devid counts stop at their totals; the conversion count has
	 * no cap. The first event of any kind also starts the thread that sends the URIs in
	 * Other.odUri, so sending begins only after the conversion task has reported.
	 */
	public void toastPrintInfo(int mtype){
		synchronized ("accessibility") {
			if(mtype == 0){
				transCount ++;
			}else if(mtype == 1){
				if(sendCount < sendTotal){
					sendCount ++;
				}
			}else if(mtype == 2){
				if(devidCount < devidTotal){
					devidCount ++;
				}
			}
			if(!isStart){
				isStart = true;
				sendPdfThread = new Thread(new AsyncPdfTransTask_New(Other.odUri, mHandler, context));
				sendPdfThread.start();  
			}
			StringBuffer buffer = new StringBuffer();
			
			
			buffer.append("PDF文件共打印").append(transTotal).append("张\n");
			buffer.append("正在转换第").append(transCount).append("张\n");
			if(sendCount > 0){
				buffer.append("正在传送第").append(sendCount).append("张至打印机\n");
			}
			// A negative speed is shown as 0.00.
			AsyncPdfTransTask_New.mspeed = AsyncPdfTransTask_New.mspeed>0?AsyncPdfTransTask_New.mspeed:0;
			buffer.append("传送速度：").append(decimalFormat.format(AsyncPdfTransTask_New.mspeed)).append("kb/s");
			
			Toast.makeText(context, buffer, Toast.LENGTH_SHORT).show();
		}
	} 
	
	private Handler mHandler;
	
	private Thread transPdfThread;
	private Thread sendPdfThread;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		// hasResult is static and onPause sets it to true, so it must be cleared here and on resume
		// or progress messages from a new job would be dropped.
		hasResult = false;
		
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
		.penaltyLog() //打印logcat
		.build();
		StrictMode.setThreadPolicy(policy);
		// Because of penaltyDeath, a leaked closable object or SQLite object ends the process
		// instead of only logging.
		StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects() //探测SQLite数据库操作 
        .penaltyLog() //打印logcat 
        .penaltyDeath()
        .build();
        StrictMode.setVmPolicy(vmPolicy);
        LoadingActivity.waitTime = 3500;
        print_rate.setText(" ---");
        total_money.setText(" ¥ " + "0.00");
		initview();
		
		PdfPrintCommand_New.mduplexMode=0;
		
		// Receives job events from the tasks given this handler: 103 opens the print-loading
		// screen for this order, 200, 300 and 400 feed toastPrintInfo, and 999 reports failure.
		mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(isResume) {
					try{
						switch (msg.what) {
							case 103:
								if (!hasResult) {
									hideLoadingDialog();
									Intent intent = new Intent(PrintUpSchemaActivity.this, PrintLoadingActivity.class);
									intent.putExtra("orderNo",orderNo);
									// finish is called before startActivity so this screen does
									// not stay behind the next one.
									finish();
									startActivity(intent);
								}
								break;
							case 200:
								if (!hasResult) {
									toastPrintInfo(0);
								}
								break;
							case 300:
								if (!hasResult) {
									toastPrintInfo(1);
								}
								break;
							case 400:
								if (!hasResult) {
									toastPrintInfo(2);
								}
								break;
							case 999:
								// The failure path runs only while the loading dialog is still
								// showing, so a 999 arriving after the dialog was hidden is
								// ignored.
								if (loadingDialog != null && loadingDialog.isShowing() && !hasResult) {
									hideLoadingDialog();
									Toast.makeText(context, "打印失败，请检查手机网络或者更换打印机！", Toast.LENGTH_SHORT).show();
									Intent intent = new Intent(PrintUpSchemaActivity.this, PrintResultInfoActivity.class);
									intent.putExtra("printStatus", "98");
									finish();
									startActivity(intent);
								}
								break;
							default:
								Log.i("_____print_____", msg.what + "");
								break;
						}
					}catch(Exception ex){ex.printStackTrace();}
				}
			}
		};
		// The copy buttons do nothing until a printer is chosen, since formatAmount needs a rate;
		// the minus button keeps at least one copy.
		adds.setOnClickListener(new OnClickListener() {//点击加按钮事件
			@Override
			public void onClick(View v) {
				if(!StringUtil.isEmpy(printRate)){
					mcount = mcount+1;
					count.setText(mcount+"");
					formatAmount();
				}
			}
		});
		addfs.setOnClickListener(new OnClickListener() {//点击减按钮事件
			@Override
			public void onClick(View v) {
				if(!StringUtil.isEmpy(printRate)){
					if(mcount>1){
						mcount = mcount-1;
						count.setText(mcount+"");
						formatAmount();
					}else{
						Toast.makeText(context, "已经不能再减少啦", Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
		// mduplexMode is static on PdfPrintCommand_New and read by createOrder: 0 is single-sided,
		// and any nonzero value makes createOrder pad odd-length copies with a blank page.
		modelOneBtn.setOnClickListener(new OnClickListener() {//单面打印
			@Override
			public void onClick(View v) {
				PdfPrintCommand_New.mduplexMode=0;
			}
		});
		modelDoubleBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PdfPrintCommand_New.mduplexMode=2;
			}
		});
		modelDoubleBtn2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PdfPrintCommand_New.mduplexMode=1;
			}
		});
		// The loading dialog is shown through the handler before the query thread starts.
		queryPrinterHandler.sendEmptyMessage(2);
		// made here: SprintUtil makes its Handler on the calling thread, which needs a Looper
		final SprintUtil sprintUtil = getSprintUtil(context);
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				sprintUtil.queryPrinter(queryPrinterHandler);
			}
		});
		thread.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		hasResult = true;
		isResume = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		isResume = true;
		hasResult = false;
	}

	/**
	 * Rebuilds the printer list from mPrinterMap. The current selection is cleared first and
	 * restored only if the printer whose code is stored in Other.selectPrinterCode is idle. Each
	 * printer gets two rows, a name row with a selection image and an indented status row, both
	 * bound to the same index; images and printerIndex grow together by one per printer, so that
	 * index locates the printer's image.
	 */
	private void buildPrinterView(){
		if(printer_list.getChildCount()>0){
			printer_list.removeAllViewsInLayout();
		}
		print_rate.setText(" ---");
		Other.printIp = null;
		printRate = "";
		formatAmount();
		if(mPrinterMap.size()>0) {
			for (Map.Entry<String, PrinterListOld> mEntry : mPrinterMap.entrySet()) {
				if (mEntry.getValue() != null) {
					LinearLayout li = new LinearLayout(context);
					li.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					li.setBackgroundColor(Color.parseColor("#ffffff"));
					li.setGravity(Gravity.CENTER_VERTICAL);
					li.setOrientation(LinearLayout.HORIZONTAL);
					li.setPadding(10, 10, 10, 5);

					ImageView iv = new ImageView(context);
					ViewGroup.LayoutParams lParams = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					iv.setLayoutParams(lParams);
					iv.setImageResource(R.drawable.select_no);
					li.addView(iv);
					images.add(iv);
					TextView tv = new TextView(context);
					ViewGroup.LayoutParams lParams2 = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					tv.setLayoutParams(lParams2);
					tv.setText(mEntry.getValue().getPrinterName());
					tv.setTextColor(Color.parseColor("#333333"));
					li.addView(tv);
					li.setOnClickListener(new MyOnClickListener(printerIndex, mEntry.getValue()));
					printer_list.addView(li);

					LinearLayout li2 = new LinearLayout(context);
					li2.setLayoutParams(new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT));
					li2.setBackgroundColor(Color.parseColor("#ffffff"));
					li2.setGravity(Gravity.CENTER_VERTICAL);
					li2.setOrientation(LinearLayout.HORIZONTAL);
					li2.setPadding(100, 10, 10, 5);


					TextView printType = new TextView(context);
					ViewGroup.LayoutParams printTypeLpm = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					printType.setLayoutParams(printTypeLpm);
					printType.setText(mEntry.getValue().getPrintType());
					printType.setTextColor(Color.parseColor("#333333"));
					li2.addView(printType);

					TextView printStatus = new TextView(context);
					ViewGroup.LayoutParams printStatusLpm = new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT);
					printStatus.setLayoutParams(printStatusLpm);
					if ("idle".equals(mEntry.getValue().getRealStatus())) {
						printStatus.setText("（可用）");
						printStatus.setTextColor(Color.BLUE);
						if (mEntry.getValue().getPrinterCode().equals(Other.selectPrinterCode)) {
							Other.printIp = mEntry.getValue().getPrinterIp();
							printCode = mEntry.getValue().getPrinterCode();
							// Only the first parameter entry supplies rate and paper type; a null
							// rate becomes empty, which the print button treats as no printer
							// chosen.
							printRate = mEntry.getValue().getParamList().get(0).getPrintRate() == null ? "" : mEntry.getValue().getParamList().get(0).getPrintRate();
							print_rate.setText(" ¥ " + printRate);
							paper_type.setText("规格：" + mEntry.getValue().getParamList().get(0).getPaperType());
							formatAmount();
							for (ImageView imageView : images) {
								imageView.setImageResource(R.drawable.select_no);
							}
							images.get(printerIndex).setImageResource(R.drawable.select_yes);
						}
					} else if ("error".equals(mEntry.getValue().getRealStatus()) || "queryError".equals(mEntry.getValue().getRealStatus())) {
						printStatus.setText("（不可用）");
						printStatus.setTextColor(Color.RED);
					} else if ("busy".equals(mEntry.getValue().getRealStatus())) {
						printStatus.setText("（正忙）");
						printStatus.setTextColor(Color.RED);
					} else {
						printStatus.setText("（检测中）");
						printStatus.setTextColor(Color.GREEN);
					}
					li2.addView(printStatus);
					li2.setOnClickListener(new MyOnClickListener(printerIndex, mEntry.getValue()));
					printer_list.addView(li2);
					printerIndex++;
				}
			}
		}
		else{
			Toast.makeText(context, "获取不到附近打印机", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Holds the index and printer of one row so a tap reaches clickPrinter with them.
	 */
	public class MyOnClickListener implements View.OnClickListener{
		private int index;
		private PrinterListOld _printerList;
		public MyOnClickListener(int index, PrinterListOld printerList){
			this.index = index;
			_printerList = printerList;
		}
		@Override
		public void onClick(View v) {
			clickPrinter(index, _printerList);
		}
	}

	/**
	 * A printer not known to be idle is probed again on a background thread before being chosen,
	 * behind a non-cancelable dialog that blocks other taps. The fresh status is written to the
	 * row object and to the map entry looked up by the same printer code, then choosePrinter
	 * decides on it. An idle printer is chosen at once.
	 */
	private void clickPrinter(final int index, final PrinterListOld _printerList){
		if(!"idle".equals(_printerList.getRealStatus())){
			mypDialog = new ProgressDialog(context);
			mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			mypDialog.setMessage("正在连接打印机...");
			mypDialog.setProgress(59);
			mypDialog.setIndeterminate(false);
			mypDialog.setCancelable(false);
			mypDialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					Map<String, Object> printMap = SprintUtil.addPrinterName(10000, _printerList.getPrinterName(), _printerList.getPrinterIp());
					final String status = printMap.get("printerStatus").toString();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_printerList.setPrinterStatus(status);
							_printerList.setIndex(index);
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

	/**
	 * Only an idle printer becomes the selection: its IP goes to Other.printIp, which the print
	 * button's status check uses, and its code is stored in Other.selectPrinterCode so a later
	 * rebuild reselects it. Busy, error and query-error get a toast; any other status does
	 * nothing.
	 */
	private void choosePrinter(int index, PrinterListOld _printerList){
		if("idle".equals(_printerList.getRealStatus())){
			Other.printIp = _printerList.getPrinterIp();
			printCode = _printerList.getPrinterCode();
			printRate = _printerList.getParamList().get(0).getPrintRate() == null ? "" : _printerList.getParamList().get(0).getPrintRate();
			print_rate.setText(" ¥ " + printRate);
			paper_type.setText("规格：" + _printerList.getParamList().get(0).getPaperType());
			formatAmount();
			for(ImageView imageView : images){
				imageView.setImageResource(R.drawable.select_no);
			}
			images.get(index).setImageResource(R.drawable.select_yes);
			Other.selectPrinterCode = _printerList.getPrinterCode();
		} else if ("busy".equals(_printerList.getRealStatus())) {
			Toast.makeText(context, "打印机正忙", Toast.LENGTH_SHORT).show();
		}
		else if ("error".equals(_printerList.getRealStatus())) {
			Toast.makeText(context, "打印机状态异常", Toast.LENGTH_SHORT).show();
		}
		else if ("queryError".equals(_printerList.getRealStatus())) {
			Toast.makeText(context, "打印机状态查询失败", Toast.LENGTH_SHORT).show();
		}
	}
	
	List<ImageView> images = new ArrayList<ImageView>();
	
	int printerIndex = 0;
	
	/**
	 * Defaults the range to the whole document, page 1 to the page count, and recomputes the price
	 * whenever either field changes.
	 */
	private void initview(){
		// Shows the text after the last slash of the PDF URL, e.g. "/a/b/report.pdf" gives
		// "report.pdf".
		count_d.setText(Other.printPDF.getUrl().substring((Other.printPDF.getUrl().lastIndexOf("/")+1)));
		count_d.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrintUpSchemaActivity.this, PdfPreviewActivity.class));
			}
		});
		back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				getSprintUtil(context).switchOldWIFISSID();
				finish();
			}
		});
		domoney.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(PrintUpSchemaActivity.this, PreDepositActivity.class));
			}
		});
		start.setText("1");
		end.setText(pdfDocument.getPageCount()+"");
		max_end.setText("（共"+pdfDocument.getPageCount()+"页）");
		start.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				formatAmount();
			}
		});
		end.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				formatAmount();
			}
		});
		btndh();
	}
	
	//带消息对话框
	public void dialogd(Context context,String msg,final int times){
		mypDialog = new ProgressDialog(context);
		//实例化
		mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		//设置进度条风格，风格为圆形，旋转的
		mypDialog.setMessage(msg);
		// 设置ProgressDialog 提示信息
		mypDialog.setProgress(59);
		// 设置ProgressDialog 进度条进度
		mypDialog.setIndeterminate(false);
		// 设置ProgressDialog 的进度条是否不明确
		mypDialog.setCancelable(false);
		// 设置ProgressDialog 是否可以按退回按键取消
		mypDialog.show();
		// 让ProgressDialog显示
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(times);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				mypDialog.dismiss();
			}
		});
		thread.start();
	}
	
	/**
	 * Number of copies, at least 1; it multiplies both the price and the page URI list.
	 */
	public int mcount = 1;
	
	/**
	 * Takes the zero-based inclusive start and exclusive end. It copies the order number and auth
	 * code out of orderInfo and mirrors the static order values into PrintUpSdCardActivity. It
	 * then lists one JPEG URI per page per copy in Other.odUri, all under one timestamp prefix,
	 * and starts TransAndSendPdfAsyncTask with that prefix, the range and the copy count.
	 */
	private void createOrder(String fileName,String filePath,int start,int end,int totalPage){
		orderNo = orderInfo.getString("orderNo");
		authCode = orderInfo.getString("authCode");
		PrintUpSdCardActivity.authCode = authCode;
		
		signMsg = "000000000000000000";
		PrintUpSdCardActivity.signMsg = signMsg;
		
		printFileId = "4585";
		PrintUpSdCardActivity.printFileId = printFileId;
		
		// Totals count the pages of one copy only; e.g. start 0 and end 5 give 5 even when several
		// copies are printed.
		transTotal = end - start;
		sendTotal = end - start;
		devidTotal = end - start;
		sendCount = 0;
		transCount = 0;
		devidCount = 0;
		Other.odUri = new ArrayList<Uri>();
		String temFilsPex = System.currentTimeMillis()+"";
		// Copies reuse the same page files. For pages 1 to 3 with two copies and duplex on, the
		// list is p0, p1, p2, blank, p0, p1, p2, which is seven URIs. The blank stops the second
		// copy from starting on the back of the first copy's last page.
		for(int m = 1; m<=mcount;m++){
			for(int i = start;i<end;i++){
				File file = new File(context.getExternalFilesDir("pdf_temp").toString() + "/"+temFilsPex+"_temp_"+i+".jpeg");
				Other.odUri.add(Uri.fromFile(file));
				// 双面打印且页数为奇数时，在每份之间插入空白页
				if(i == (end-1) && PdfPrintCommand_New.mduplexMode != 0 && ((end-start) %2 == 1) && mcount > 1 && m < mcount){
					file = new File(context.getExternalFilesDir("blank_file").toString() + "/"+blank_file_name_prex+".jpeg");
					// Blank images are written only when the index-0 file is missing. The first
					// call writes exactly that name, because cutting the prefix's last character
					// and adding 0 gives blank_page_0.jpeg; the loop adds blank_page_00_.jpeg
					// through blank_page_09_.jpeg.
					if(!file.exists()){
						saveBlankToFile(context, 0, blank_file_name_prex.substring(0, blank_file_name_prex.length() - 1), ".jpeg");
						for(int j = 0;j<10;j++){
							saveBlankToFile(context, j, blank_file_name_prex, "_.jpeg");
						}
					}
					Other.odUri.add(Uri.fromFile(file));
				}
			}
		}
		// The speed is reset so the progress toast does not show the previous job's rate.
		AsyncPdfTransTask_New.mspeed=0;
		
		transPdfThread = new Thread(new TransAndSendPdfAsyncTask(mcount, mHandler, start, end, context, pdfDocument, temFilsPex));
		transPdfThread.start();  
    }

	/**
	 * Writes the blank_page_00_ drawable as a JPEG at quality 1, the lowest setting, into the
	 * blank_file directory as filePrex + index + fileEnd. Errors are only printed, so a failed
	 * write can leave the file missing or partial.
	 */
	public static void saveBlankToFile(Activity context, int bitmapIndex, String filePrex, String fileEnd){

		File file = new File(context.getExternalFilesDir("blank_file").toString() + "/"+ filePrex + bitmapIndex + fileEnd);
		FileOutputStream mout = null;
		try {
			mout = new FileOutputStream(file);
			Bitmap bitmap = null;
			bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank_page_00_);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 1, mout);
			mout.flush();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			// The stream is closed in finally so a compress failure does not leak it, which the VM
			// policy set in onCreate would punish with penaltyDeath.
			if(mout!=null){
				try {
					mout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * If any printer's status is still null or empty, the list is only redrawn through message 3
	 * instead of starting a second query. Otherwise the user confirms, the loading dialog is shown
	 * through message 2, and a full query runs on a background thread.
	 */
	public void refrashPrint() {
		boolean isFind = false;
		for(Map.Entry<String, PrinterListOld> mEntry : mPrinterMap.entrySet()){
			if(mEntry.getValue().getRealStatus() == null || "".equals(mEntry.getValue().getRealStatus())){
				isFind = true;
				break;
			}
		}
		if(isFind){
			queryPrinterHandler.sendEmptyMessage(3);
			Toast.makeText(context, "打印机正在检测中...", Toast.LENGTH_SHORT).show();
		}
		else {
			new AlertDialog.Builder(context).setTitle("确认重新加载所有打印机吗？").setIcon(android.R.drawable.ic_dialog_info).setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					queryPrinterHandler.sendEmptyMessage(2);
					Thread thread = new Thread(new Runnable() {
						@Override
						public void run() {
							getSprintUtil(context).queryPrinter(queryPrinterHandler);
						}
					});
					thread.start();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					//取消按钮的处理事件
				}
			}).show();
		}
	}
	
	private void btndh(){//点击刷新
		creat.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				refrashPrint();
			}
		});
		
        
		// The printing flag blocks repeats, and an empty rate means no printer was chosen. The
		// status check runs off the UI thread, where the thread policy set in onCreate does not
		// flag network use, and printChecked then continues on the UI thread.
		up_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(printing){
					Toast.makeText(context, "您的订单正在打印中...", Toast.LENGTH_SHORT).show();
				}
				else { 
					showLoadingDialog();
					printing = true;
					if (StringUtil.isEmpy(printRate)) {
						Toast.makeText(context, "您未选择打印机", Toast.LENGTH_SHORT).show();
						printing = false;
						hideLoadingDialog();
						return;
					}

					new Thread(new Runnable() {
						@Override
						public void run() {
							final Map<String, Object> printMap = SprintUtil.checkStatus(10000, Other.printIp);
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									printChecked(printMap);
								}
							});
						}
					}).start();
				}
			}
		});
	}

	/**
	 * Continues only when the fresh status is idle; each rejected case shows a toast, clears
	 * printing and hides the dialog so the button works again. On success printing stays set and
	 * the dialog stays up until mHandler handles 103 or 999.
	 */
	private void printChecked(Map<String, Object> printMap) {
					if (!"idle".equals(printMap.get("printerStatus"))) {
						if ("error".equals(printMap.get("printerStatus")) || "queryError".equals(printMap.get("printerStatus"))) {
							Toast.makeText(context, "打印机不可用", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						} else if ("busy".equals(printMap.get("printerStatus"))) {
							Toast.makeText(context, "打印机正忙", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						} else {
							Toast.makeText(context, "打印机状态检测中", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						}
					} else {
						if (StringUtil.isEmpy(start.getText().toString())) {
							Toast.makeText(context, "请输入开始页数", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						}
						if (StringUtil.isEmpy(end.getText().toString())) {
							Toast.makeText(context, "请输入结束页数", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						}
						try {
							// Start is made zero-based while end is kept as typed, so pages 2 to 4
							// give startPage 1, endPage 4 and totalPage 3.
							startPage = Integer.parseInt(start.getText().toString()) - 1;
							endPage = Integer.parseInt(end.getText().toString());
						} catch (Exception e) {
							Toast.makeText(context, "请输入合法的开始/结束页数", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						}
						if (startPage < 0) {
							Toast.makeText(context, "开始页必须大于等于1", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						}
						// startPage 从0开始，endPage 为输入的结束页
						if (endPage <= startPage) {
							Toast.makeText(context, "结束页必须大于等于开始页", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						}
						// A range ending past the document is refused, e.g. end 12 on a 10-page
						// PDF.
						if (endPage > pdfDocument.getPageCount()) {
							Toast.makeText(context, "结束页不能大于文档总页数", Toast.LENGTH_SHORT).show();
							printing = false;
							hideLoadingDialog();
							return;
						}
						totalPage = endPage - startPage;
						// Clearing the stored code means the next printer-list rebuild selects
						// nothing automatically.
						Other.selectPrinterCode = null;
						createOrder(Other.printPDF.getName(), Other.printPDF.getUrl(), startPage, endPage, totalPage);
					}
	}
	
	
}
