/*
 * Lets the user send the PDF held in Other.printPDF to a nearby printer and pay for the job. On
 * creation it makes sure the device is on the print Wi-Fi, then fills BaseActivity.mPrinterMap and
 * draws one pair of rows per printer, with a background monitor redrawing until every printer has
 * a status. Picking an idle printer sets currentChoosePrinter, currentParamList and printRate, and
 * only then can formatAmount ask the server for a price or pay() run. On upload, pay() checks
 * printer status, the page range and the balance, then posts either a single-user apply or a
 * member-group apply. On success it builds the page list with PrintConfig.fromPDF and hands over
 * to PrintInfoActivity.
 */
package com.obletix.eprint.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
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
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.entity.QuerymemberRes;
import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.entity.enums.BillingMethodEnum;
import com.obletix.eprint.entity.enums.PrintMethodEnum;
import com.obletix.eprint.entity.enums.PrintModelEnum;
import com.obletix.eprint.entity.vo.MemberVo;
import com.obletix.eprint.other.MyListView;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.model.PrintInfoDetail;
import com.obletix.eprint.sprint.common.CommonMeta;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.util.PrintConfig;
import com.obletix.eprint.util.StringUtil;
import com.external.activeandroid.util.Log;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.kymjs.kjframe.ui.BindView;
import org.lanreren.pdfdroid.codec.PdfContext;
import org.lanreren.pdfdroid.codec.PdfDocument;
import org.lanreren.pdfdroid.codec.PdfPage;

/**
 * The handlers below are anonymous inner subclasses that keep a reference to the activity, so the
 * HandlerLeak lint check is suppressed for the class.
 */
