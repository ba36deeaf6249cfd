/*
 * Drives a scan, copy and ID-card copy screen that talks to a network scanner-printer and to a
 * bound print service. After onCreate wires the views, a delayed checkWifiAndPrinters joins the
 * printer Wi-Fi, checks connectivity and picks a printer. Each scan button sets scanModel and
 * calls doScan, whose ScanCommand callbacks write the received image to a temporary scanImage.jpg
 * and post MSG_DISPIMG to mHandler on the main thread. The handler moves that file into a
 * timestamped gallery file, collects the paths in scannImgList, and in copy modes sends them to
 * imagePrintService, then polls printRunable until the service reports the job loaded. scanModel,
 * scannImgList, oneImgPath and twoImgPath are shared by the handler, the buttons and the print
 * paths, so a mode must be set before its scan starts.
 */
package com.obletix.eprint.sprint.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.obletix.eprint.BaseActivity;
import static com.obletix.eprint.BaseActivity.mPrinterMap;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.ParamList;
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.aidl.ImagePrintServiceAidl;
import com.obletix.eprint.service.util.BitmapUtil;
import com.obletix.eprint.sprint.common.CommonMeta;
import com.obletix.eprint.sprint.common.DirectConnectionTimer;
import com.obletix.eprint.sprint.common.SettingData;
import com.obletix.eprint.sprint.network.ScanCommand;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.ui.MainActivity;
import com.obletix.eprint.ui.SignInActivity;
import com.obletix.eprint.util.StringUtil;
import com.obletix.eprint.view.LoadingDialog;
import com.external.activeandroid.util.Log;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressLint("NewApi")
public class ScanAndCopyActivity extends  BaseFrameActivity{
	/**
	 * Message code sent to directTimerHandler when the DirectConnectionTimer reports that its time
	 * is over.
	 */
	public static final int DIRECT_TIME_OVER=1;
	private DirectConnectionTimer directTimer;
	public String TAG="ScanAndCopyFragment";
	private LinearLayout baseLayout=null;
	private ImageView backBtn=null;
	private TextView scanBtn=null;
	private TextView printBtn=null;
	private TextView mailBtn=null;
	private TextView copyBtn=null;
	private TextView copyCardsBtn=null;
	private TextView saveBtn=null;
	private TextView trimingBtn=null;
	private TextView trimingCancelBtn=null;
	private ImageView scanImg=null;
	//复印ui控件声明
	private ImageView oneImageTitle;
	private ImageView twoImageTitle;
	private TextView oneTipTitle;
	private TextView twoTipTitle;
	private FrameLayout imgLayout=null;
	private LinearLayout actionBtnLayout1=null;//普通扫描布局
	private LinearLayout actionBtnLayout2=null;//复印布局
	
	/**
	 * Set to true once a plain scan, a copy or a rescan image (scanModel 0, 3 or 5) has been
	 * shown; its value is copied into the enabled state of the six action buttons.
	 */
	private boolean scanedFlag=false;
	private View settingView=null;
	private ListView paperSizeTable=null;
	private ListView resolutionTable=null;
	private ListView colorDepthTable=null;
	private TextView scanTitle=null;
	
	private RelativeLayout rl_scanScale=null;
	
	private Rect scanScaleMaxPos=null;
	private Handler mHandler=null;
	/**
	 * What codes for mHandler, each handled in its handleMessage switch; that switch does nothing
	 * while isResume is false.
	 */
	private final int MSG_DISPIMG=1;
	private final int MSG_CANCEL=2;
	private final int MSG_BUSY=3;
	private final int SHOW_ERROR=4;
	private final int ERROR_BUTTON=5;
	private final int DISMISS_ERROR=6;
	/**
	 * ADF_SCAN_STEP carries the notice for the final page and ADF_SCAN_END the notice for a page
	 * with more to follow; both only show the ADF_MSG text as a toast.
	 */
	private final int ADF_SCAN_STEP=7;
	private final int ADF_SCAN_END=8;
 	/**
 	 * Created by the first doScan and then reused for every later scan in this activity, so its
 	 * printer and own IP are fixed at first use.
 	 */
 	private ScanCommand  scanCommand=null;
 	private ProgressDialog scanDialog=null;
 	private ProgressDialog cancelDialog=null;
 	private AlertDialog SDcardErrDialog=null;
 	private AlertDialog errDialog=null;
 	private Thread eThread=null;
 	private boolean errDisp=false;
	ErrorFragment errorFragment=null;
	AlertDialog errorDialog=null;
	LayoutInflater d_inflater=null;
	ViewGroup d_container=null;
	private Handler directTimerHandler=null;
	private SettingData settingData=null;
	private boolean scanToMail=false;
	private AlertDialog.Builder	scanSettingBuilder=null;
	private AlertDialog scanSettingDialog=null;
	private ListView scanSettingListView=null;
	/**
	 * Letterbox gap in view pixels between the scan view edge and the drawn image, computed in
	 * MSG_DISPIMG; marginRect keeps the same gap as the crop overlay's resting margins.
	 */
	private int offset=0;
	private Rect marginRect=null;
	/**
	 * Lets the first switchToCopyCardModel call enter card mode even while scanBtn is disabled.
	 */
	private boolean isFirst=true;
	/**
	 * 保存打印 专用属性
	 * */
	List<String> scannImgList = new ArrayList<String>();
	/**
	 * AIDL proxy to the print service, set by transSC once bindService connects and reset to null
	 * on disconnect, so the print paths check it before use.
	 */
	private ImagePrintServiceAidl imagePrintService=null;
	private FrameLayout  flScanTouchImage;
	private FrameLayout  flScanImageLayout;
	private LinearLayout flScanImageLinear;
	private LinearLayout flScanCopyLinear;
	private ImageView copyCardOneImage;
	private ImageView  copyCardTwoImage;
	private ImageView newBtnScan;
	private ImageView newBtnCopy;
	private int scanModel=-1;//-1为未处理，0为普通扫描，1为身份证正面，2为身份证反面，3为证件复印，4为复印重新扫描，5为重新扫描
	private int scanCopyModel=0;//0为身份证复印，1为证件复印
	private String copyFilePath=null;//存储合并身份证复印路径
	private boolean isHfirst=true;
	
	public ScanAndCopyActivity() {
		// Field initializers run before the constructor body, so TAG already holds its value when
		// it is copied into the superclass field.
		super.TAG=TAG;
	}
	
	@Override
	public void setRootView() {
		// FLAG_KEEP_SCREEN_ON keeps the display awake while this window is in front, including
		// during scans and print polling.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.fragment_scan_copy);
	}

	private ViewGroup getRootView(){
		return (ViewGroup) findViewById(android.R.id.content);
	}
	