@SuppressLint({"HandlerLeak", "NewApi"}) public class PrintUpSdCardActivity
  extends BaseActivity
{
  public static String TGA = "PrintUpSdCardActivity";
  // Reset to false when the screen is set up in initview and set to true in onPause, so it turns
  // true as soon as the screen is left for any other one.
  public static boolean hasResult = false;
  public static String blank_file_name_prex = "blank_page_0";
  public static File cache = new File(Environment.getExternalStorageDirectory(), "cache");
  // Set from the apply response just before this activity finishes. Being static, it outlives this
  // instance.
  public static String printFileId = "";
  public static String authCode;
  public static String signMsg = "";
  // 1 after a single-user apply. After a group apply it is the copies per member times the number
  // of members who paid.
  public static int copyNum = 1;
  public static String TRANS_MSG = "";

  // Layout whose views the @BindView fields below are bound to.
  public int getLayoutResId()
  {
    return R.layout.activity_printupsdcard;
  }
  @BindView(id=R.id.adds)
  ImageView adds;

  @BindView(id=R.id.addfs)
  ImageView addfs;

  @BindView(id=R.id.content_list)
  MyListView content_list;

  @BindView(id=R.id.print_rate)
  TextView print_rate;

  @BindView(id=R.id.my_money)
  TextView my_money;

  @BindView(id=R.id.total_money)
  TextView total_money;

  @BindView(id=R.id.printer_list)
  LinearLayout printer_list;

  @BindView(id=R.id.up_btn)
  Button up_btn;

  @BindView(id=R.id.count)
  TextView count;

  @BindView(id=R.id.count_d)
  TextView count_d;

  @BindView(id=R.id.max_end)
  TextView max_end;

  @BindView(id=R.id.domoney)
  TextView domoney;

  @BindView(id=R.id.radio_pr_model_one)
  Button modelOneBtn;

  @BindView(id=R.id.radio_pr_model_double)
  Button modelDoubleBtn;

  @BindView(id=R.id.radio_pr_dpi_300)
  Button dpi300Btn;

  @BindView(id=R.id.radio_pr_dpi_600)
  Button dpi600Btn;

  @BindView(id=R.id.radio_pr_model_double2)
  Button modelDoubleBtn2;

  @BindView(id=R.id.radio_pr_rotation_0)
  Button rotation0Btn;

  @BindView(id=R.id.radio_pr_rotation_90)
  Button rotation90Btn;

  @BindView(id=R.id.radio_pr_rotation_270)
  Button rotation270Btn;

  @BindView(id=R.id.back)
  ImageView back;

  @BindView(id=R.id.creat)
  TextView creat;

  @BindView(id=R.id.start)
  EditText start;

  @BindView(id=R.id.end)
  EditText end;

  @BindView(id=R.id.paper_type)
  TextView paper_type;

  @BindView(id=R.id.member_count)
  TextView member_count;

  @BindView(id=R.id.bind_print_info)
  LinearLayout bind_print_info;

  @BindView(id=R.id.bind_print)
  TextView bind_print;

  // running index into images, kept across printer list rebuilds
  int i = 0;

  Book book;
  ArrayList<ContentMork> cap;
  ContetnAdapterTWO cad;
  Runnable runnable;
  // Zero-based index of the first page to print. The start field "3" gives 2.
  int startPage;
  // One-based last page, which is also the exclusive zero-based end. Start "3" and end "5" give
  // the indices 2, 3 and 4.
  int endPage;
  // endPage minus startPage. With start 2 and end 5 this is 3 pages.
  int totalPage;
  private Handler mHandler_check;
  public String orderNo;
  // The printer the job will go to. It is set only by choosePrinter or by the automatic reselect
  // in buildPrinterView, and it must be non-null before formatAmount will price anything.
  private PrinterListOld currentChoosePrinter;
  // The price entry chosen by updatePrice. Its paramId is sent as priceStrategyCode in both the
  // quote and the apply.
  private ParamList currentParamList;
  public String printCode;
  // Empty until a printer has been priced. The copy buttons and pay() refuse to act while it is
  // empty.
  public String printRate;
  public int selIndex = 0;
  // Balance parsed from the member query. Only the single-user path compares it against the cost.
  public float myBalance = 0.0F;
  public int len = 0;
  // Number of copies. The minus button keeps it at 1 or more.
  public int mcount = 1;
  // 0 means simplex. 1 means duplex chosen while the first PDF page is landscape, or chosen with
  // the second duplex button. 2 means portrait duplex. The value is passed on to
  // PrintInfoActivity.
  public int mduplexMode = 0;
  public ProgressDialog mypDialog;
  PdfContext pdf_conext = new PdfContext();
  // The document opens when the activity object is built, so Other.printPDF must already point at
  // a readable file before this activity starts.
  PdfDocument pdfDocument = pdf_conext.openDocument(Other.printPDF.getUrl());
  DecimalFormat decimalFormat = new DecimalFormat("0.00");
  List<ImageView> images = new ArrayList<ImageView>();
  // Guards against a second submission while a status check or an apply request is in flight.
  // Every failure branch resets it.
  boolean printing = false;
  // True only between onResume and onPause. queryPrinterHandler drops its messages while it is
  // false, and member-query retries stop.
  private boolean isResume = false;
  // Becomes true after the first onResume, so a second resume without a token closes the screen
  // instead of opening sign-in again.
  private boolean isCheckLogin = false;
  // Set once a member query succeeds, which stops the one-second retry loop in queryMember.
  private boolean hasFindYE = false;
  // Either 0.5 or 1.0, set by the 300/600 buttons and passed to PrintConfig.fromPDF when the file
  // list is built.
  private float dpiScan = 0.5F;
  private int rotation = 0;
  // True when page 0 of the PDF is wider than it is tall. It decides which duplex mode the duplex
  // button picks.
  private boolean is1duplexModel = false;
  private boolean isReturnIndex = false;
  // Chooses between the duplex and simplex price entries in updatePrice.
  private boolean isDuplex = false;
  // Allows only one price request at a time. Changes made while a request is in flight are
  // dropped, not queued, so the shown total can lag the latest input.
  private boolean isRequest = false;
  // The last quoted total as a string. checkBalance compares each group member's balance against
  // it, and it stays "0.00" until a quote succeeds.
  private String totalMoney = "0.00";
  // Printer-query events: 0 means the server failed and a retry follows in one second, 1 and 3
  // redraw the printer list, 2 shows the loading dialog, and 10 reports that checking has
  // finished. Every message is ignored while the screen is not resumed.
  Handler queryPrinterHandler = new Handler()
  {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      if (PrintUpSdCardActivity.this.isResume) {
        Log.i("_____main_____", msg.what + "");
        switch (msg.what) {
        case 0:
          PrintUpSdCardActivity.this.hideLoadingDialog();
          Toast.makeText(PrintUpSdCardActivity.this.context, "连接服务器失败，正在尝试重新连接!", Toast.LENGTH_SHORT).show();
          // The retry repeats every second for as long as queries fail and the screen stays
          // resumed.
          PrintUpSdCardActivity.this.queryPrinterHandler.postDelayed(new Runnable() {
            public void run() {
              PrintUpSdCardActivity.this.queryPrinter();
            }
          }
          , 1000L);
          break;
        case 1:
          PrintUpSdCardActivity.this.hideLoadingDialog();
          PrintUpSdCardActivity.this.buildPrinterView();
          break;
        case 10:
          Toast.makeText(PrintUpSdCardActivity.this.context, "打印机检测完毕", Toast.LENGTH_SHORT).show();
          break;
        case 2:
          PrintUpSdCardActivity.this.showLoadingDialog();
          break;
        case 3:
          PrintUpSdCardActivity.this.hideLoadingDialog();
          PrintUpSdCardActivity.this.buildPrinterView();
        }
      }
    }
  };
  // Wi-Fi switch events. 200 means the switch is done. 45 retries at once and 42 retries after a
  // second. 41 only reports success and 43 gives up and closes the screen.
  Handler switchWifiHandler = new Handler()
  {
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
      case 200:
        boolean bb = true;
        PrintUpSdCardActivity.this.hideLoadingDialog();
        // Once the switch is done, a non-empty map with any printer lacking a status starts the
        // monitor, a fully checked map is drawn at once, and an empty map triggers a fresh query.
        if (BaseActivity.mPrinterMap.size() > 0) {
          Iterator iter = BaseActivity.mPrinterMap.entrySet().iterator();

          while (iter.hasNext()) {
            Map.Entry mEntry = (Map.Entry)iter.next();
            if ((((PrinterListOld)mEntry.getValue()).getRealStatus() == null) || ("".equals(((PrinterListOld)mEntry.getValue()).getRealStatus()))) {
              bb = false;
              break;
            }
          }
          if (!bb)
            PrintUpSdCardActivity.this.monitoringPrinter();
          else
            PrintUpSdCardActivity.this.buildPrinterView();
        }
        else {
          PrintUpSdCardActivity.this.queryPrinter();
        }

        break;
      case 45:
        Toast.makeText(PrintUpSdCardActivity.this.context, "切换wifi异常", Toast.LENGTH_LONG).show();
        BaseActivity.getSprintUtil(PrintUpSdCardActivity.this.context).switchWIFISSID(PrintUpSdCardActivity.this.switchWifiHandler);
        break;
      case 41:
        Toast.makeText(PrintUpSdCardActivity.this.context, "已切换[" + CommonMeta.SSID_A_NAME + "]", Toast.LENGTH_LONG).show();
        break;
      case 43:
        Toast.makeText(PrintUpSdCardActivity.this.context, "切换wifi异常,请确认[" + CommonMeta.SSID_A_NAME + "]存在", Toast.LENGTH_LONG).show();
        PrintUpSdCardActivity.this.finish();
        break;
      case 42:
        // The one-second wait runs on its own thread so the main thread is not blocked before
        // retrying.
        new Thread(new Runnable() {
          public void run() {
            try
            {
              Thread.sleep(1000L);
            } catch (InterruptedException e) {
              e.printStackTrace();
            }

            BaseActivity.getSprintUtil(PrintUpSdCardActivity.this.context).switchWIFISSID(PrintUpSdCardActivity.this.switchWifiHandler);
          }
        }).start();
      }
    }
  };

  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The group selection is cleared before the views are set up, so each new screen starts as a
    // single-user print.
    initBindPrint();
    initview();
  }

  private void initview() {
    hasResult = false;

    Bundle b = getIntent().getExtras();
    if (b != null) {
      this.isReturnIndex = b.getBoolean("isReturnIndex", false);
    }

    // The thread policy only logs, but the VM policy uses penaltyDeath, so a leaked closable or
    // SQLite object ends the process.
    StrictMode.setThreadPolicy(
      new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
    LoadingActivity.waitTime = 3500L;
    this.print_rate.setText(" ---");
    this.total_money.setText(" ¥ 0.00");

    // Replaces the shared static SprintUtil with a new instance every time this screen is created.
    BaseActivity.mSprintUtil = new SprintUtil(this.context, this.mHandler_check);

    String mssid = BaseActivity.getSprintUtil(this.context).getmssid();
    // On the print network already, so the printer map can be used or refreshed directly. The same
    // three-way choice as the 200 case in switchWifiHandler applies.
    if (mssid.equals(CommonMeta.SSID_A_NAME)) {
      if (BaseActivity.mPrinterMap.size() > 0) {
        boolean bb = true;
        Iterator iter = BaseActivity.mPrinterMap.entrySet().iterator();

        while (iter.hasNext()) {
          Map.Entry mEntry = (Map.Entry)iter.next();
          if ((((PrinterListOld)mEntry.getValue()).getRealStatus() == null) || ("".equals(((PrinterListOld)mEntry.getValue()).getRealStatus()))) {
            bb = false;
            break;
          }
        }
        if (!bb)
          monitoringPrinter();
        else
          buildPrinterView();
      }
      else {
        queryPrinter();
      }

    }
    else
    {
      // Not on the print network: the switch runs on a worker thread and its result arrives in
      // switchWifiHandler, which then continues the printer lookup.
      Toast.makeText(this.context, "正在连接至打印WIFI！", Toast.LENGTH_SHORT).show();
      showLoadingDialog();
      Thread thread = new Thread(new Runnable()
      {
        public void run() {
          BaseActivity.getSprintUtil(PrintUpSdCardActivity.this.context).switchWIFISSID(PrintUpSdCardActivity.this.switchWifiHandler);
        }
      });
      thread.start();
    }

    this.mduplexMode = 0;
    // Copies can only change once a printer has been priced. Each change requests a new quote.
    this.adds.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0) {
        if (!StringUtil.isEmpy(PrintUpSdCardActivity.this.printRate)) {
          PrintUpSdCardActivity.this.mcount += 1;
          PrintUpSdCardActivity.this.count.setText(String.valueOf(PrintUpSdCardActivity.this.mcount));
          PrintUpSdCardActivity.this.formatAmount();
        }
      }
    });
    this.addfs.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0) {
        // The count stops at 1. Pressing minus at 1 only shows a hint.
        if (!StringUtil.isEmpy(PrintUpSdCardActivity.this.printRate))
          if (PrintUpSdCardActivity.this.mcount > 1) {
            PrintUpSdCardActivity.this.mcount -= 1;
            PrintUpSdCardActivity.this.count.setText(String.valueOf(PrintUpSdCardActivity.this.mcount));
            PrintUpSdCardActivity.this.formatAmount();
          } else {
            Toast.makeText(PrintUpSdCardActivity.this.context, "已经不能再减少啦", Toast.LENGTH_SHORT).show();
          }
      }
    });
    // Simplex resets the price entry to the SIMPLEX_A4 one and requests a new quote.
    this.modelOneBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0) {
        PrintUpSdCardActivity.this.mduplexMode = 0;
        PrintUpSdCardActivity.this.isDuplex = false;
        PrintUpSdCardActivity.this.updatePrice();
        PrintUpSdCardActivity.this.formatAmount();
      }
    });
    this.modelDoubleBtn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0) {
        // A landscape first page selects mode 1, a portrait one mode 2. Either way the
        // DUPLEXTOP_A4 price entry is used.
        if (PrintUpSdCardActivity.this.is1duplexModel)
          PrintUpSdCardActivity.this.mduplexMode = 1;
        else {
          PrintUpSdCardActivity.this.mduplexMode = 2;
        }
        PrintUpSdCardActivity.this.isDuplex = true;
        PrintUpSdCardActivity.this.updatePrice();
        PrintUpSdCardActivity.this.formatAmount();
      }
    });
    this.modelDoubleBtn2.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View arg0) {
        // Sets mode 1 only. isDuplex, the price entry and the quote are left as they were.
        PrintUpSdCardActivity.this.mduplexMode = 1;
      }
    });
    this.dpi300Btn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // The float is compared within a small band around 0.5, so a repeat press changes nothing.
        if ((PrintUpSdCardActivity.this.dpiScan <= 0.51F) && (PrintUpSdCardActivity.this.dpiScan >= 0.49F))
          return;
        try
        {
          PrintUpSdCardActivity.this.dpiScan = 0.5F;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    this.bind_print.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(PrintUpSdCardActivity.this.context, MemberGroupSelectActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 1 is the one onActivityResult checks to refresh the member count.
        PrintUpSdCardActivity.this.startActivityForResult(intent, 1);
      }
    });
    this.dpi600Btn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // Already at 1.0, so nothing changes.
        if (PrintUpSdCardActivity.this.dpiScan >= 0.99F)
          return;
        try {
          PrintUpSdCardActivity.this.dpiScan = 1.0F;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    this.rotation0Btn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // Each rotation button only stores its angle and returns early when that angle is already
        // set.
        if (PrintUpSdCardActivity.this.rotation == 0)
          return;
        try
        {
          PrintUpSdCardActivity.this.rotation = 0;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    this.rotation90Btn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        if (PrintUpSdCardActivity.this.rotation == 90)
          return;
        try
        {
          PrintUpSdCardActivity.this.rotation = 90;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    this.rotation270Btn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        if (PrintUpSdCardActivity.this.rotation == 270)
          return;
        try
        {
          PrintUpSdCardActivity.this.rotation = 270;
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    });
    showLoadingDialog();
    // The Thread object is used only as a Runnable posted to a main-thread Handler, so run()
    // executes on the UI thread after one second. That is why it may set text and dismiss the
    // dialog.
    new Handler().postDelayed(new Thread()
    {
      public void run() {
        super.run();
        try {
          PdfPage vuPage = PrintUpSdCardActivity.this.pdfDocument.getPage(0);
          // Only page 0 is measured. Its orientation stands for the whole document when the duplex
          // mode is chosen.
          if (vuPage.getWidth() > vuPage.getHeight())
            PrintUpSdCardActivity.this.is1duplexModel = true;
          else {
            PrintUpSdCardActivity.this.is1duplexModel = false;
          }
          // Setting both fields fires their TextWatchers, which set startPage and endPage and
          // request a quote for the full range.
          PrintUpSdCardActivity.this.start.setText("1");
          PrintUpSdCardActivity.this.end.setText(PrintUpSdCardActivity.this.pdfDocument.getPageCount() + "");
          PrintUpSdCardActivity.this.max_end.setText("（共" + PrintUpSdCardActivity.this.pdfDocument.getPageCount() + "页）");
          PrintUpSdCardActivity.this.hideLoadingDialog();
        } catch (Exception ex) {
          Log.e("设置双面打印异常", ex);
        }
      }
    }
    , 1000L);

    // Shows the part of the path after the last slash, so "/sdcard/docs/a.pdf" shows as "a.pdf".
    this.count_d.setText(Other.printPDF.getUrl().substring(Other.printPDF.getUrl().lastIndexOf("/") + 1));
    this.count_d.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        PrintUpSdCardActivity.this.startActivity(new Intent(PrintUpSdCardActivity.this, PdfPreviewActivity.class));
      }
    });
    this.back.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // The earlier Wi-Fi network is restored before leaving.
        BaseActivity.getSprintUtil(PrintUpSdCardActivity.this.context).switchOldWIFISSID();
        PrintUpSdCardActivity.this.finish();
      }
    });
    this.domoney.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        PrintUpSdCardActivity.this.startActivity(new Intent(PrintUpSdCardActivity.this, PreDepositActivity.class));
      }
    });

    this.start.addTextChangedListener(new TextWatcher()
    {
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
          // Converts the one-based entry to a zero-based index and also re-reads the end field. An
          // empty or non-numeric entry, even part-way through editing, shows the warning and
          // leaves both fields' old values in place.
          PrintUpSdCardActivity.this.startPage = (Integer.parseInt(s.toString()) - 1);
          PrintUpSdCardActivity.this.endPage = Integer.parseInt(PrintUpSdCardActivity.this.end.getText().toString());
        } catch (Exception e) {
          Toast.makeText(PrintUpSdCardActivity.this.context, "请输入合法的开始/结束页数", Toast.LENGTH_SHORT).show();
        }
      }

      public void afterTextChanged(Editable s) {
        // Runs even after a failed parse. formatAmount reads the text fields itself and shows
        // ¥0.00 when either one is empty.
        PrintUpSdCardActivity.this.formatAmount();
      }
    });
    this.end.addTextChangedListener(new TextWatcher()
    {
      public void beforeTextChanged(CharSequence s, int start, int count, int after)
      {
      }

      public void onTextChanged(CharSequence s, int start, int before, int count) {
        try {
          // Only endPage is updated here, because startPage depends only on the start field.
          PrintUpSdCardActivity.this.endPage = Integer.parseInt(s.toString());
        } catch (Exception e) {
          Toast.makeText(PrintUpSdCardActivity.this.context, "请输入合法的开始/结束页数", Toast.LENGTH_SHORT).show();
        }
      }

      public void afterTextChanged(Editable s) {
        PrintUpSdCardActivity.this.formatAmount();
      }
    });
    btndh();
  }

  // Every exit from this screen passes through here. When it was opened with isReturnIndex,
  // MainActivity is started with cd=1 right after this activity finishes.
  public void finish()
  {
    if (this.isReturnIndex) {
      Intent intent = new Intent();
      intent.putExtra("cd", 1);
      intent.setClass(getApplicationContext(), MainActivity.class);
      super.finish();
      startActivity(intent);
    } else {
      super.finish();
    }
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);

    // Only a successful return from the member group selection updates the label, using the size
    // of Other.memberList at that moment.
    if ((requestCode == 1) && 
      (resultCode == Activity.RESULT_OK))
    {
      this.member_count.setText(Other.memberList.size() + "人");
    }
  }

  private void initBindPrint()
  {
    Other.memberList.clear();
    Other.isBandPrint = false;
    MemberGroupSelectAdapter.clear();
  }

  protected void onPause()
  {
    super.onPause();
    hasResult = true;
    this.isResume = false;
  }

  protected void onResume()
  {
    super.onResume();
    this.hasFindYE = false;
    this.isResume = true;
    // Without a saved token the first resume opens sign-in. If the user comes back still without a
    // token, isCheckLogin is already true and the screen closes.
    if (StringUtil.isEmpy(this.preferences.getString("token", ""))) {
      if (this.isCheckLogin)
        finish();
      else {
        startActivity(new Intent(this, SignInActivity.class));
      }
      this.isCheckLogin = true;
    } else {
      this.isCheckLogin = true;
      // With a token, the price entry is re-chosen and the balance is fetched again on every
      // resume.
      updatePrice();
      queryMember();
    }
  }

  public void onDestroy()
  {
    super.onDestroy();
    this.isResume = false;
    try {
      // Unregistering throws when the receiver was never registered or has already removed itself.
      // That exception is swallowed.
      unregisterReceiver(this.mBroadcastReceiver);
    } catch (Exception e) {
    }
  }

  // Picks the first price entry of the chosen printer whose id contains the key. With isDuplex
  // true that is the first id containing DUPLEXTOP_A4. It returns whether one was found, and when
  // none matches the previous rate and entry stay in place.
  private boolean updatePrice() {
    boolean found = false;
    if ((this.currentChoosePrinter != null) && (this.currentChoosePrinter.getParamList() != null)) {
      List<ParamList> paramList = this.currentChoosePrinter.getParamList();
      String key = this.isDuplex ? "DUPLEXTOP_A4" : "SIMPLEX_A4";
      for (ParamList param : paramList) {
        if (!param.getParamId().contains(key)) {
          continue;
        }
        this.printRate = param.getPrintRate();
        this.currentParamList = param;
        this.print_rate.setText(this.printRate);
        this.paper_type.setText("规格：" + param.getPaperType());
        found = true; break;
      }
    }
    return found;
  }

  private void formatAmount() {
    // Without a printer, a price entry, a rate or both page fields, no request is made and ¥0.00
    // is shown.
    if ((this.currentParamList == null) || (this.currentChoosePrinter == null) || (TextUtils.isEmpty(this.end.getText())) || (TextUtils.isEmpty(this.start.getText())) || (TextUtils.isEmpty(this.printRate)))
    {
      this.total_money.setText(" ¥ 0.00");
      return;
    }
    if (this.isRequest) {
      return;
    }

    RequestParams params = new RequestParams();
    // The terminal string is split on "|". The first part is the device code and the third is the
    // version, so the string needs at least three parts.
    String[] terminalInfos = Other.Get_the_system(getApplicationContext().getApplicationContext(), 2).split("\\|");
    String deviceToken = terminalInfos[0];
    String deviceVersion = terminalInfos[2];
    String token = this.preferences.getString("token", "");
    String userCode = this.preferences.getString("userCode", "");
    params.put("terminalCode", deviceToken);
    params.put("terminalVersion", deviceVersion);
    params.put("terminalType", "Android");
    params.put("token", token);
    params.put("memberCode", userCode);
    params.put("priceStrategyCode", this.currentParamList.getParamId());

    params.put("printFileMode", Other.printPDF.getPrintModelEnum().getNo());

    // The file's business code is sent only when the file is not a local one.
    if (PrintModelEnum.LOCAL.compareTo(Other.printPDF.getPrintModelEnum()) != 0) {
      params.put("printFileCode", Other.printPDF.getBusinessCode());
    }

    // "0" is passed through unchanged, and any other start is turned into a zero-based index.
    // Start "3" sends "2", while the end is sent as typed, so "5" covers indices 2 to 4.
    if (this.start.getText().toString().equals("0")) {
      params.put("printStartPage", this.start.getText().toString());
    } else {
      int i = Integer.parseInt(this.start.getText().toString()) - 1;
      params.put("printStartPage", String.valueOf(i));
    }
    params.put("printEndPage", this.end.getText().toString());
    params.put("copyCount", String.valueOf(this.mcount));

    Log.i("eprint", "https://api.service.example/atm-openapi/print/getAmount?priceStrategyCode=" + this.currentParamList.getParamId());
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    asyncHttpClient.post("https://api.service.example/atm-openapi/print/getAmount", params, new AsyncHttpResponseHandler()
    {
      public void onStart() {
        // Set when the request starts, not when it is built, so a call made before onStart can
        // still get through.
        PrintUpSdCardActivity.this.isRequest = true;
      }

      public void onFailure(Throwable error, String content)
      {
        super.onFailure(error, content);
        PrintUpSdCardActivity.this.hideLoadingDialog();
        PrintUpSdCardActivity.this.makeToast(error + content);
        PrintUpSdCardActivity.this.isRequest = false;
      }

      public void onSuccess(String content)
      {
        super.onSuccess(content);

        PrintUpSdCardActivity.this.hideLoadingDialog();
        GetPrintAmountResponseVo resp = JSONObject.parseObject(content, GetPrintAmountResponseVo.class);
        if (resp.isSuccess()) {
          PrintUpSdCardActivity.this.totalMoney = resp.getTotalAmount();

          if ((resp.getTotalCopyrightFee() != null) && (!resp.getTotalCopyrightFee().equals("0.00")))
          {
            PrintUpSdCardActivity.this.total_money.setText(" ¥ " + resp.getTotalAmount() + "(版权费： ¥" + resp.getTotalCopyrightFee() + ")");
          }
          else {
            PrintUpSdCardActivity.this.total_money.setText(" ¥ " + resp.getTotalAmount());
          }
        }
        else {
          Toast.makeText(PrintUpSdCardActivity.this.getApplicationContext(), resp.getErrorMsg(), Toast.LENGTH_SHORT).show();
        }

        // Cleared after both success and failure, so the next change can request a quote again.
        PrintUpSdCardActivity.this.isRequest = false;
      }
    });
  }

  // Loads the user's balance and group membership. On failure it retries every second until a
  // query succeeds or the screen is paused. The terminalCode here is the whole terminal string,
  // not split as in formatAmount.
  private void queryMember()
  {
    RequestParams params = new RequestParams();
    String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
    String token = this.preferences.getString("token", "");
    String userCode = this.preferences.getString("userCode", "");
    params.put("terminalCode", terminalCode);
    params.put("token", token);
    params.put("userCode", userCode);
    Log.i(this.tagName, "https://api.service.example/api/queryMember.htm?userCode=" + userCode + "&terminalCode" + terminalCode);
    AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
    this.hasFindYE = false;
    asyncHttpClient.post("https://api.service.example/api/queryMember.htm", params, new AsyncHttpResponseHandler()
    {
      public void onStart() {
      }

      public void onFailure(Throwable error, String content) {
        super.onFailure(error, content);
        if (!PrintUpSdCardActivity.this.hasFindYE && PrintUpSdCardActivity.this.isResume)
          new Handler().postDelayed(new Runnable() {
            public void run() {
              PrintUpSdCardActivity.this.queryMember();
            }
          }
          , 1000L);
      }

      public void onSuccess(String content)
      {
        super.onSuccess(content);
        PrintUpSdCardActivity.this.hasFindYE = true;
        Log.i(PrintUpSdCardActivity.this.tagName, "返回结果：" + content);
        QuerymemberRes resp = JSONObject.parseObject(content, QuerymemberRes.class);
        // A result of "1" means success. The balance is parsed as a float, shown, and used for a
        // new quote, and the group-print row appears only when the user has at least one group.
        if (resp.getResult().equals("1")) {
          PrintUpSdCardActivity.this.myBalance = Float.valueOf(resp.getBalance()).floatValue();
          PrintUpSdCardActivity.this.my_money.setText("¥ " + resp.getBalance());
          PrintUpSdCardActivity.this.formatAmount();
          if ((resp.getGroupList() != null) && (resp.getGroupList().size() > 0))
            PrintUpSdCardActivity.this.bind_print_info.setVisibility(View.VISIBLE);
        }
        else {
          PrintUpSdCardActivity.this.makeToast(resp.getErrorMsg());
          // The error code goes to Other.ischeckLogin, which may send the user back to sign-in.
          Other.ischeckLogin(PrintUpSdCardActivity.this.context, resp.getErrorCode(), true);
        }
      }
    });
  }

  // Rebuilds the printer list from BaseActivity.mPrinterMap. Each printer gets a name row and an
  // indented type-and-status row, and both share one click listener. The selection is cleared
  // first and restored only when the previously chosen printer is idle again.
  private void buildPrinterView()
  {
    if (this.printer_list.getChildCount() > 0) {
      this.printer_list.removeAllViewsInLayout();
    }

    this.print_rate.setText(" ---");
    Other.printIp = null;
    this.printRate = "";
    // printRate was just emptied, so this call only resets the total to ¥0.00.
    formatAmount();
    if (BaseActivity.mPrinterMap.size() > 0) {
      Iterator iter = BaseActivity.mPrinterMap.entrySet().iterator();
      while (iter.hasNext()) {
        Map.Entry mEntry = (Map.Entry)iter.next();
        if (mEntry.getValue() != null)
        {
          LinearLayout linearLayout = new LinearLayout(this.context);
          linearLayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          linearLayout.setBackgroundColor(Color.parseColor("#ffffff"));

          linearLayout.setGravity(Gravity.CENTER_VERTICAL);
          linearLayout.setOrientation(LinearLayout.HORIZONTAL);
          linearLayout.setPadding(10, 10, 10, 5);

          ImageView imageView = new ImageView(this.context);
          imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          imageView.setImageResource(R.drawable.select_no);
          linearLayout.addView(imageView);
          // images gains exactly one entry for each i++ below, so images.get(i) is always the
          // image of the row being built.
          this.images.add(imageView);
          TextView textView = new TextView(this.context);
          textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          textView.setText(((PrinterListOld)mEntry.getValue()).getPrinterName());
          textView.setTextColor(Color.parseColor("#333333"));

          linearLayout.addView(textView);
          linearLayout.setOnClickListener(new MyOnClickListener(i, (PrinterListOld)mEntry.getValue()));
          this.printer_list.addView(linearLayout);

          LinearLayout linearLayout2 = new LinearLayout(this.context);
          linearLayout2.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          linearLayout2.setBackgroundColor(Color.parseColor("#ffffff"));

          linearLayout2.setGravity(Gravity.CENTER_VERTICAL);
          linearLayout2.setOrientation(LinearLayout.HORIZONTAL);
          linearLayout2.setPadding(100, 10, 10, 5);

          TextView textView1 = new TextView(this.context);
          textView1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          textView1.setText(((PrinterListOld)mEntry.getValue()).getPrintType());
          textView1.setTextColor(Color.parseColor("#333333"));
          linearLayout2.addView(textView1);

          TextView textView2 = new TextView(this.context);
          textView2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
          if ("idle".equals(((PrinterListOld)mEntry.getValue()).getRealStatus())) {
            textView2.setText("（可用）");
            textView2.setTextColor(Color.BLUE);

            // This printer was the last one chosen and it is idle, so it is reselected without a
            // click. It is priced again and its check mark is set.
            if (((PrinterListOld)mEntry.getValue()).getPrinterCode().equals(Other.selectPrinterCode))
            {
              Other.printIp = ((PrinterListOld)mEntry.getValue()).getPrinterIp();
              this.printCode = ((PrinterListOld)mEntry.getValue()).getPrinterCode();
              this.currentChoosePrinter = ((PrinterListOld)mEntry.getValue());
              updatePrice();
              formatAmount();
              for (ImageView imag : this.images) {
                imag.setImageResource(R.drawable.select_no);
              }
              this.images.get(i).setImageResource(R.drawable.select_yes);
            } } else {
            // Printers that failed or could not be queried are hidden entirely. Busy ones stay
            // visible in red, and any other status shows as still checking, in green.
            if (("error".equals(((PrinterListOld)mEntry.getValue()).getRealStatus())) || ("queryError".equals(((PrinterListOld)mEntry.getValue()).getRealStatus())))
            {
              textView2.setText("（不可用）");
              textView2.setTextColor(Color.RED);
              linearLayout.setVisibility(View.GONE);
              linearLayout2.setVisibility(View.GONE);
            }
            else if ("busy".equals(((PrinterListOld)mEntry.getValue()).getRealStatus())) {
              textView2.setText("（正忙）");
              textView2.setTextColor(Color.RED);
            } else {
              textView2.setText("（检测中）");
              textView2.setTextColor(Color.GREEN);
            } }
          linearLayout2.addView(textView2);
          linearLayout2.setOnClickListener(new MyOnClickListener(i, (PrinterListOld)mEntry.getValue()));
          this.printer_list.addView(linearLayout2);
          i++;
        }
      }
    } else {
      // With an empty map nothing is drawn and only a hint is shown.
      Toast.makeText(this.context, "获取不到附近打印机", Toast.LENGTH_LONG).show();
    }
  }

  // A query needs a location. Without one it waits for the GPS_SUCCESS broadcast, and the receiver
  // calls back here.
  public void queryPrinter()
  {
    if (bdLocation != null)
      BaseActivity.getSprintUtil(this.context).queryPrinter(this.queryPrinterHandler);
    else
      _registerReceiver();
  }

  public void _registerReceiver()
  {
    IntentFilter filter = new IntentFilter(Other.GPS_SUCCESS);
    registerReceiver(this.mBroadcastReceiver, filter);
  }

  private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (action.equals(Other.GPS_SUCCESS)) {
        // The receiver removes itself first, so one broadcast leads to exactly one printer query.
        PrintUpSdCardActivity.this.unregisterReceiver(PrintUpSdCardActivity.this.mBroadcastReceiver);
        PrintUpSdCardActivity.this.queryPrinter();
      }
    }
  };

  // A printer that is not idle is probed on a worker thread while a non-cancelable spinner shows.
  // The new status is then stored both on the clicked object and on its map entry, looked up by
  // printer code, before choosePrinter decides. An idle printer is chosen at once.
  private void clickPrinter(final int index, final PrinterListOld _printerList)
  {
    if (!"idle".equals(_printerList.getRealStatus())) {
      this.mypDialog = new ProgressDialog(this.context);
      this.mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
      this.mypDialog.setMessage("正在连接打印机...");

      this.mypDialog.setProgress(59);

      this.mypDialog.setIndeterminate(false);

      this.mypDialog.setCancelable(false);

      this.mypDialog.show();
      new Thread(new Runnable()
      {
        public void run() {
          final String status = SprintUtil.addPrinterName(10000, _printerList.getPrinterName(), _printerList.getPrinterIp()).get(
            "printerStatus").toString();
          PrintUpSdCardActivity.this.runOnUiThread(new Runnable()
          {
            public void run() {
              _printerList.setPrinterStatus(status);
              _printerList.setIndex(index);
              BaseActivity.mPrinterMap.get(_printerList.getPrinterCode()).setRealStatus(status);
              PrintUpSdCardActivity.this.mypDialog.dismiss();
              PrintUpSdCardActivity.this.choosePrinter(index, _printerList);
            }
          });
        }
      }).start();
      return;
    }
    choosePrinter(index, _printerList);
  }

  // Only an idle printer becomes the current one. It is priced, its check mark is set, and its
  // code is remembered so buildPrinterView can reselect it after a redraw. Busy, error and
  // queryError each show their own hint, and other statuses do nothing.
  private void choosePrinter(int index, PrinterListOld _printerList)
  {
    if ("idle".equals(_printerList.getRealStatus())) {
      Other.printIp = _printerList.getPrinterIp();
      this.printCode = _printerList.getPrinterCode();
      this.currentChoosePrinter = _printerList;
      updatePrice();
      formatAmount();
      for (ImageView imag : this.images) {
        imag.setImageResource(R.drawable.select_no);
      }
      this.images.get(index).setImageResource(R.drawable.select_yes);

      Other.selectPrinterCode = _printerList.getPrinterCode();
    } else if ("busy".equals(_printerList.getRealStatus())) {
      Toast.makeText(this.context, "打印机正忙", Toast.LENGTH_SHORT).show();
    } else if ("error".equals(_printerList.getRealStatus())) {
      Toast.makeText(this.context, "打印机状态异常", Toast.LENGTH_SHORT).show();
    } else if ("queryError".equals(_printerList.getRealStatus())) {
      Toast.makeText(this.context, "打印机状态查询失败", Toast.LENGTH_SHORT).show();
    }
  }

  // Keeps the row index and printer object fixed when the row is built. The same index is later
  // used to pick the check-mark image.
  public class MyOnClickListener implements View.OnClickListener
  {
    private int index;
    private PrinterListOld _printerList;

    public MyOnClickListener(int index, PrinterListOld _printerList)
    {
      this.index = index;
      this._printerList = _printerList;
    }

    public void onClick(View v)
    {
      PrintUpSdCardActivity.this.clickPrinter(this.index, this._printerList);
    }
  }

  // Polls the shared printer map every 1.5 s on a worker thread until every printer has a
  // non-empty status or the activity is finishing. A redraw is posted on every pass, including the
  // last, so the final statuses are drawn before message 10 reports completion.
  private void monitoringPrinter()
  {
    Toast.makeText(this.context, "打印机正在检测中...", Toast.LENGTH_SHORT).show();
    Thread thread = new Thread(new Runnable()
    {
      public void run() {
        boolean isload = true;
        while (isload && !PrintUpSdCardActivity.this.isFinishing()) {
          boolean bb = true;
          Iterator iter = PrintUpSdCardActivity.mPrinterMap.entrySet().iterator();

          while (iter.hasNext()) {
            Map.Entry mEntry = (Map.Entry)iter.next();
            if ((((PrinterListOld)mEntry.getValue()).getRealStatus() == null) || ("".equals(((PrinterListOld)mEntry.getValue()).getRealStatus()))) {
              bb = false;
              break;
            }
          }
          PrintUpSdCardActivity.this.queryPrinterHandler.sendEmptyMessage(3);
          if (bb) {
            isload = false;
            PrintUpSdCardActivity.this.queryPrinterHandler.sendEmptyMessage(10);
          }
          try {
            Thread.sleep(1500L);
          }
          catch (InterruptedException e)
          {
          }
        }
      } } );
    thread.start();
  }

  // Shows a non-cancelable spinner with the given text and dismisses it from a worker thread after
  // time milliseconds.
  public void dialogd(Context context, String strs, int time)
  {
    this.mypDialog = new ProgressDialog(context);
    this.mypDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
    this.mypDialog.setMessage(strs);

    this.mypDialog.setProgress(59);

    this.mypDialog.setIndeterminate(false);

    this.mypDialog.setCancelable(false);

    this.mypDialog.show();
    Thread thread = new Thread(new Runnable()
    {
      public void run()
      {
        try
        {
          Thread.sleep(time);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        PrintUpSdCardActivity.this.mypDialog.dismiss();
      }
    });
    thread.start();
  }

  // Entry point of the upload button. It refuses while a job is pending or before a printer has
  // been priced. Otherwise it checks the printer's status on a worker thread and continues in
  // payChecked on the UI thread.
  private void pay() {
    showLoadingDialog();
    if (this.printing) {
      Toast.makeText(this.context, "您的订单正在打印中...", Toast.LENGTH_SHORT).show();
      hideLoadingDialog();
    } else {
      this.printing = true;
      if (StringUtil.isEmpy(this.printRate)) {
        Toast.makeText(this.context, "您未选择打印机", Toast.LENGTH_SHORT).show();
        this.printing = false;
        hideLoadingDialog();
      }
      else {
        new Thread(new Runnable()
        {
          public void run() {
            final Map<String, Object> map = SprintUtil.checkStatus(10000, Other.printIp);
            PrintUpSdCardActivity.this.runOnUiThread(new Runnable()
            {
              public void run() {
                PrintUpSdCardActivity.this.payChecked(map);
              }
            });
          }
        }).start();
      }
    }
  }

  // Validates in a fixed order: the printer is idle, both page fields are filled and numeric,
  // start is at least 1, end is at least start, and end is within the page count. Every rejection
  // clears printing and hides the dialog. Start "4" with end "3" gives 3 and 3 and is rejected,
  // while "1" and "1" gives 0 and 1 and passes.
  private void payChecked(Map<String, Object> map) {
        if (!"idle".equals(map.get("printerStatus")))
        {
          if (("error".equals(map.get("printerStatus"))) || ("queryError".equals(map.get("printerStatus"))))
          {
            Toast.makeText(this.context, "打印机不可用", Toast.LENGTH_SHORT).show();
          }
          else
          {
            if ("busy".equals(map.get("printerStatus"))) {
              Toast.makeText(this.context, "打印机正忙", Toast.LENGTH_SHORT).show();
            }
            else {
              Toast.makeText(this.context, "打印机状态检测中", Toast.LENGTH_SHORT).show();
            }
          }
          this.printing = false;
          hideLoadingDialog();
          return;
        }

        if (StringUtil.isEmpy(this.start.getText().toString())) {
          Toast.makeText(this.context, "请输入开始页数", Toast.LENGTH_SHORT).show();
          this.printing = false;
          hideLoadingDialog();
          return;
        }
        if (StringUtil.isEmpy(this.end.getText().toString())) {
          Toast.makeText(this.context, "请输入结束页数", Toast.LENGTH_SHORT).show();
          this.printing = false;
          hideLoadingDialog();
          return;
        }
        try {
          this.startPage = (Integer.parseInt(this.start.getText().toString()) - 1);
          this.endPage = Integer.parseInt(this.end.getText().toString());
        } catch (Exception e) {
          Toast.makeText(this.context, "请输入合法的开始/结束页数", Toast.LENGTH_SHORT).show();
          this.printing = false;
          hideLoadingDialog();
          return;
        }
        if (this.startPage < 0) {
          Toast.makeText(this.context, "开始页必须大于等于1", Toast.LENGTH_SHORT).show();
          this.printing = false;
          hideLoadingDialog();
          return;
        }
        if (this.endPage <= this.startPage) {
          Toast.makeText(this.context, "结束页必须大于等于开始页", Toast.LENGTH_SHORT).show();
          this.printing = false;
          hideLoadingDialog();
          return;
        }
        if (this.endPage > this.pdfDocument.getPageCount()) {
          Toast.makeText(this.context, "结束页不能大于文档总页数", Toast.LENGTH_SHORT).show();
          this.printing = false;
          hideLoadingDialog();
          return;
        }

        this.totalPage = (this.endPage - this.startPage);

        // The remembered printer and the group flag are cleared before applying, so a later redraw
        // does not reselect this printer.
        Other.selectPrinterCode = null;
        Other.isBandPrint = false;
        if ((Other.memberList == null) || (Other.memberList.size() <= 0)) {
          // Single-user check: the rate times the copy count must not exceed the balance. A rate
          // of "0.50" with 3 copies needs a balance of at least 1.5.
          if (Float.valueOf(this.printRate).floatValue() * this.mcount <= this.myBalance
            ) {
            printApply();
          } else {
            Toast.makeText(this.context, "您的余额不足，请充值后打印", Toast.LENGTH_SHORT).show();
            this.printing = false;
            hideLoadingDialog();
          }

        }
        else if (checkBalance()) {
          printApplyFor();
        }
  }
  // Lists every selected member whose balance is below the last quoted total. If any are found, a
  // dialog offers to continue, which calls printApplyFor itself, or to cancel, and the method
  // returns false. Otherwise it returns true.
  public boolean checkBalance() {
    boolean enough = false;

    List<MemberVo> returnList = new ArrayList<MemberVo>();
    StringBuffer memberNames = new StringBuffer();

    if ((Other.memberList != null) && (Other.memberList.size() > 0)) {
      for (MemberVo memberVo : Other.memberList) {
        if (Float.valueOf(this.totalMoney).floatValue() > Float.valueOf(memberVo.getBalance()).floatValue()) {
          returnList.add(memberVo);
          memberNames.append(memberVo.getMemberName().trim() + "、");
        }
      }
    }
    if (returnList.size() > 0) {
      AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
      builder.setTitle("友情提醒");
      // drop the trailing separator
      builder.setMessage(memberNames.substring(0, memberNames.length() - 1) + "余额不足!");
      builder.setPositiveButton("继续打印", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          PrintUpSdCardActivity.this.printApplyFor();
        }
      });
      builder.setNegativeButton("取消", new DialogInterface.OnClickListener()
      {
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();
          PrintUpSdCardActivity.this.printing = false;
          PrintUpSdCardActivity.this.hideLoadingDialog();
        }
      });
      Dialog noticeDialog = builder.create();
      noticeDialog.show();
    }
    else {
      enough = true;
    }
    return enough;
  }

  // Single-user apply, sent with print method A and the one-file description from getFileListStr.
  // On success the range is repeated once per copy with a count of 1 each, and the job is handed
  // to PrintInfoActivity.
  private void printApply()
  {
    // The request needs the device location. Without it the job is dropped and the guards are
    // reset.
    if (bdLocation == null) {
      Toast.makeText(this.context, "无法获取经纬度！", Toast.LENGTH_LONG).show();
      this.printing = false;
      hideLoadingDialog();
    } else {
      Map<String, String> params = Other.getReqParams(this.context);
      String token = this.preferences.getString("token", "");
      String userCode = this.preferences.getString("userCode", "");
      params.put("token", token);
      params.put("printerCode", this.printCode);
      params.put("memberCode", userCode);
      params.put("billingMethod", BillingMethodEnum.B.getNo());
      params.put("printMethod", PrintMethodEnum.A.getNo());

      params.put("printFiles", getFileListStr());

      Log.i(TGA, "https://api.service.example/atm-openapi/print/apply" + this.currentParamList.getParamId());
      AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
      showLoadingDialog();
      asyncHttpClient.post("https://api.service.example/atm-openapi/print/apply", Other.handleMap(params), new AsyncHttpResponseHandler()
      {
        public void onFailure(Throwable error, String content)
        {
          super.onFailure(error, content);
          PrintUpSdCardActivity.this.printing = false;
          PrintUpSdCardActivity.this.hideLoadingDialog();
        }

        public void onSuccess(String content)
        {
          super.onSuccess(content);

          // The guard is cleared before the response is checked, so a failed apply can be retried
          // at once.
          PrintUpSdCardActivity.this.printing = false;
          PrintApplyRes res = JSONObject.parseObject(content, PrintApplyRes.class);
          if (res.isSuccess()) {
            PrintUpSdCardActivity.this.orderNo = res.getPrintOrderNo();
            PrintUpSdCardActivity.authCode = res.getAuthCode();
            PrintUpSdCardActivity.signMsg = "000000000000000000";
            PrintUpSdCardActivity.printFileId = res.getPrintOrderNo();
            PrintUpSdCardActivity.copyNum = 1;
            Other.odUri = new ArrayList();

            PrintInfoDetail printInfoDetail = new PrintInfoDetail();
            printInfoDetail.setAuthCode(res.getAuthCode());
            printInfoDetail.setOrderNo(res.getPrintOrderNo());
            printInfoDetail.setMduplexMode(PrintUpSdCardActivity.this.mduplexMode);
            printInfoDetail.setIp(Other.printIp);
            printInfoDetail.setBandPrint(false);
            ArrayList<PrintFile> printFileList = new ArrayList<PrintFile>();
            // The range is unrolled once per copy. With startPage 1, endPage 3 and 2 copies, pages
            // are [1, 2, 1, 2] and counts are [1, 1, 1, 1].
            int pageNum = PrintUpSdCardActivity.this.endPage - PrintUpSdCardActivity.this.startPage;
            int[] pages = new int[PrintUpSdCardActivity.this.mcount * pageNum];
            int[] counts = new int[PrintUpSdCardActivity.this.mcount * pageNum];

            for (int copy = 1; copy <= PrintUpSdCardActivity.this.mcount; copy++) {
              for (int i = PrintUpSdCardActivity.this.startPage; i < PrintUpSdCardActivity.this.endPage; i++) {
                pages[((copy - 1) * pageNum + (i - PrintUpSdCardActivity.this.startPage))] = i;
                counts[((copy - 1) * pageNum + (i - PrintUpSdCardActivity.this.startPage))] = 1;
              }
            }
            PrintConfig.fromPDF(printFileList, PrintUpSdCardActivity.this.context, Other.printPDF.getUrl(), pages, counts, PrintUpSdCardActivity.this.dpiScan);

            Intent intent = new Intent(PrintUpSdCardActivity.this, PrintInfoActivity.class);
            intent.putExtra("printInfoDetail", printInfoDetail);
            intent.putParcelableArrayListExtra("printFileList", printFileList);

            // The screen finishes before the next one starts. With isReturnIndex set, finish() has
            // already started MainActivity, and PrintInfoActivity is started after it.
            PrintUpSdCardActivity.this.finish();
            PrintUpSdCardActivity.this.startActivity(intent);
          } else {
            PrintUpSdCardActivity.this.hideLoadingDialog();
            Toast.makeText(PrintUpSdCardActivity.this.context, res.getErrorMsg(), Toast.LENGTH_LONG).show();
          }
        }
      });
    }
  }

  // Group apply with print method B, listing the selected member codes. The server answers per
  // member. If at least one member paid, each page is listed once with a count of copies times
  // successful payers. If none paid, the user stays on this screen.
  private void printApplyFor() {
    if (bdLocation == null) {
      Toast.makeText(this.context, "无法获取经纬度！", Toast.LENGTH_LONG).show();
      this.printing = false;
      hideLoadingDialog();
    } else {
      Map<String, String> params = Other.getReqParams(this.context);
      String token = this.preferences.getString("token", "");
      String userCode = this.preferences.getString("userCode", "");
      params.put("token", token);
      params.put("printerCode", this.printCode);
      params.put("memberCode", userCode);
      params.put("billingMethod", BillingMethodEnum.B.getNo());
      params.put("printMethod", PrintMethodEnum.B.getNo());
      params.put("otherMemberCodes", getMemberListStr());
      params.put("printFiles", getFileListStr());

      // keep the session token out of the log
      Map<String, String> logParams = new HashMap<String, String>(params);
      logParams.remove("token");
      Log.i(TGA, "https://api.service.example/atm-openapi/authprint/apply,参数:" + JSONObject.toJSONString(logParams));
      AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
      showLoadingDialog();
      asyncHttpClient.post("https://api.service.example/atm-openapi/authprint/apply", Other.handleMap(params), new AsyncHttpResponseHandler()
      {
        public void onFailure(Throwable error, String content)
        {
          super.onFailure(error, content);
          Log.i(PrintUpSdCardActivity.TGA, "https://api.service.example/atm-openapi/authprint/apply,onFailure请求结果:" + content);
          PrintUpSdCardActivity.this.printing = false;
          PrintUpSdCardActivity.this.hideLoadingDialog();
        }

        public void onSuccess(String content)
        {
          super.onSuccess(content);
          Log.i(PrintUpSdCardActivity.TGA, "https://api.service.example/atm-openapi/authprint/apply,onSuccess请求结果:" + content);

          PrintUpSdCardActivity.this.printing = false;
          PrintApplyForRes res = JSONObject.parseObject(content, PrintApplyForRes.class);
          if (res.isSuccess()) {
            Other.isBandPrint = true;
            PrintUpSdCardActivity.this.orderNo = res.getBatchPrintOrderNo();
            PrintUpSdCardActivity.authCode = res.getAuthCode();
            PrintUpSdCardActivity.signMsg = "000000000000000000";
            PrintUpSdCardActivity.printFileId = res.getBatchPrintOrderNo();

            Other.odUri = new ArrayList();

            int sucStudent = 0;
            StringBuffer failStudentName = new StringBuffer();
            if (res.getPrintOrderDetails() != null) {
              // Counts the members who paid and collects the names of those who did not, each
              // followed by a separator.
              for (PrintApplyRes printApplyRes : res.getPrintOrderDetails()) {
                if (printApplyRes.isSuccess())
                  sucStudent++;
                else {
                  MemberVo memberVo = null;
                  if (printApplyRes.getMemberCode() != null)
                    memberVo = PrintUpSdCardActivity.this.getMemberVo(printApplyRes.getMemberCode());
                  if (memberVo != null)
                    failStudentName.append(memberVo.getMemberName().trim() + "、");
                  else {
                    // A failed entry whose member cannot be found adds only the separator.
                    failStudentName.append("、");
                  }
                }
              }
            }

            String failStudentTips = "";
            if (failStudentName.length() > 0) {
              // drop the trailing separator
              failStudentTips = failStudentName.substring(0, failStudentName.length() - 1) + "支付失败！";
            }
            if (1 <= sucStudent) {
              // The first number in the toast is the selected member count, not the number of
              // replies.
              Toast.makeText(PrintUpSdCardActivity.this.context, "打印" + Other.memberList.size() + "份,成功支付" + sucStudent + "份。" + failStudentTips, Toast.LENGTH_LONG).show();
              PrintInfoDetail printInfoDetail = new PrintInfoDetail();
              printInfoDetail.setAuthCode(res.getAuthCode());
              printInfoDetail.setOrderNo(res.getBatchPrintOrderNo());
              printInfoDetail.setMduplexMode(PrintUpSdCardActivity.this.mduplexMode);
              printInfoDetail.setIp(Other.printIp);
              printInfoDetail.setBandPrint(true);
              ArrayList<PrintFile> printFileList = new ArrayList<PrintFile>();

              PrintUpSdCardActivity.copyNum = PrintUpSdCardActivity.this.mcount * sucStudent;
              // Pages are listed once and the copies go into counts. With startPage 0, endPage 2,
              // 2 copies and 3 payers, pages are [0, 1] and counts are [6, 6].
              int[] pages = new int[PrintUpSdCardActivity.this.endPage - PrintUpSdCardActivity.this.startPage];
              int[] counts = new int[PrintUpSdCardActivity.this.endPage - PrintUpSdCardActivity.this.startPage];
              for (int page = PrintUpSdCardActivity.this.startPage; page < PrintUpSdCardActivity.this.endPage; page++) {
                pages[(page - PrintUpSdCardActivity.this.startPage)] = page;
                counts[(page - PrintUpSdCardActivity.this.startPage)] = PrintUpSdCardActivity.copyNum;
              }
              PrintConfig.fromPDF(printFileList, PrintUpSdCardActivity.this.context, Other.printPDF.getUrl(), pages, counts, PrintUpSdCardActivity.this.dpiScan);

              Intent intent = new Intent(PrintUpSdCardActivity.this, PrintInfoActivity.class);
              intent.putExtra("printInfoDetail", printInfoDetail);
              intent.putParcelableArrayListExtra("printFileList", printFileList);
              PrintUpSdCardActivity.this.finish();
              PrintUpSdCardActivity.this.startActivity(intent);
              return;
            }
            Toast.makeText(PrintUpSdCardActivity.this.context, "打印" + Other.memberList.size() + "份，全部支付失败！", Toast.LENGTH_LONG).show();
            PrintUpSdCardActivity.this.hideLoadingDialog();
          } else {
            PrintUpSdCardActivity.this.hideLoadingDialog();
            Toast.makeText(PrintUpSdCardActivity.this.context, res.getErrorMsg(), Toast.LENGTH_LONG).show();
          }
        }
      });
    }
  }

  // Linear search of the selected members by code. It returns null when the code is not in the
  // list or the list is null.
  public MemberVo getMemberVo(String memberCode) {
    if (Other.memberList != null) {
      for (MemberVo memberVo : Other.memberList) {
        if (memberVo.getMemberCode().equals(memberCode)) {
          return memberVo;
        }
      }
    }
    return null;
  }

  // Builds a one-element JSON array describing the file, page range, copy count and price entry.
  // The start page is converted the same way as in formatAmount.
  public String getFileListStr() {
    JSONArray jsonArray = new JSONArray();
    JSONObject json = new JSONObject();
    json.put("printFileMode", Other.printPDF.getPrintModelEnum().getNo());
    if (PrintModelEnum.LOCAL.compareTo(Other.printPDF.getPrintModelEnum()) != 0) {
      json.put("printFileCode", Other.printPDF.getBusinessCode());
    }
    if (this.start.getText().toString().equals("0")) {
      json.put("printStartPage", this.start.getText().toString());
    } else {
      int i = Integer.parseInt(this.start.getText().toString()) - 1;
      json.put("printStartPage", String.valueOf(i));
    }
    // The MD5 is worked out once and cached on Other.printPDF. If the file cannot be found the
    // error is logged and the cached value stays null.
    if (Other.printPDF.getMd5Str() == null) {
      try {
        Other.printPDF.setMd5Str(Other.getMd5ByFile(new File(Other.printPDF.getUrl())));
      } catch (FileNotFoundException e) {
        Log.e("printImage.getUrl()文件不存在");
      }
    }
    json.put("printFileMD5", Other.printPDF.getMd5Str());

    json.put("printFileName", Other.printPDF.getName());
    json.put("printFilePath", Other.printPDF.getUrl());
    json.put("printFileType", "PDF");
    json.put("priceStrategyCode", this.currentParamList.getParamId());
    json.put("printEndPage", this.end.getText().toString());
    json.put("copyCount", String.valueOf(this.mcount));
    jsonArray.add(json);
    return jsonArray.toJSONString();
  }

  // Returns the selected member codes as a JSON string array, which is "[]" when none are
  // selected.
  public String getMemberListStr()
  {
    List<String> memberList = new ArrayList<String>();
    if (Other.memberList != null) {
      for (MemberVo memberVo : Other.memberList) {
        memberList.add(memberVo.getMemberCode());
      }
    }
    return JSONObject.toJSONString(memberList);
  }

  // Writes the blank-page drawable as a JPEG under the app's external "blank_file" directory. The
  // name is prefix, index and suffix joined, so "blank_page_0", 3 and ".jpg" give
  // "blank_page_03.jpg", and an existing file with that name is overwritten.
  public static void saveBlankToFile(Activity context, int bitmapIndex, String filePrex, String fileEnd)
  {
    File blankBlockFile = new File(context.getExternalFilesDir("blank_file").toString() + "/" + filePrex + bitmapIndex + fileEnd);

    FileOutputStream mout = null;
    try {
      mout = new FileOutputStream(blankBlockFile);
      Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.blank_page_00_);
      // Quality 1 is the lowest JPEG quality setting, which keeps the blank page as small as
      // possible.
      bitmap.compress(Bitmap.CompressFormat.JPEG, 1, mout);

      mout.flush();
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The stream is closed whether or not decoding or writing failed.
      if (mout != null)
        try {
          mout.close();
        } catch (IOException e) {
          e.printStackTrace();
        }
    }
  }

  // Connects the refresh and upload buttons. Refresh only redraws while some printer is still
  // being checked. Otherwise it asks for confirmation, then shows the loading dialog, reloads the
  // member data and queries the printers again on a worker thread.
  private void btndh()
  {
    this.creat.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        boolean b = false;
        Iterator iter = PrintUpSdCardActivity.mPrinterMap.entrySet().iterator();

        while (iter.hasNext()) {
          Map.Entry mEntry = (Map.Entry)iter.next();
          // Any printer without a status means the monitor is still running, so a full reload is
          // not offered.
          if ((((PrinterListOld)mEntry.getValue()).getRealStatus() == null) || ("".equals(((PrinterListOld)mEntry.getValue()).getRealStatus()))) {
            b = true;
            break;
          }
        }
        if (b) {
          PrintUpSdCardActivity.this.queryPrinterHandler.sendEmptyMessage(3);
          Toast.makeText(PrintUpSdCardActivity.this.context, "打印机正在检测中...", Toast.LENGTH_SHORT).show();
        } else {
          new AlertDialog.Builder(PrintUpSdCardActivity.this.context).setTitle("确认重新加载所有打印机吗？").setIcon(android.R.drawable.ic_dialog_info)
            .setPositiveButton("确定", new DialogInterface.OnClickListener()
          {
            public void onClick(DialogInterface dialog, int which) {
              PrintUpSdCardActivity.this.queryPrinterHandler.sendEmptyMessage(2);
              PrintUpSdCardActivity.this.queryMember();
              Thread thread = new Thread(new Runnable()
              {
                public void run() {
                  PrintUpSdCardActivity.this.queryPrinter();
                }
              });
              thread.start();
            }
          }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
          }).show();
        }
      }
    });
    this.up_btn.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v) {
        // Every upload goes through pay(), which holds the guards against double submission.
        PrintUpSdCardActivity.this.pay();
      }
    });
  }

}