	  @Override
	  public void onCreate(Bundle savedInstanceState)
	  {
  	  	super.onCreate(savedInstanceState);
  	  // Per-visit state is reset before any view is wired: the collected paths, the mail flag and
  	  // the scanned flag.
  	  scannImgList.clear();
	  isResume=true;
	  settingData =  SettingData.getInstance(ScanAndCopyActivity.this);
	  scanedFlag=false;
	  scanToMail=false;
	  LayoutInflater inflater=(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	  // Passing the root as parent with attach set to false gives each inflated view layout
	  // params, which settingViewConfig later reads to size the lists, without adding the views to
	  // the screen.
	  settingView = inflater.inflate(R.layout.fragment_scanmenu,getRootView(), false);

	  paperSizeTable=(ListView)inflater.inflate(R.layout.listviewbase,getRootView(), false);
	  paperSizeTable.setPadding(20, 0, 0, 0);
	  
	  resolutionTable=(ListView)inflater.inflate(R.layout.listviewbase,getRootView(), false);
	  resolutionTable.setPadding(20, 0, 0, 0);
	  
	  colorDepthTable=(ListView)inflater.inflate(R.layout.listviewbase,getRootView(), false);
	  colorDepthTable.setPadding(20, 0, 0, 0);
	  
	  baseLayout= (LinearLayout)findViewById(R.id.scan_baseLayout);
	  ViewGroup.LayoutParams params=baseLayout.getLayoutParams();
	  // Layout heights come from the window height: all of it for baseLayout, 75% for the image
	  // area and 6% for each action bar; a 1920 px window gives 1920, 1440 and 115 px, integer
	  // division dropping the fraction.
	  params.height=getWindowHeight();
	  baseLayout.setLayoutParams(params);
	  scanTitle=(TextView)findViewById(R.id.tv_scan_touch_title);
	  // Triples the title size on top of the font scale; COMPLEX_UNIT_PX is needed because
	  // getTextSize returns pixels.
	  scanTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scanTitle.getTextSize()*getFontScale()*3f);
	  scanTitle.setVisibility(View.VISIBLE);
	  // When external storage can't be written, an error dialog replaces any earlier one and its
	  // OK button leaves the screen through transitionToBack.
	  if(!isSdCanWrite()){
			if(SDcardErrDialog !=null)
				SDcardErrDialog.dismiss();
			 SDcardErrDialog=new AlertDialog.Builder(ScanAndCopyActivity.this)
			.setTitle("scan error")
			.setMessage("external storage error")
			.setPositiveButton(getResources().getText(R.string.ok),new android.content.DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					transitionToBack(null);	
				}
			  }).show();
		}
	  scanImg=(ImageView)findViewById(R.id.scan_image);
	   scanImg.setImageDrawable(null);
	   
	  // Tapping the preview starts another scan that keeps the collected paths, because isClear is
	  // false.
	  scanImg.setOnClickListener(new OnClickListener()
	  {
		@Override
		public void onClick(View v)
		{
			doScan(false);
		}  
		
	  });

	  imgLayout=(FrameLayout)findViewById(R.id.scan_imgLayout);
	  params=imgLayout.getLayoutParams();
	  params.height=getWindowHeight()*75/100;
	  imgLayout.setLayoutParams(params);

	  backBtn=(ImageView)findViewById(R.id.iv_backbtn);
	   
	  backBtn.setOnClickListener(new OnClickListener()
	  {

		  @Override
		  public void onClick(View v)
		  {
			  doGoBack();
		  }

	  });
	  
	  actionBtnLayout1=(LinearLayout)findViewById(R.id.scan_actionLayout);
	  params=actionBtnLayout1.getLayoutParams();
	  params.height=getWindowHeight()*6/100;
	  actionBtnLayout1.setLayoutParams(params);
	  
	  actionBtnLayout2=(LinearLayout)findViewById(R.id.copy_actionLayout);
	  params=actionBtnLayout2.getLayoutParams();
	  params.height=getWindowHeight()*6/100;
	  actionBtnLayout2.setLayoutParams(params);
	  
	  // Rescan in copy mode: scanModel 4 with the ADF flag set makes MSG_DISPIMG keep the page
	  // with saveAdfImage and then print every collected path; doScan(true) empties the list
	  // first.
	  copyBtn=(TextView)findViewById(R.id.copy_reScanBtn);
	  copyBtn.setEnabled(true);
	  copyBtn.setOnClickListener(new OnClickListener()
	  {
		@Override
		public void onClick(View v)
		{	
				clickAnimation(copyBtn);
			    scanModel=4;
				SettingData.getInstance().setSettingBoolean(SettingData.KEY_SCAN_ADF,true);
				doScan(true);
		}  
	  });
	  
	  // Card copy with scanCopyModel 0: once both sides are scanned, the merged page is printed
	  // automatically.
	  copyCardsBtn=(TextView)findViewById(R.id.copy_saveBtn);
	  copyCardsBtn.setEnabled(true);
	  copyCardsBtn.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
		        scanCopyModel=0;
				switchToCopyCardModel(true);
		  }
	});
	  
	  // A long press on either copy button leaves card mode for plain scanning: scanModel 0,
	  // buttons enabled, and the image area shown in place of the card panel.
	  copyCardsBtn.setOnLongClickListener(new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			scanModel=0;
			setBtnsEnabled(true);
			flScanImageLinear.setVisibility(View.GONE);
		    flScanTouchImage.setVisibility(View.VISIBLE);
		    flScanImageLayout.setVisibility(View.VISIBLE);
		    return true;
		}
	});
	  
	  mailBtn=(TextView)findViewById(R.id.scan_mailBtn);
	  // Print and mail start out disabled because scanedFlag was just cleared;
	  // changeSaveAndMailBtnStatus enables them later when scannImgList has entries.
	  mailBtn.setEnabled(scanedFlag);
	  mailBtn.setOnClickListener(new OnClickListener()
	  {
		  @Override
		  public void onClick(View v)
		  {	clickAnimation(mailBtn);
			  LogPrintF.d(TAG,"send To Mail Apps");
			  // scanToMail stays true for the rest of this activity, which keeps onPause from
			  // deleting the hidden scan folder.
			  scanToMail=true;
			  if(scannImgList.size()<1){
				   Toast.makeText(ScanAndCopyActivity.this, "没有照片，请扫描后再打印", Toast.LENGTH_LONG).show();
			  }else {
				  // Only the newest collected path is shared; the chooser result returns to
				  // onActivityResult with request code 50.
				  String filePath=scannImgList.get(scannImgList.size()-1);
				  Uri uri= Uri.fromFile(new File(filePath));
				  Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				  intent.setData(Uri.parse("mailto:"));
				  intent.putExtra(android.content.Intent.EXTRA_SUBJECT,"");
				  intent.putExtra(android.content.Intent.EXTRA_TEXT,"");
				  intent.setType("image/*");
				  intent.putExtra(Intent.EXTRA_STREAM, uri);
				  startActivityForResult(intent, 50);
			  }
	      }
	  });

	  
	  
	  // Card copy with scanCopyModel 1: MSG_DISPIMG still merges the two sides into one file but
	  // skips the automatic print.
	  saveBtn=(TextView)findViewById(R.id.copy_mailBtn);
	  saveBtn.setEnabled(true);
	  saveBtn.setOnClickListener(new OnClickListener() {
		  
		  @Override
		  public void onClick(View v) {
		        scanCopyModel=1;
				switchToCopyCardModel(false);
		  }
	  });
	  
	  saveBtn.setOnLongClickListener(new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
			scanModel=0;
			setBtnsEnabled(true);
			flScanImageLinear.setVisibility(View.GONE);
		    flScanTouchImage.setVisibility(View.VISIBLE);
		    flScanImageLayout.setVisibility(View.VISIBLE);
	      return true;
		}
	});
	  
	  // Rescan: scanModel 5 with the ADF flag on, and doScan(true) empties the collected list
	  // before scanning.
	  scanBtn=(TextView)findViewById(R.id.scan_reScanBtn);
	  scanBtn.setEnabled(true);
	  scanBtn.setOnClickListener(new OnClickListener()
	  {
		@Override
		public void onClick(View v)
		{
			clickAnimation(scanBtn);
			scanModel=5;
			SettingData.getInstance().setSettingBoolean(SettingData.KEY_SCAN_ADF,true);
			doScan(true);
		}  
	  });
	  printBtn=(TextView)findViewById(R.id.scan_saveBtn);
	  printBtn.setEnabled(scanedFlag);
	  printBtn.setOnClickListener(new OnClickListener()
	  {
		  @Override
		  public void onClick(View v)
		  {
			clickAnimation(printBtn);
			// Without a stored token the user is sent to sign in and nothing is printed.
			if (StringUtil.isEmpy(preferences.getString("token", ""))) {
				hideLoadingDialog();
				Intent logoutIntent = new Intent(ScanAndCopyActivity.this, SignInActivity.class);
				startActivity(logoutIntent);
				hideLoadingDialog();
			} else {
				// saveImage moves any scan not yet collected into the list and the gallery; it
				// returns null when the temporary file is already gone, which skips the extra
				// MediaStore insert.
				String filePath=saveImage();
				//刷新图库
				if(!StringUtil.isEmpy(filePath)){
					BitmapFactory.Options options = new BitmapFactory.Options();    
					options.inSampleSize = 2;    
					options.inJustDecodeBounds = false;  
					// The copy inserted into MediaStore is decoded at half width and height
					// (inSampleSize 2), so a 2000x2800 scan is stored as 1000x1400.
					Bitmap myBitmap = BitmapFactory.decodeFile(filePath, options); 
					MediaStore.Images.Media.insertImage(getContentResolver(), myBitmap, "", "");
				}
				if(scannImgList.size()<1){
					Toast.makeText(ScanAndCopyActivity.this, "没有照片，请扫描后再打印", Toast.LENGTH_LONG).show();
				}else{
					AlertDialog.Builder builder = new AlertDialog.Builder(ScanAndCopyActivity.this);
					builder.setTitle("打印提示");
					builder.setMessage("已扫描" + scannImgList.size() + "张，确认打印？");
					// The confirm action sits in the negative button slot and cancel in the
					// positive one; only the labels decide what the user sees.
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {
							 dialog.dismiss();
							 showLoadingDialog();
							String printFils = "";
							String prex = "";
							// 合并文件名
							for (int i = 0; i < scannImgList.size(); i++) {
								if (scannImgList.get(i) != null) {
									printFils = printFils + prex
											+ scannImgList.get(i);
									prex = ",";
								}
							}
							try {			
								// currentParamList must already be set by updatePriceStrategyCode,
								// which runs when a printer is chosen and when a scan starts.
								imagePrintService.printImages(printFils,
										Other.printIp, "9100", preferences
												.getString("userCode", ""),
										preferences.getString("token", ""),
										Other.selectPrinterCode,
										currentParamList.getParamId());
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							// Starts polling printRunable every 3 seconds; it hides the loading
							// dialog once the service reports the job loaded.
							new Handler().postDelayed(printRunable, 3000);

						   }
					 });
					builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
						 public void onClick(DialogInterface dialog, int which) {

						  dialog.dismiss();
						 }
					 });
					builder.setCancelable(false);
					AlertDialog alert = builder.create();
					alert
							.show();
				
				
				}
		  }
		  }
	  });
	  
	  trimingBtn=(TextView)findViewById(R.id.scan_trimingBtn);
	  // Both crop buttons start hidden and are hidden again after a crop or a cancel.
	  trimingBtn.setVisibility(View.INVISIBLE);
	  trimingBtn.setOnClickListener(new OnClickListener()
	  {@Override
	  public void onClick(View v)
	  {
		  FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)rl_scanScale.getLayoutParams();
		  // Each disp value is how far that overlay edge has moved inward from its resting margin
		  // in marginRect, so the overlay size plus the left and right (or top and bottom) disp
		  // values gives the full on-screen image size.
		  int dispLeft=params.leftMargin-marginRect.left;
		  int dispTop=params.topMargin-marginRect.top;
		  int dispRight=params.rightMargin-marginRect.right;
		  int dispBottom=params.bottomMargin-marginRect.bottom;
		  int sl_sizeW=rl_scanScale.getMeasuredWidth()+dispLeft+dispRight;
		  int sl_sizeH=rl_scanScale.getMeasuredHeight()+dispTop+dispBottom;
		  String path=getExternalFilesDir("sprint").toString()+"/.scanImage/scanImage.jpg";
		  File outfile= new File(path);
		  BitmapFactory.Options options = new BitmapFactory.Options();    
		  options.inSampleSize = 1;    
		  options.inJustDecodeBounds = true; 
		  // inJustDecodeBounds reads only the stored image size, without allocating pixels.
		  BitmapFactory.decodeFile(path, options);
		  int imgSizeX=options.outWidth; 
		  int imgSizeY=options.outHeight;
		  
		  // Image pixels per view pixel, taking the smaller axis ratio. Example: resting margins
		  // (250,0,250,0), current margins (300,50,250,0), overlay 450x650, image 2000x2800 give
		  // disp 50,50,0,0, an on-screen size of 500x700, scale 4, and the cut rectangle
		  // (200,200,2000,2800).
		  float scaleX=(float)imgSizeX/(float)sl_sizeW;
		  float scaleY=(float)imgSizeY/(float)sl_sizeH;
		  float scale=1;
		  if(scaleX>scaleY)
			  scale=scaleY;
		  else
			  scale=scaleX;

		  int left= (int)((float)(dispLeft)*scale);
		  int top=(int)((float)(dispTop)*scale);
		  int width=(int)((float)(rl_scanScale.getMeasuredWidth())*scale);
		  int height=(int)((float)(rl_scanScale.getMeasuredHeight())*scale);
		  int right=left+width;
		  int bottom=top+height;
		  Rect cutRect=new Rect(left,top,right,bottom);
		  options.inSampleSize = 1;    
		  options.inJustDecodeBounds = false;
		  try {
			  // BitmapRegionDecoder decodes only cutRect at full resolution, and the result
			  // overwrites the temporary scanImage.jpg so that a later saveImage collects the
			  // cropped image.
			  BitmapRegionDecoder bmpdec= BitmapRegionDecoder.newInstance(path, false);
			  Bitmap baseBmp=bmpdec.decodeRegion(cutRect, options);
			  scanImg.setImageBitmap(baseBmp);
			  FileOutputStream out= new FileOutputStream(path);
			  baseBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
			  out.close();
			}
		    catch (IOException e) {
			e.printStackTrace();
		    }
		  // Puts the overlay back on the letterbox margins and brings back the action buttons.
		  params.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
		  rl_scanScale.setLayoutParams(params);
		  scanBtn.setVisibility(View.VISIBLE);
		  printBtn.setVisibility(View.VISIBLE);
		  mailBtn.setVisibility(View.VISIBLE);
		  trimingBtn.setVisibility(View.INVISIBLE);
		  trimingCancelBtn.setVisibility(View.INVISIBLE);
		  rl_scanScale.setVisibility(View.INVISIBLE);
		  } 
		  });
		  trimingCancelBtn=(TextView)findViewById(R.id.scan_trimingCancelBtn);
		  trimingCancelBtn.setVisibility(View.INVISIBLE);
		  
		  trimingCancelBtn.setOnClickListener(new OnClickListener()
		  {
				@Override
				public void onClick(View vi)
				{
					// Cancelling drops the overlay's moved margins and leaves the image file
					// untouched.
					FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)rl_scanScale.getLayoutParams();
					params.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
					rl_scanScale.setLayoutParams(params);
					scanBtn.setVisibility(View.VISIBLE);
					printBtn.setVisibility(View.VISIBLE);
					mailBtn.setVisibility(View.VISIBLE);
					trimingBtn.setVisibility(View.INVISIBLE);
					trimingCancelBtn.setVisibility(View.INVISIBLE);
				}  
		  });
		  
		  // ScaleTouchListener returns false from onTouch, so touches on the overlay are not
		  // consumed and its margins change only through the crop and cancel buttons.
		  ScaleTouchListener scaleEvent= new ScaleTouchListener();
		  rl_scanScale=(RelativeLayout)findViewById(R.id.rl_scan_scale_layout);
		  rl_scanScale.setOnTouchListener(scaleEvent);
		  rl_scanScale.setVisibility(View.INVISIBLE);
		  
		  scanSettingListView= (ListView)inflater.inflate(R.layout.listviewbase, getRootView(),false);
		  String[] scanSettings=getResources().getStringArray(R.array.scan_settings);
		  ArrayAdapter<String> adapter= new ArrayAdapter<String>(this,android.R.layout.simple_expandable_list_item_1,scanSettings);
		  scanSettingListView.setAdapter(adapter);
		  
		  // Picking any setting row only closes scanSettingDialog; the chosen position is not
		  // used.
		  scanSettingListView.setOnItemClickListener(new OnItemClickListener()
		  {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				scanSettingDialog.dismiss();
			}
		  });
		  
		  // The content root takes focus in touch mode so it receives key events; Back goes
		  // through doGoBack, which also restores the earlier Wi-Fi network.
		  View rootView=getRootView().getChildAt(0);
	      rootView.setFocusableInTouchMode(true);
		  rootView.requestFocus();
		  rootView.setOnKeyListener(new OnKeyListener()
		  {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				boolean flag=false;
                if(keyCode==KeyEvent.KEYCODE_BACK){
                	doGoBack();
                	flag=true;
                }
				return flag;
			}});
		  
		  // Created on the main thread inside onCreate, so scan callbacks from other threads post
		  // here to touch views. Messages that arrive while isResume is false are dropped, not
		  // kept for later.
		  mHandler = new Handler(){
			public void handleMessage(android.os.Message msg) {
			  if(isResume){
				Resources res = getResources();
				switch(msg.what){
				    // Error number 0 only closes an open error dialog; any other number replaces
				    // it with a new dialog built from the fragment_error layout.
				    case SHOW_ERROR:
				    	if(errorFragment.getErrorNo()==0){
				    	    if(errDialog !=null ){
						    	   errorFragment.dissmissDialog();
					    	    	errDialog=null;
					    	}
				    	}else{
						    if( errDialog !=null ){
				    	    	errorFragment.dissmissDialog();
				    	    	errDialog=null;
						    }
						   AlertDialog.Builder builder=new AlertDialog.Builder(ScanAndCopyActivity.this);
						   View view = d_inflater.inflate(R.layout.fragment_error,d_container,false);
						   view = errorFragment.onErrorDisplay(view);
				    	   builder.setView(view);
						   errDialog=builder.create();
						   errorFragment.showDialog(errDialog);
				    	}
				    	break;
				    case DISMISS_ERROR:
				    	// The shared error number is reset to 0 before the dialog is closed.
				    	DataComponent.setErrorNo(0);
				    	errorFragment.dissmissDialog();
				    	break;
					case MSG_DISPIMG: 
							String path= getExternalFilesDir("sprint").toString()+"/.scanImage/scanImage.jpg";
							File outfile= new File(path);
							BitmapFactory.Options options = new BitmapFactory.Options();    
							// The preview is decoded at a quarter of the width and height
							// (inSampleSize 4). A null result means no decodable image arrived, so
							// the wait dialog closes and nothing else changes.
							options.inSampleSize = 4;    
							options.inJustDecodeBounds = false;  
							Bitmap myBitmap = BitmapFactory.decodeFile(outfile.getAbsolutePath(), options); 
							
							if(myBitmap==null){
								   Toast.makeText(ScanAndCopyActivity.this, "请检查是否放置扫描件，或者扫描件放置反啦.", Toast.LENGTH_SHORT).show();
								try {
									   scanDialog.dismiss();
								} catch (Exception e) {
									   Log.e("关闭失败", e);
								}
								return;
							}
							
							// Card modes: saveImage moves the temporary file into the gallery and
							// the list, and its path becomes the front (1) or back (2) side, shown
							// as a thumbnail.
							if(scanModel==1||scanModel==2)
							{
								if( scanModel==1){
									oneImgPath=saveImage();
									copyCardOneImage.setImageBitmap(BitmapUtil.fileToHalfBitMap(oneImgPath, true));
									oneImageTitle.setVisibility(View.GONE);
									oneTipTitle.setVisibility(View.GONE);
								}else if(scanModel==2){
									 twoImgPath=saveImage();
									 copyCardTwoImage.setImageBitmap(BitmapUtil.fileToHalfBitMap(twoImgPath, true));
									 twoImageTitle.setVisibility(View.GONE);
									 twoTipTitle.setVisibility(View.GONE);
								}
							}else 
								if (scanModel == 0 || scanModel == 3 || scanModel == 5) 
								{
								flScanCopyLinear.setVisibility(View.GONE);
								flScanTouchImage.setVisibility(View.VISIBLE);
								flScanImageLayout.setVisibility(View.VISIBLE);
								scanImg.setImageBitmap(myBitmap);
								

								scanedFlag = true;
								scanBtn.setEnabled(scanedFlag);
								saveBtn.setEnabled(scanedFlag);
								copyBtn.setEnabled(scanedFlag);
								copyCardsBtn.setEnabled(scanedFlag);
								printBtn.setEnabled(scanedFlag);
								mailBtn.setEnabled(scanedFlag);

								saveImage();
								
							}else if(scanModel==4){
								// The ADF copy rescan keeps the page with saveAdfImage, which
								// takes the same steps as saveImage.
								saveAdfImage();
							}
								
							// Once both sides exist in a card mode, saveCardImage merges them, and
							// the merged file becomes the only list entry and copyFilePath; in
							// every other case copyFilePath is cleared.
							if(	(scanModel != 1 && scanModel != 2 ) ||
									oneImgPath == null || twoImgPath == null ){
									copyFilePath=null;
								} else {
									String savepath = saveCardImage();
									if (savepath != null) {
										scannImgList.clear();
										scannImgList.add(savepath);
										copyFilePath=savepath;
									}
								}
							
						  scanTitle.setVisibility(View.INVISIBLE);
						  rl_scanScale.setVisibility(View.VISIBLE);
						  
						  // Only an indeterminate spinner that is still showing is dismissed;
						  // dismiss errors are logged.
						  if(scanDialog != null  && scanDialog.isShowing() && scanDialog.isIndeterminate()){
							   try {
								   scanDialog.dismiss();
								} catch (Exception e) {
								   Log.e("关闭失败", e);
							}
							   
						  }
						 if(cancelDialog != null ){
							   try {
								   cancelDialog.dismiss();
								} catch (Exception e) {
								   Log.e("关闭失败", e);
							}
						 }
						   
						  // Finds the gap around the image when it is drawn with its aspect ratio
						  // kept. Example: a 500x700 image in a 1000x700 view gives scaleX 2 >
						  // scaleY 1, so offset = (1000 - 500*700/700)/2 = 250 on the left and
						  // right.
						  int sizex= myBitmap.getWidth();
						  int sizey=myBitmap.getHeight();
						  int vSizex=scanImg.getMeasuredWidth();
						  int vSizey=scanImg.getMeasuredHeight();
						  float scaleX=(float)vSizex/(float)sizex;
						  float scaleY=(float)vSizey/(float)sizey;
						  FrameLayout.LayoutParams params=(FrameLayout.LayoutParams)rl_scanScale.getLayoutParams();
						  if(scaleX>scaleY){
						 	 offset=(vSizex-sizex*vSizey/sizey)/2;
						 	 params.setMargins(offset, 0, offset, 0);
						 	 marginRect=new Rect(offset,0,offset,0);
						  }else{
							 offset=(vSizey-sizey*vSizex/sizex)/2;
							 params.setMargins(0, offset, 0, offset);
							 marginRect=new Rect(0,offset,0,offset);
						  } 
						  rl_scanScale.setLayoutParams(params);
						  
						  //添加打印功能
						  if(scanModel==3||scanModel==4){
							  showLoadingDialog();
							  // The Thread object is never started; the Handler only calls its run
							  // method, on the main thread, so it can show toasts and dialogs.
							  new Handler().postDelayed(new Thread() {
									public void run() {
											try {
												String printFils = "";
												String prex = "";
												if (scanModel == 3) {
													saveImage();
											        printFils = scannImgList.get(scannImgList.size()-1);	
												} else 	if(scanModel==4){
													// 合并文件名
													for (int i = 0; i < scannImgList.size(); i++) {
														if (scannImgList.get(i) != null) {
															printFils = printFils + prex
																	+ scannImgList.get(i);
															prex = ",";
														}
													}

												}
												if (StringUtil.isEmpy(preferences.getString("token", ""))) {
													hideLoadingDialog();
													Intent logoutIntent = new Intent(ScanAndCopyActivity.this,SignInActivity.class);
													startActivity(logoutIntent);
													hideLoadingDialog();
												} else {
												imagePrintService.printImages(printFils,Other.printIp, "9100", preferences
													.getString("userCode", ""),preferences.getString("token", ""),Other.selectPrinterCode,currentParamList.getParamId());
												new Handler().postDelayed(printRunable, 3000);
													}
											} catch (RemoteException e) {
												e.printStackTrace();
												Toast.makeText(ScanAndCopyActivity.this, "系统异常，请尝试退出程序重新进入。", Toast.LENGTH_LONG).show();
												hideLoadingDialog();
											}
							
									}
								}, 3000);
						  }
						  
						 //身份证正反面均已扫描时合并打印
						  if((scanModel==1||scanModel==2)&& scanCopyModel==0){
							  if(oneImgPath!=null&&twoImgPath!=null){
							  saveAndPrintCard();
							  }
						  }
						  // Re-applies the print and mail rule, because the collected list may
						  // have changed above.
						  changeSaveAndMailBtnStatus();
						  
					break;
					case MSG_CANCEL:
						// A cancelled scan closes any cancel dialog, shows a notice while the
						// screen is active, and brings back the title prompt.
						if(cancelDialog != null ){
							cancelDialog.dismiss();
						}
						if(isResume){
						   new AlertDialog.Builder(ScanAndCopyActivity.this)
							.setTitle(res.getText(R.string.scan_canceled_message))
							.setPositiveButton(res.getText(R.string.ok), new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int id){}
								}).show();
						      scanTitle.setVisibility(View.VISIBLE);
						}
					break;
					case MSG_BUSY:
						 // MSG_BUSY also arrives when writing the received image fails, so this
						 // notice covers both cases.
						 if(cancelDialog != null ){
								cancelDialog.dismiss();
						 }
					new AlertDialog.Builder(ScanAndCopyActivity.this)
					.setTitle(res.getText(R.string.scan_busy_title))
					.setMessage(res.getText(R.string.scan_busy_message))
					.setPositiveButton(res.getText(R.string.ok), new DialogInterface.OnClickListener()
									{
									public void onClick(DialogInterface dialog, int id){}
								}).show();
					scanTitle.setVisibility(View.VISIBLE);
					break;
					case ADF_SCAN_STEP:
					case ADF_SCAN_END:
						Toast.makeText(ScanAndCopyActivity.this, msg.getData().getString("ADF_MSG"), Toast.LENGTH_LONG).show();
						  break;
					default:
				    break;
				}
			 }
			}
		  };
		  // DirectConnectionTimer is a shared instance and this activity replaces its callback;
		  // the timeout is forwarded as DIRECT_TIME_OVER only when directTimerHandler has been
		  // set.
		  directTimer=DirectConnectionTimer.getInstance();
		  directTimer.setCallback(new DirectConnectionTimer.callback()
		  {
			
			@Override
			public void onDirectOverTime()
			{
				LogPrintF.d("DirectTimer","DirectTimer OverTime");
				if(directTimerHandler!=null){
				  Message msg= Message.obtain();
				  msg.what=DIRECT_TIME_OVER;
				  directTimerHandler.sendMessage(msg);
				}

			}
		  }); 
		  
		  
		  flScanTouchImage=(FrameLayout) findViewById(R.id.fl_scan_touch_image);
	      flScanImageLayout=(FrameLayout) findViewById(R.id.fl_scan_image_layout);
	      flScanImageLinear=(LinearLayout) findViewById(R.id.fl_scan_image_Linear);
	      flScanCopyLinear=(LinearLayout) findViewById(R.id.new_btn_scan_or_copy);
	      copyCardOneImage=(ImageView) findViewById(R.id.copy_card_one_image);
	      copyCardTwoImage=(ImageView) findViewById(R.id.copy_card_two_image);
	      newBtnScan=(ImageView) findViewById(R.id.new_btn_scan);
	      newBtnCopy=(ImageView) findViewById(R.id.new_btn_copy);
	      newBtnScan.setBackground(getResources().getDrawable(R.drawable.new_btn_scan));
	      newBtnCopy.setBackground(getResources().getDrawable(R.drawable.new_btn_copy));
	      
	      oneImageTitle = (ImageView) findViewById(R.id.one_image_title);
		  twoImageTitle = (ImageView) findViewById(R.id.two_image_title);
		  oneTipTitle = (TextView) findViewById(R.id.one_tip_title);
		  twoTipTitle = (TextView) findViewById(R.id.two_tip_title);
	      //普通扫描
	      newBtnScan.setOnClickListener(new OnClickListener() {
	    	  
			@Override
			public void onClick(View v) {
				// Plain scan turns the ADF flag off and keeps the collected paths.
				scanModel=0;
				SettingData.getInstance().setSettingBoolean(SettingData.KEY_SCAN_ADF,false);
				doScan(false);
			}
		  });
	      //证件复印
	      newBtnCopy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Copy without cards: scanModel 3, then doCopyScan, which needs both a chosen
					// printer and a bound print service.
					scanModel=3;
					SettingData.getInstance().setSettingBoolean(SettingData.KEY_SCAN_ADF,false);
					doCopyScan();		
				}
			});
	      //身份证复印
	      copyCardOneImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingData.getInstance().setSettingBoolean(SettingData.KEY_SCAN_ADF,false);
					// The two card thumbnails start a front (1) or back (2) scan without the ADF
					// and without clearing the list.
					scanModel=1;
					doScan(false);
				}
			});
	      copyCardTwoImage.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingData.getInstance().setSettingBoolean(SettingData.KEY_SCAN_ADF,false);
					scanModel=2;
					doScan(false);
				}
			});
	      
	      
	      
	      // Starts on the mode choice panel, with the card panel and the image area hidden.
	      flScanImageLinear.setVisibility(View.GONE);
	      flScanCopyLinear.setVisibility(View.VISIBLE);
	      
	      flScanTouchImage.setVisibility(View.GONE);
	      flScanImageLayout.setVisibility(View.GONE);
		  changeSaveAndMailBtnStatus();
		  
		  // Waits 1.5 seconds before checking Wi-Fi and printers; as above, the Handler only calls
		  // run on the main thread.
		  new Handler().postDelayed(new Thread() {
				public void run() {
					super.run();
					checkWifiAndPrinters();
				}
			}, 1500);
		  
	}
	  

	
	
	
	/**
	 * Shows the loading dialog, then takes one of two paths. On a network whose SSID starts with
	 * CommonMeta.SSID_A_NAME it starts the connectivity poll and either builds the printer choice
	 * from the cached mPrinterMap after 500 ms or queries printers, after which
	 * queryPrinterHandler builds it. Otherwise it asks SprintUtil to switch networks, and
	 * switchWifiHandler resumes the same path on code 200.
	 */
	public void checkWifiAndPrinters(){
		showLoadingDialog();
	    String mssid=BaseActivity.getSprintUtil(this).getmssid();
	    if(mssid.startsWith(CommonMeta.SSID_A_NAME)){
		    	checkNetWork();
				if(mPrinterMap != null && mPrinterMap.size()>0){
					new Handler().postDelayed(new Thread() {
						public void run() {
							super.run();
							buildPrinterView();
						}
					}, 500);	
				}else{
					BaseActivity.getSprintUtil(this).queryPrinter(queryPrinterHandler);
				}
	    }else{
	    	Toast.makeText(this, "正在连接至小马WIFI！", Toast.LENGTH_SHORT).show();
	    	Thread thread=new Thread(new Runnable() {	
				@Override
				public void run() {
					BaseActivity.getSprintUtil(ScanAndCopyActivity.this).switchWIFISSID(switchWifiHandler);
				}
			});
	        new Handler().postDelayed(thread, 500);		
	    }
	    
	}
	
	/**
	 * Returns false and opens the printer choice when no printer has been chosen yet. A printer
	 * chosen earlier, perhaps on an earlier visit to this screen, gives this screen its parameter set.
	 */
	public boolean checkPrinterIp(){
		boolean flag=true;
		if(Other.printIp == null || Other.selectPrinterCode ==null){
			showLoadingDialog();
			buildPrinterView();
			flag=false;
		}else{
			updatePriceStrategyCode();
		}
		return flag;
	}
	

	/**
	 * Gives a 300 ms pressed look: the button is disabled and turned red, then MClickThread
	 * enables it again and restores the normal background.
	 */
	public void clickAnimation(TextView textView){
		textView.setEnabled(false);
		textView.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_red));
		new Handler().postDelayed(new MClickThread(textView), 300);
	}
	
	/**
	 * Holds the button to restore; it is only passed to Handler.postDelayed, so run executes on
	 * the Handler's thread and is never started as a thread.
	 */
	class MClickThread extends Thread {
		private TextView miView;
		 public MClickThread(TextView iView){
			 this.miView = iView;
		 }
		 @Override
		 public void run() {
		     super.run();
		     miView.setEnabled(true);
		     miView.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
		 }
	 }
	/**
	 * Restores the Wi-Fi network used before this screen, opens MainActivity with the extra cd=1
	 * and finishes this activity; onDestroy calls switchOldWIFISSID again.
	 */
	public void doGoBack(){
		BaseActivity.getSprintUtil(this).switchOldWIFISSID();
		Intent intent = new Intent();
		intent.putExtra("cd", 1);
		intent.setClass(getApplicationContext(), MainActivity.class);
		startActivity(intent);
		finish();
	}
	
    /**
     * Enables or greys out all six action buttons; changeSaveAndMailBtnStatus then overrides print
     * and mail from the list state, so with an empty list those two stay disabled even when isShow
     * is true.
     */
    public void setBtnsEnabled(boolean isShow){
    	if(isShow){
    	   scanBtn.setEnabled(true);
    	   saveBtn.setEnabled(true);
									copyBtn.setEnabled(true);
									printBtn.setEnabled(true);
									mailBtn.setEnabled(true);
									copyCardsBtn.setEnabled(true);
									
									scanBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
									saveBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
									copyBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
									printBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
									mailBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
									copyCardsBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
								}else{
									scanBtn.setEnabled(false);
									saveBtn.setEnabled(false);
									copyBtn.setEnabled(false);
									printBtn.setEnabled(false);
									mailBtn.setEnabled(false);
									copyCardsBtn.setEnabled(false);
									
									scanBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
									saveBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
									copyBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
									printBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
									mailBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
									copyCardsBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
		}
    	changeSaveAndMailBtnStatus();
    }
    /**
     * Print and mail follow scannImgList: enabled with at least one path, disabled when it is
     * empty. Card modes 1 and 2 override this: both buttons are enabled once either side has been
     * scanned and disabled while neither has.
     */
    public void changeSaveAndMailBtnStatus(){
    	if(scannImgList!=null&&scannImgList.size()>0){
				printBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
    			mailBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
    			printBtn.setEnabled(true);
    			mailBtn.setEnabled(true);
			}else{
			     printBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
	 			 mailBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
	 			 printBtn.setEnabled(false);
	 			 mailBtn.setEnabled(false);
			}
    	if(scanModel==1||scanModel==2){
    		if(oneImgPath==null&&twoImgPath==null){
    			printBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
    	 	    mailBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom_gray));
    	 	    printBtn.setEnabled(false);
    	 	    mailBtn.setEnabled(false);
    		}else{
    			printBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
    			mailBtn.setBackground(context.getResources().getDrawable(R.drawable.mode_selection_buttom));
    			printBtn.setEnabled(true);
    			mailBtn.setEnabled(true);
    		}
    	}
    }
   //身份证复印，要求扫描两次
    public void switchToCopyCardModel(boolean isCopyBtn){
    	 if(isFirst || scanBtn.isEnabled()){
    		 isFirst=false;
		    	setBtnsEnabled(false);
				if(isCopyBtn){
				  clickAnimation(copyCardsBtn);
				}else{
				  clickAnimation(saveBtn);
				}
				flScanImageLinear.setVisibility(View.VISIBLE);
				flScanTouchImage.setVisibility(View.GONE);
			    flScanImageLayout.setVisibility(View.GONE);
			    flScanCopyLinear.setVisibility(View.GONE);
			    saveImage();
			    scanModel=1;
			    
				
		 }else{
			    scanModel=0;
			    setBtnsEnabled(true);
			    if(isCopyBtn){
					clickAnimation(copyCardsBtn);
				   }else{
					clickAnimation(saveBtn);
					}
				flScanImageLinear.setVisibility(View.GONE);
				flScanCopyLinear.setVisibility(View.VISIBLE);
				flScanTouchImage.setVisibility(View.GONE);
			    flScanImageLayout.setVisibility(View.GONE);
		 }
    }
    
    /**
     * Polls the service every 3 seconds. A loadPrintRes answer of ok, in any letter case, hides
     * the loading dialog and ends the loop; any other answer, or no bound service, reposts it. A
     * RemoteException ends polling without hiding the dialog.
     */
    private Runnable printRunable = new Runnable() {
	    @Override
		public void run() {
	    	try {
				if (imagePrintService != null && "ok"
	    			.equalsIgnoreCase(imagePrintService.loadPrintRes())){
	    		hideLoadingDialog();
	    	}else{
				new Handler().postDelayed(printRunable, 3000);
	    	}
			
			} catch (RemoteException e) {
				e.printStackTrace();
			}
	    }
    };
    
 
	PopupWindow popucall;
	View view;
	/**
	 * Print parameter set chosen by updatePriceStrategyCode; it keeps its last value when a later
	 * printer has no matching set.
	 */
	private ParamList currentParamList;
	/**
	 * Lists printers from mPrinterMap whose print type equals a fixed label and whose real status
	 * is idle. Exactly one match is selected with no popup. On the first call (scanModel -1) with
	 * any other count it only sets scanModel 0, leaving the choice to checkPrinterIp when a scan
	 * starts. Otherwise it shows a full-screen popup of names, empty when nothing matches.
	 */
	public void buildPrinterView(){
		showLoadingDialog();
		if(mPrinterMap!=null){
			List<String> list=new ArrayList<String>();
			List<String> printerCodelist=new ArrayList<String>();
			 if(mPrinterMap!=null&&mPrinterMap.size()>0){
				 Iterator iterator = mPrinterMap.entrySet().iterator();
				    while (iterator.hasNext()) {
				    	   Map.Entry<String,PrinterListOld> mEntry=(Map.Entry)iterator.next();	
							   if("黑白激光一体机".equals(mEntry.getValue().getPrintType()) && "idle".equals(mEntry.getValue().getRealStatus())){
								   list.add(mEntry.getValue().getPrinterName());
								   printerCodelist.add(mEntry.getValue().getPrinterCode());
							   }
					   }
			    }
			String[] ss=new String[list.size()];
			hideLoadingDialog();
			
			if(list.size()==1){
				// Setting Other.printIp and Other.selectPrinterCode is what checkPrinterIp treats
				// as a chosen printer.
				BaseActivity.getSprintUtil(this).selectPrinter=mPrinterMap.get(printerCodelist.get(0));
				Other.printIp=BaseActivity.getSprintUtil(this).selectPrinter.getPrinterIp();
				Other.selectPrinterCode=BaseActivity.getSprintUtil(this).selectPrinter.getPrinterCode();
				updatePriceStrategyCode();
				return;
			}
			if( scanModel==-1){
				scanModel=0;
				return;
			}
			// Dismissing the old popup first keeps at most one printer list on screen.
			if (popucall != null) {
				popucall.dismiss();
			}
			view = LayoutInflater.from(this).inflate(R.layout.call_printer_list,null);
			popucall = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popucall.setFocusable(true);
			popucall.setBackgroundDrawable(new PaintDrawable(Color.parseColor("#00000000")));
			hideLoadingDialog();
			final PopupWindow shownPopup = popucall;
			// Posting to the root view defers showing until that view runs its queued work;
			// shownPopup holds the instance created here even if popucall is replaced before the
			// post runs.
			getRootView().post(new Runnable() {
				@Override
				public void run() {
					shownPopup.showAtLocation(getRootView(), Gravity.NO_GRAVITY, 0, 0);
				}
			});
			popucall.setFocusable(true);
			popucall.setOutsideTouchable(true);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(new OnKeyListener() {
				
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					// Back is consumed, so the popup is closed only by choosing a printer.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});
			
			
			LinearLayout ca1=(LinearLayout)view.findViewById(R.id.call_one);				
			ca1.removeAllViews();
			for ( int j = 0; j <list.size(); j++) {
				TextView textView=new TextView(this);
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
				textView.setLayoutParams(layoutParams);
				textView.setPadding(30, 20, 0, 0);
				textView.setText(list.get(j));
				textView.setTextColor(Color.parseColor("#333333"));
				textView.setTextSize(20);
				textView.setSingleLine();
				textView.setOnClickListener(new PopuOnClickListener(printerCodelist,j));
				ca1.addView(textView);
			}

			// The empty listener makes the popup's root consume taps that miss a printer row.
			view.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

				}
			});
		
		}
	}
	
	/**
	 * Reads SprintUtil.selectPrinter and takes the first ParamList whose id contains SIMPLEX_A4.
	 * Returns true on a match; with no printer, no list or no match it returns false and leaves
	 * currentParamList as it was, which may still be null.
	 */
	private boolean updatePriceStrategyCode(){
		boolean hasCurrent=false;
		BaseActivity.getSprintUtil(this);
		PrinterListOld currentChoosePrinter = SprintUtil.selectPrinter;
		if (currentChoosePrinter != null && currentChoosePrinter.getParamList() != null) {
				List<ParamList> params=currentChoosePrinter.getParamList();
				String key="SIMPLEX_A4";
				for(ParamList paramList:params){
					if(paramList.getParamId().contains(key)){//获取打印参数ID
						hasCurrent=true;
						currentParamList = paramList;
						break;
					}
				}
		}
		return hasCurrent;
	}

	/**
	 * One instance per printer row, holding the code list and that row's index. A tap colours the
	 * row, selects that printer, refreshes the parameter set, closes the popup and starts a scan
	 * that empties the collected list.
	 */
	public class PopuOnClickListener implements OnClickListener{
		private int i;
		private List<String> list=null;
		
		public PopuOnClickListener(List<String> list,int i){
			super();
			this.i=i;
			this.list=list;
		}
			
		@Override
		public void onClick(View v) {
			TextView tv=(TextView)v;
			tv.setTextColor(Color.parseColor("#3399FF"));
			
			BaseActivity.getSprintUtil(ScanAndCopyActivity.this).selectPrinter=mPrinterMap.get(list.get(i));
			Other.printIp=BaseActivity.getSprintUtil(ScanAndCopyActivity.this).selectPrinter.getPrinterIp();
			Other.selectPrinterCode=BaseActivity.getSprintUtil(ScanAndCopyActivity.this).selectPrinter.getPrinterCode();
			updatePriceStrategyCode();
			popucall.dismiss();
			doScan(true);
		}
	}
	
	public void doCopyScan(){
		if(checkPrinterIp()){
			if(imagePrintService==null){
              Toast.makeText(ScanAndCopyActivity.this, "系统异常，请尝试退出程序重新进入。", Toast.LENGTH_LONG).show();
              hideLoadingDialog();
			 }else{
			// Sets scanModel 3 before doScan(true) empties the list, so MSG_DISPIMG prints only
			// this scan.
			scanModel=3;
			doScan(true);
			}
		}
	}
	
	/**
	 * Starts one scan when a printer is chosen; otherwise checkPrinterIp opens the picker and
	 * nothing is scanned. isClear replaces scannImgList with a new empty list. The wait dialog is
	 * shown and the request sent only when external storage is writable; its Cancel asks
	 * ScanCommand to stop, which is reported back through onCancellback.
	 */
	public void doScan(boolean isClear){
		if(checkPrinterIp()){
		if(isClear)
		scannImgList=new ArrayList<String>();
		// The first scan creates the command for the printer chosen at that time plus this
		// device's IP, registers callback and opens the TCP side before any request is sent.
		if(scanCommand==null){
			String selectPrinter=BaseActivity.getSprintUtil(this).getSelectPrinter();
			String ownIP =BaseActivity.getSprintUtil(this).wifiNet.getOwnIP();
			scanCommand=new ScanCommand(selectPrinter,ownIP);
			scanCommand.setCallback(callback);
			scanCommand.startScanTCP();
		}
		
			Resources res = getResources();
			scanDialog = new ProgressDialog(this);
					scanDialog.setTitle(res.getText(R.string.please_wait));
					scanDialog.setMessage(res.getText(R.string.scanning_message));
					scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					scanDialog.setCanceledOnTouchOutside(false);
					scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getText(R.string.cancel),
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							scanCommand.setScanCancel();
						}
					});
				// Without writable storage the wait dialog is never shown; an error dialog
				// replaces any earlier one and its OK leaves through transitionToBack.
				if(isSdCanWrite()){	
						scanDialog.show();
					scanCommand.sendHttpPost();
				}else{
					if(cancelDialog != null ){
						cancelDialog.dismiss();
					}
					if(SDcardErrDialog !=null)
						SDcardErrDialog.dismiss();
						SDcardErrDialog=new AlertDialog.Builder(ScanAndCopyActivity.this)
						.setTitle("scan error")
						.setMessage("external storage error")
						.setPositiveButton(res.getText(R.string.ok),new android.content.DialogInterface.OnClickListener()
						{
						public void onClick(DialogInterface dialog, int which)
						{
							transitionToBack(null);	
						}
					  }).show();
					scanTitle.setVisibility(View.VISIBLE);
				}
		}
	}
	
	/**
	 * True from onCreate or onResume until onPause; mHandler ignores every message while it is
	 * false.
	 */
	private boolean isResume=false;
	/**
	 * These callbacks touch only files and dialogs and hand all view work to mHandler, which runs
	 * it on the main thread.
	 */
	ScanCommand.callback callback= new ScanCommand.callback()
	{
		@Override
		public void onCancellback()
		{
			try {
				scanDialog.dismiss();
			} catch (Exception e) {
				Log.e("关闭失败", e);
			}
			Message msg= Message.obtain();
			msg.what=MSG_CANCEL;
			if(mHandler != null) mHandler.sendMessage(msg);
		}

		@Override
		public void onBusyback() {
			scanDialog.dismiss();
			Message msg= Message.obtain();
			msg.what=MSG_BUSY;
			if(mHandler != null) mHandler.sendMessage(msg);
		}

		// Writes the whole received image to .scanImage/scanImage.jpg. An earlier temporary file
		// is first renamed to a millisecond timestamp and deleted, so a previous scan that was
		// never collected is dropped. Success posts MSG_DISPIMG; an IOException posts MSG_BUSY.
		@Override
		public void onCallback(ArrayList<Byte> imgData) {
			if(ScanAndCopyActivity.this != null){
				LogPrintF.d(TAG, "Scan callback");
				InputStream in = null;
			    OutputStream out = null;
				String dirPath= getExternalFilesDir("sprint").toString()+"/.scanImage";
				String path= dirPath+ "/scanImage.jpg";
				File dirFile=new File(dirPath);
				if(!dirFile.exists()){
					dirFile.mkdirs();
				}
				File outFile= new File(path);
				try{
					// rename and delete old file.
					File to= new File(dirPath+"/"+System.currentTimeMillis());
					outFile.renameTo(to);
					to.delete();
					// write new file
					outFile.createNewFile();
					out =  new FileOutputStream(outFile);	 
			    	 in = new ByteArrayInputStream(byteArraytobyte(imgData));
			    	    byte[] buffer = new byte[1024];
			    	    int readbytes = 0;
			    	    int offset = 0;     
			    	    // Copies in chunks of 1024 bytes; offset stays 0, so each chunk fills the
			    	    // buffer from its start.
			    	    while((readbytes=in.read(buffer,offset,buffer.length))>0){
			    	    	out.write(buffer, offset, readbytes);
			    	    }
			    	    LogPrintF.d(TAG, "File Saved");
			    	    Message msg= Message.obtain();
					    msg.what=MSG_DISPIMG;
						if(mHandler != null) mHandler.sendMessage(msg);
				}catch(IOException e){
					Message msg= Message.obtain();
					msg.what=MSG_BUSY;
					if(mHandler != null) mHandler.sendMessage(msg);
				}finally{
					try{
					  if (out != null) {
							out.close();
					  }
					  if (in != null) {
							in.close();
					  }
					}catch(IOException e){}	
				}
			}
		}

		@Override
		public void onAdfCallback(ArrayList<Byte> imgData,int page_number,boolean end) {
			LogPrintF.d(TAG, "Scan callback");
			String dirPath= getExternalFilesDir("sprint").toString()+"/.scanImage";
			String path= dirPath+ "/scanImage.jpg";
			File dirFile=new File(dirPath);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}
			File outFile= new File(path);
			OutputStream out = null;
			InputStream in = null;
			try {
				out = new  FileOutputStream(outFile);
				in = new ByteArrayInputStream(byteArraytobyte(imgData));
		    	    byte[] buffer = new byte[1024];
		    	    int readbytes = 0;
		    	    int offset = 0;     
		    	    while((readbytes=in.read(buffer,offset,buffer.length))>0){
		    	    	out.write(buffer, offset, readbytes);
		    	    }
		    	    LogPrintF.d(TAG, "File Saved");
		    	    Message msg= Message.obtain();
				    msg.what=MSG_DISPIMG;
				    //处理最后一次扫描的显示
					if(mHandler != null && end){
						if(imgData !=null && imgData.size()>0){
						    mHandler.sendMessage(msg);
						    //..扫描完成提示
						    Message msg1= Message.obtain();
						    msg1.what=ADF_SCAN_STEP;
							Bundle bundle=new Bundle();
							bundle.putString("ADF_MSG", "最后一页，第 "+(page_number+1)+" 页已扫描完成并保存至相册。");
							msg1.setData(bundle);
						    mHandler.sendMessage(msg1);
						 }
						// The final page returns here; when it carried no data, nothing is posted.
						return;//结束循环的地方
					}else{
						saveAdfImage();//保存ADF循环输出每页的图片路径
						//..扫描完成提示
					    msg= Message.obtain();
					    msg.what=ADF_SCAN_END;
						Bundle bundle=new Bundle();
						bundle.putString("ADF_MSG", "第 "+(page_number+1)+" 页已扫描完成并保存至相册,正在扫描第 "+(page_number+2)+" 页。");
						msg.setData(bundle);
					    mHandler.sendMessage(msg);
					}
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (out != null) {
						out.close();
					}
					if (in != null) {
						in.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	  };
	
	/**
	 * Resets the attempt count and starts the connectivity poll one second later.
	 */
	public void checkNetWork(){
		countTime=0;
		new Handler().postDelayed(runnable, 1000);
	}
	int countTime=0;
	/**
	 * Hides the loading dialog as soon as a network is available, otherwise retries every second.
	 * countTime reaches 11 after eleven failed checks, so the twelfth failure, about 12 seconds
	 * in, gives up with a toast.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			if (Other.isNetworkAvailable(ScanAndCopyActivity.this)) {
				hideLoadingDialog();
			} else {
				if (countTime > 10) {
					hideLoadingDialog();
					Toast.makeText(ScanAndCopyActivity.this, "当前网络不可用,请检查网络！",Toast.LENGTH_SHORT).show();
				} else {
					countTime++;
					new Handler().postDelayed(runnable, 1000);
				}
			}
		}
	};
	/*-------------------------------PrinterQueryHandler--------------------------------------*/
	Handler queryPrinterHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				Log.i("_____main_____", "" + msg.what);
				// Codes from queryPrinter: 0 is a failed server connection (toast, then this
				// thread sleeps one second), 1 means printers were loaded so the picker is built,
				// and 10 only reports that the check finished.
				switch (msg.what) {
				case 0:
					Toast.makeText(ScanAndCopyActivity.this, "连接服务器失败，正在尝试重新连接!", Toast.LENGTH_SHORT).show();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					break;
				case 1:
					buildPrinterView();
					break;
				case 10:
					Toast.makeText(ScanAndCopyActivity.this,"打印机检测完毕", Toast.LENGTH_SHORT).show();
					break;
				}
		  }
	};
	
	@Override
	public void onResume() {
		super.onResume();
		isResume = true;
		if(imagePrintService==null){
			   connection();
			} 
		SettingData.getInstance(getApplicationContext()).setSettingBoolean(SettingData.KEY_SCAN_ADF, false);
	}
	
	
	
	/**
	 * Results of switchWIFISSID: 200 means connected, so the checks from the connected branch of
	 * checkWifiAndPrinters run; 41 only reports the switch; 42 retries after one second on a new
	 * thread; 45 reports an error and retries at once; 43 reports that the network was not found
	 * and leaves the screen.
	 */
	Handler switchWifiHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			    case 200:
					checkNetWork();
					if(mPrinterMap == null || mPrinterMap.size()==0 ){
						BaseActivity.getSprintUtil(ScanAndCopyActivity.this).queryPrinter(queryPrinterHandler);
					}else{
						buildPrinterView();
					}
			    break;
			    case 41:
					Toast.makeText(ScanAndCopyActivity.this,  "已切换["+CommonMeta.SSID_A_NAME+"]", Toast.LENGTH_LONG).show();
			    	break;
			    case 42:
					new Thread(new Runnable() {
						@Override
						public void run() {
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e1) {
								e1.printStackTrace();
							}
							BaseActivity.getSprintUtil(ScanAndCopyActivity.this).switchWIFISSID(switchWifiHandler);
						}
					}).start();
				break;
			    case 45:
					Toast.makeText(ScanAndCopyActivity.this, "切换wifi异常", Toast.LENGTH_LONG).show();
					BaseActivity.getSprintUtil(ScanAndCopyActivity.this).switchWIFISSID(switchWifiHandler);
				break;
			    case 43:
					Toast.makeText(ScanAndCopyActivity.this, "切换wifi异常,请确认["+CommonMeta.SSID_A_NAME+"]存在", Toast.LENGTH_LONG).show();
					doGoBack();
				break;
			}
	  }
	};
	
	@Override
	public void onPause(){
		// Clearing isResume makes mHandler drop messages. The hidden temporary folder is deleted
		// unless storage is unavailable or the mail button was used; collected files under
		// scanImage are left in place.
		isResume=false;
		LogPrintF.d(TAG,"onPause : ScanFragment");
		if((isSdCanWrite()&& isSdCanRead())&&scanToMail==false){
		   deleteScanImage();
		}
		super.onPause();
		
	}
	
	/**
	 * onTouch returns false without reading or changing any field, so touches on the overlay are
	 * not consumed.
	 */
	class ScaleTouchListener implements OnTouchListener{
		final static int SCALE_MODE_NONE=0;
		final static int SCALE_MODE_LEFT_TOP=1;
		final static int SCALE_MODE_RIGHT_TOP=2;
		final static int SCALE_MODE_LEFT_BOTTOM=3;
		final static int SCALE_MODE_RIGHT_BOTTOM=4;
		
		Rect layoutRect=null;
		int scaleMode=SCALE_MODE_NONE;
		PointF touchPoint=null;
		Rect	 margin=null;
		int touchIconSize=0;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			return false;
		}}

    /**
     * setPackage limits the intent to this app's own package; BIND_AUTO_CREATE creates the service
     * when needed, and transSC receives the proxy.
     */
    private void connection() {

		Intent transIntent= new Intent("com.obletix.eprint.service.ImagePrintService").setPackage(getPackageName());
		bindService(transIntent, transSC, Context.BIND_AUTO_CREATE);
	}
    
    private ServiceConnection transSC = new ServiceConnection() {
		public void onServiceConnected(ComponentName className, IBinder service) {
			imagePrintService = ImagePrintServiceAidl.Stub.asInterface(service);
		}
		public void onServiceDisconnected(ComponentName componentName) {
			imagePrintService=null;
		} 
	};
    
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	  super.onActivityResult(requestCode, resultCode, data);
	  switch(requestCode){
		case 50://email
			LogPrintF.d(TAG,"mail end");
			break;
	  }	
    }
	
	/**
	 * Returns 4 when the temporary scan file can't be opened; otherwise it returns the sample size
	 * reached, starting at 1 and doubled when decoding throws OutOfMemoryError.
	 */
	private int checkLoadSize(){	
			int size=1;
			boolean sizeOK=false;
			String path= getExternalFilesDir("sprint").toString()+"/.scanImage/scanImage.jpg";
			

		
		// この部分で読み込み失敗時に処理を取るようする。
			while(sizeOK==false){
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = size;    
				opt.inJustDecodeBounds=false;
				
				File sendFile= new File(path);
				InputStream is;
				try{
					is = new FileInputStream(sendFile);
					sizeOK= true;	
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return 4;
				}
				
				try{
					BitmapFactory.decodeStream(is, null,opt);
				}catch(OutOfMemoryError e){
					size=size*2;
				}
			}
		return size;
	}
	
	//画像をMedia Storeに登録
	private boolean registDataBase(String path){
		ContentValues values= new ContentValues();
		ContentResolver contentResolver = getContentResolver();
		values.put("mime_type", "image/jpeg");
		values.put("_data", path);
		Uri url= contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return true;
	}
	

	private  TextView paperView=null;
	private  TextView resolutionView=null;
	private  TextView colordepthView=null;
	private int listDisp=0;

	private LinearLayout paperSizeSelector=null;
	private LinearLayout resolutionSelector=null;
	private LinearLayout colordepthSelector=null;
	private SeekBar brightnessBar=null;
	private SeekBar contrastBar=null;
	private SeekBar bgRemovalBar=null;
	private CheckBox bgRemovalAuto=null;
	private float baseFontSize=0;
	private String[] paperSizeString=null;
	private String[] resolutionString=null;
	private String[] colorDepthString=null;
	/**
	 * Fills settingView from SettingData and writes each change straight back. listDisp records
	 * which drop-down is open (0 none, 1 paper size, 2 resolution, 3 colour depth); tapping any
	 * header while one is open closes it instead of opening another, so at most one list is
	 * attached at a time.
	 */
	private void settingViewConfig(){
		LogPrintF.d(TAG, "settingViewConfig called.");
		paperSizeString = getResources().getStringArray(R.array.scan_papersize);
		resolutionString = getResources().getStringArray(R.array.scan_resolution);
		colorDepthString = getResources().getStringArray(R.array.scan_colordepth);
		TextView papersizeTitle=(TextView)settingView.findViewById(R.id.scan_papersize_title);
		papersizeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, papersizeTitle.getTextSize()*getFontScale());
		paperView= (TextView)settingView.findViewById(R.id.scan_papersize_data);
		// Stored settings are indexes into the resource string arrays; an index outside the array
		// throws here.
		paperView.setText(paperSizeString[settingData.getSettingInt(SettingData.KEY_SCAN_PAPERSIZE)]);
		baseFontSize=paperView.getTextSize()*getFontScale();
		paperView.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseFontSize);
		paperView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listDisp==0)//not disp
				{
					paperSizeSelector.addView(paperSizeTable);
					listDisp=1;
				}else {
					if(listDisp==1){
						paperSizeSelector.removeView(paperSizeTable);
					}
					if(listDisp==2){
						resolutionSelector.removeView(resolutionTable);
					}
					if(listDisp==3){
						colordepthSelector.removeView(colorDepthTable);
					}
					listDisp=0;
				}
				
			}
		});
		
		TextView resolutionTitle=(TextView)settingView.findViewById(R.id.scan_resolution_title);
		resolutionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resolutionTitle.getTextSize()*getFontScale());
		resolutionView= (TextView)settingView.findViewById(R.id.scan_resolution_data);
		resolutionView.setText(resolutionString[settingData.getSettingInt(SettingData.KEY_SCAN_RESOLUTION)]);
		resolutionView.setTextSize(TypedValue.COMPLEX_UNIT_PX,resolutionView.getTextSize()*getFontScale());
		resolutionView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listDisp==0)//not disp
				{
					resolutionSelector.addView(resolutionTable);
					listDisp=2;
				}else{
					if(listDisp==1){
						paperSizeSelector.removeView(paperSizeTable);
					}
					if(listDisp==2){
						resolutionSelector.removeView(resolutionTable);
					}
					if(listDisp==3){
						colordepthSelector.removeView(colorDepthTable);
					}
					listDisp=0;
				}
				
			}
		});
		
		TextView colordepthTitle=(TextView)settingView.findViewById(R.id.scan_colordepth_title);
		colordepthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, colordepthTitle.getTextSize()*getFontScale());
		colordepthView= (TextView)settingView.findViewById(R.id.scan_colordepth_data);
		colordepthView.setText(colorDepthString[settingData.getSettingInt(SettingData.KEY_SCAN_COLORDEPTH)]);
		colordepthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, colordepthView.getTextSize()*getFontScale());
		colordepthView.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(listDisp==0)//not disp
				{
					colordepthSelector.addView(colorDepthTable);
					listDisp=3;
				}
				else{
					if(listDisp==1){
						paperSizeSelector.removeView(paperSizeTable);
					}
					if(listDisp==2){
						resolutionSelector.removeView(resolutionTable);
					}
					if(listDisp==3){
						colordepthSelector.removeView(colorDepthTable);
					}
					listDisp=0;
				}
				
			}
		});
		
		TextView brightnessTitle=(TextView)settingView.findViewById(R.id.scan_brightness_title);
		brightnessTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, brightnessTitle.getTextSize()*getFontScale());
		brightnessBar=(SeekBar)settingView.findViewById(R.id.scan_brightness_bar);
		brightnessBar.setProgress(settingData.getSettingInt(SettingData.KEY_SCAN_BRIGHTNESS));
		brightnessBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				settingData.setSettingInt(SettingData.KEY_SCAN_BRIGHTNESS, progress);
			}
		});
		
		TextView contrastTitle=(TextView)settingView.findViewById(R.id.scan_contrast_title);
		contrastTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, contrastTitle.getTextSize()*getFontScale());
		contrastBar=(SeekBar)settingView.findViewById(R.id.scan_contrast_bar);
		contrastBar.setProgress(settingData.getSettingInt(SettingData.KEY_SCAN_CONTRAST));
		contrastBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
			{
				@Override
				public void onStopTrackingTouch(SeekBar seekBar){}
					
				@Override
				public void onStartTrackingTouch(SeekBar seekBar){}
							
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
				{
					settingData.setSettingInt(SettingData.KEY_SCAN_CONTRAST, progress);
				}
			});
		
		
		TextView bgremovalTitle=(TextView)settingView.findViewById(R.id.scan_bgremoval_title);
		bgremovalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, bgremovalTitle.getTextSize()*getFontScale());
		bgRemovalAuto=(CheckBox)settingView.findViewById(R.id.scan_bgremoval_check);
		bgRemovalAuto.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseFontSize);
		bgRemovalAuto.setChecked(settingData.getSettingBoolean(SettingData.KEY_SCAN_BGREMOVAL_AUTO));
		bgRemovalAuto.setOnCheckedChangeListener(new OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
			{
				settingData.setSettingBoolean(SettingData.KEY_SCAN_BGREMOVAL_AUTO, isChecked);
			}
		});
		
		bgRemovalBar=(SeekBar)settingView.findViewById(R.id.scan_bgremoval_bar);
		bgRemovalBar.setProgress(settingData.getSettingInt(SettingData.KEY_SCAN_BGREMOVAL));
		bgRemovalBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser)
			{
				settingData.setSettingInt(SettingData.KEY_SCAN_BGREMOVAL, progress);
			}});
		
		paperSizeSelector=(LinearLayout)settingView.findViewById(R.id.scan_papersize_layout);
		// Rows use baseFontSize once it is known, otherwise their default size times the font
		// scale.
		ArrayAdapter<String> paperAdapter= new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,paperSizeString){
			public View getView(int position,View convertView,android.view.ViewGroup parent){
				TextView view=(TextView)super.getView(position, convertView, parent);
				if(baseFontSize!=0)
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX,baseFontSize);
				else
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX,view.getTextSize()*getFontScale());
				return view;
			}
		};
		paperSizeTable.setAdapter(paperAdapter);
		View sizetmp=paperSizeTable.getAdapter().getView(0, null, paperSizeTable);
		sizetmp.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams sizeparams=paperSizeTable.getLayoutParams();
		// Each list is sized to show every row without scrolling: (row height + divider) × row
		// count, so 48 px rows with a 1 px divider and 5 entries give 245 px.
		sizeparams.height=(sizetmp.getMeasuredHeight()+paperSizeTable.getDividerHeight())*paperSizeString.length;
		paperSizeTable.setLayoutParams(sizeparams);
		paperSizeTable.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				// A pick shows the chosen text, stores its index, and closes the list.
				paperView.setText(paperSizeString[position]);
				settingData.setSettingInt(SettingData.KEY_SCAN_PAPERSIZE, position);
				paperSizeSelector.removeView(paperSizeTable);
				listDisp=0;	
			}
		});
		
		resolutionSelector=(LinearLayout)settingView.findViewById(R.id.scan_resolution_layout);
		ArrayAdapter<String> resolutionAdapter= new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,resolutionString){
			public View getView(int position,View convertView,android.view.ViewGroup parent){
				TextView view=(TextView)super.getView(position, convertView, parent);
				if(baseFontSize!=0)
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX,baseFontSize);
				else
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX,view.getTextSize()*getFontScale());
				return view;
			}
		};
		resolutionTable.setAdapter(resolutionAdapter);
		View restmp=resolutionTable.getAdapter().getView(0, null, resolutionTable);
		restmp.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams resparams=resolutionTable.getLayoutParams();
		resparams.height=(restmp.getMeasuredHeight()+resolutionTable.getDividerHeight())*resolutionString.length;
		resolutionTable.setLayoutParams(resparams);
		resolutionTable.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				resolutionView.setText(resolutionString[position]);
				settingData.setSettingInt(SettingData.KEY_SCAN_RESOLUTION, position);
				resolutionSelector.removeView(resolutionTable);
				listDisp=0;	
			}
		});
		
		colordepthSelector=(LinearLayout)settingView.findViewById(R.id.scan_colordepth_layout);
		ArrayAdapter<String> colorAdapter= new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,colorDepthString){
			public View getView(int position,View convertView,android.view.ViewGroup parent){
				TextView view=(TextView)super.getView(position, convertView, parent);
				if(baseFontSize!=0)
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX,baseFontSize);
				else
					view.setTextSize(TypedValue.COMPLEX_UNIT_PX,view.getTextSize()*getFontScale());
				return view;
			}
		};
		colorDepthTable.setAdapter(colorAdapter);
		View colortmp=colorDepthTable.getAdapter().getView(0, null, colorDepthTable);
		colortmp.measure(View.MeasureSpec.UNSPECIFIED,View.MeasureSpec.UNSPECIFIED);
		ViewGroup.LayoutParams colorparams=colorDepthTable.getLayoutParams();
		colorparams.height=(colortmp.getMeasuredHeight()+colorDepthTable.getDividerHeight())*colorDepthString.length;
		colorDepthTable.setLayoutParams(colorparams);
		colorDepthTable.setOnItemClickListener(new OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id)
			{
				colordepthView.setText(colorDepthString[position]);
				settingData.setSettingInt(SettingData.KEY_SCAN_COLORDEPTH, position);
				colordepthSelector.removeView(colorDepthTable);
				listDisp=0;	
			}
		});
	}
	
	/**
	 * Unboxes each Byte into a new array of the same length; an empty list gives an empty array
	 * and a null element throws.
	 */
	public byte[] byteArraytobyte(ArrayList<Byte> data){
		 byte[] retData= new byte[data.size()];
		 for(int i=0;i<data.size();i++){
			 retData[i]=data.get(i);
		 }
		 return retData;
	}
	


	@Override
    public void onDestroy()
	{
		// Restores the earlier Wi-Fi network on every destroy, including after doGoBack has
		// already done so.
		BaseActivity.getSprintUtil(this).switchOldWIFISSID();
	  super.onDestroy();
	}

	/**
	 * Posts to mHandler when it exists and returns false in every case.
	 */
	private boolean sendMsg(Message msg){
		boolean ret=false;
	     if(mHandler!=null) mHandler.sendMessage(msg);
	     return ret;
	}
	
	/**
	 * Writable only when external storage is mounted and its root directory reports canWrite;
	 * isSdCanRead checks canRead in the same way.
	 */
	private boolean isSdCanWrite(){
		boolean extSrc=false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File extDir = Environment.getExternalStorageDirectory();
			if(extDir !=null){
			  if(extDir.canWrite())
				  extSrc=true;
			}
		}
		return extSrc;
	 }
	private boolean isSdCanRead(){
		boolean extSrc=false;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			File extDir = Environment.getExternalStorageDirectory();
			if(extDir !=null){
			  if(extDir.canRead())
				  extSrc=true;
			}
		}
		return extSrc;
	 }
	
	protected LoadingDialog loadingDialog;
	
	/**
	 * Creates the dialog once and shows it only when hidden, so repeated calls leave a single
	 * dialog on screen; exceptions, such as showing after the window is gone, are logged.
	 */
	public void showLoadingDialog() {
		try {
			if (loadingDialog == null) {
				loadingDialog = new LoadingDialog(this,R.style.loadDialog);
			}
			if (!loadingDialog.isShowing()) {
				loadingDialog.show(); //LoadingDialog 显示
			}
		} catch (Exception ex) {
			Log.e("异步异常",ex);
		}
	}

	/**
	 * Dismisses only a dialog that is showing; exceptions are logged.
	 */
	public void hideLoadingDialog() {
		try {
			if (loadingDialog != null && loadingDialog.isShowing()) {
				loadingDialog.dismiss();// LoadingDialog 隐藏
			}
		} catch (Exception ex) {
			Log.e("异步导致异常", ex);
		}
	}
	
	/**
	 * Deletes each file in the hidden folder before the folder itself, because File.delete removes
	 * only empty directories.
	 */
	private void deleteScanImage(){
		String path= getExternalFilesDir("sprint").toString()+"/.scanImage";
		File file= new File(path);
		if(file.exists()){
			File[] images= file.listFiles();
			for(int i=0;i<images.length;i++){
				images[i].delete();
			}
			file.delete();
		}
	}  
	
	private String oneImgPath=null;//复印身份证正面图片
	private String twoImgPath=null;//复印身份证背面图片
	@SuppressLint("SimpleDateFormat")
	public String saveCardImage(){
		String filePath=null;
		String dirPath= getExternalFilesDir("sprint").toString()+"/scanImage";
		if(oneImgPath !=null && twoImgPath!= null){
			
			File dir= new File(dirPath);
			if(!dir.exists() || !dir.isDirectory()){
				dir.mkdirs();
			}
			Date date = new Date();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd'_'HHmmss");
			filePath= dirPath+"/"+sdf.format(date)+".jpg";
			try {
				//调用公共方法
				BitmapUtil.fullCard(oneImgPath, twoImgPath).compress(Bitmap.CompressFormat.JPEG, 100, new  FileOutputStream(filePath));
				Other.addSystemPic(context, new File(filePath));
			} catch (FileNotFoundException e) {
				filePath=null;
				e.printStackTrace();
			}
		  }
		return filePath;
	}
	@SuppressLint("SimpleDateFormat")
	public String saveImage(){
		String filePath=null;
		String basePath= getExternalFilesDir("sprint").toString()+"/.scanImage/scanImage.jpg";
		String dirPath= getExternalFilesDir("sprint").toString()+"/scanImage";
		File baseFile = new File(basePath);
		if(baseFile.exists()){
			File dir= new File(dirPath);
			if(!dir.exists() || !dir.isDirectory()){
				dir.mkdirs();
			}
			Date date = new Date();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd'_'HHmmss");
			String path= dirPath+"/"+sdf.format(date)+".jpg";
			File outFile= new File(path);
			FileChannel iChannel = null;
			FileChannel oChannel = null;
			try {
				iChannel = new FileInputStream(baseFile).getChannel();
				oChannel = new FileOutputStream(outFile).getChannel();
				iChannel.transferTo(0, iChannel.size(), oChannel);
				filePath= path;
				scannImgList.add(filePath);
				baseFile.delete();//删除照片
				//添加到相册
				Other.addSystemPic(context, outFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if(iChannel!=null)
						iChannel.close();
					if(oChannel!=null)
						oChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				} 
			}
		}
		return filePath;
	}
	@SuppressLint("SimpleDateFormat")
	public String saveAdfImage(){
		String filePath=null;
		String basePath= getExternalFilesDir("sprint").toString()+"/.scanImage/scanImage.jpg";
		String dirPath= getExternalFilesDir("sprint").toString()+"/scanImage";
		File baseFile = new File(basePath);
		if(baseFile.exists()){
			File dir= new File(dirPath);
			if(!dir.exists() || !dir.isDirectory()){
				dir.mkdirs();
			}
			Date date = new Date();
			SimpleDateFormat sdf=new SimpleDateFormat("yyyyMMdd'_'HHmmss");
			String path= dirPath+"/"+sdf.format(date)+".jpg";
			File outFile= new File(path);
			FileChannel iChannel = null;
			FileChannel oChannel = null;
			try {
				iChannel = new FileInputStream(baseFile).getChannel();
				oChannel = new FileOutputStream(outFile).getChannel();
				iChannel.transferTo(0, iChannel.size(), oChannel);
				filePath= path;
				scannImgList.add(filePath);
				baseFile.delete();//删除照片
				//添加到相册
				Other.addSystemPic(context, outFile);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}finally{
				try {
					if(iChannel!=null)
						iChannel.close();
					if(oChannel!=null)
						oChannel.close();
				} catch (IOException e) {
					e.printStackTrace();
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return filePath;
	}
    
    	/**
	 * 打印合并后的身份证复印图片
	 */
	public void saveAndPrintCard() {
		// Needs a bound service and a stored token; otherwise it shows an error or opens sign-in.
		// With copyFilePath set it makes that merged file the only list entry, sends it to the
		// print service and starts printRunable polling.
		showLoadingDialog();
		if (imagePrintService == null) {
			Toast.makeText(ScanAndCopyActivity.this, "系统异常，请尝试退出程序重新进入。", Toast.LENGTH_LONG).show();
			hideLoadingDialog();
		} else {
			if (StringUtil.isEmpy(preferences.getString("token", ""))) {
				hideLoadingDialog();
				Intent logoutIntent = new Intent(ScanAndCopyActivity.this,SignInActivity.class);
				startActivity(logoutIntent);
				hideLoadingDialog();
			} else {
				if (copyFilePath != null) {
					scannImgList.clear();
					scannImgList.add(copyFilePath);
					try {
						imagePrintService.printImages(copyFilePath,Other.printIp, "9100", preferences.getString("userCode", ""),preferences.getString("token", ""),Other.selectPrinterCode,currentParamList.getParamId());
						// This card is done: the next card's sides are scanned afresh.
						oneImgPath = null;
						twoImgPath = null;
						new Handler().postDelayed(printRunable, 3000);
					} catch (RemoteException e) {
						hideLoadingDialog();
						e.printStackTrace();
						Toast.makeText(ScanAndCopyActivity.this,"系统异常，请尝试退出程序重新进入。", Toast.LENGTH_LONG).show();
						hideLoadingDialog();
					}
				}
			}
		}
	}
	
	/**
	 * receiveErrorCallback asks mHandler to show or refresh the error dialog. onCallback first
	 * asks mHandler to dismiss it; error 1 with button 1 marks the activity to finish and finishes
	 * it.
	 */
	ErrorFragment.callback errorCallback = new ErrorFragment.callback() {
		@Override
		public void receiveErrorCallback() {
			Message msg= Message.obtain();
			msg.what=SHOW_ERROR;
			sendMsg(msg);
		}

		@Override
		public void onCallback(int btnNum, int errNo) {
			int transit=0;
			Class<? extends BaseFrameActivity> nextFragmentClass=null;
			Message msg= Message.obtain();
			msg.what=DISMISS_ERROR;
			sendMsg(msg);
			switch(errNo){
			case 1:
				switch(btnNum){
				case 1:
					setFinishFlag(true);
					callFinish();
					break;
				default:
					break;
				}
				break;
			default:
				break;
			}
			if(transit!=0){
				transitionToNext(nextFragmentClass, null);
			}
		}
	};
}
