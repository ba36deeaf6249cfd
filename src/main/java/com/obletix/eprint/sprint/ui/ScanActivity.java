/*
 * Runs a network scan session against a selected printer and lets the user crop, save, print or
 * mail the result. onCreate first makes sure the phone is on the printer network (switching Wi‑Fi
 * through switchWifiHandler when needed), polls for connectivity and picks a printer, either
 * directly or from a popup. Tapping the image starts a ScanCommand; its callback writes the
 * received bytes to one fixed working JPEG and posts MSG_DISPIMG to mHandler, which shows a
 * reduced preview and fits the crop frame over it. ScaleTouchListener and the trimming button crop
 * that working file in place. saveImage then moves it to a timestamped file recorded in
 * scannImgList, which the print and mail buttons read. onPause deletes the working folder unless
 * mail mode is on, and onDestroy switches the Wi‑Fi back.
 */
package com.obletix.eprint.sprint.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.os.Message;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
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
import com.obletix.eprint.R;
import com.obletix.eprint.entity.PrintImage;
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.entity.enums.PrintModelEnum;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.common.CommonMeta;
import com.obletix.eprint.sprint.common.DirectConnectionTimer;
import com.obletix.eprint.sprint.common.SettingData;
import com.obletix.eprint.sprint.network.ScanCommand;
import com.obletix.eprint.sprint.utils.SprintUtil;
import com.obletix.eprint.ui.MainActivity;
import com.obletix.eprint.ui.PrintUpActivity;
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
import java.util.List;
import java.util.Map;

/**
 * Holds all screen state in fields shared between the click listeners, the two handlers, the scan
 * callback and the touch listener. The working image path under getExternalFilesDir("sprint") is
 * rebuilt in each of those places rather than stored in a field.
 */
public class ScanActivity extends BaseFrameActivity {
	/**
	 * Message code for directTimerHandler only. It has the same value as MSG_DISPIMG, but the two
	 * codes go to different Handler instances, so they never meet in one switch.
	 */
	public static final int DIRECT_TIME_OVER = 1;
	// Log Print
	public  String TAG = "ScanFragment";
	// View
	private LinearLayout baseLayout		 = null;
	private ImageView backBtn			 = null;
	private TextView scanBtn			 = null;
	private TextView saveBtn			 = null;
	private TextView mailBtn			 = null;
	private TextView trimingBtn			 = null;
	private TextView trimingCancelBtn	 = null;
	private ImageView scanImg			 = null;
	private FrameLayout imgLayout		 = null;
	private LinearLayout titleBarLayout	 = null;
	private LinearLayout actionBtnLayout = null;
	/**
	 * False until the first MSG_DISPIMG arrives. It decides whether rescan, save and mail are
	 * enabled, whether an image tap shows the progress dialog and sends the HTTP request, and
	 * whether the crop frame reacts to touch.
	 */
	private boolean    scanedFlag		 = false;
	
	// Setting View
	private View settingView			 = null;
	private ListView paperSizeTable		 = null;
	private ListView resolutionTable	 = null;
	private ListView colorDepthTable	 = null;
	
	// Scan View
	private TextView  scanTitle			 = null;
	private RelativeLayout rl_scanScale  = null;
	private Rect      scanScaleMaxPos    = null;
	
	// Handler
	private Handler mHandler			 = null;
	// Message
	private final int MSG_DISPIMG		 = 1;
	/**
	 * These are the msg.what values that mHandler's switch dispatches on. The scan and error
	 * callbacks post these codes instead of updating views themselves, so all dialog and view work
	 * happens inside handleMessage.
	 */
	private final int MSG_CANCEL		 = 2;
	private final int MSG_BUSY			 = 3;
	private final int SHOW_ERROR		 = 4;
	private final int ERROR_BUTTON		 = 5;
	private final int DISMISS_ERROR		 = 6;
	
	// ScanCommand
	private ScanCommand scCom			 = null;
	// Dialog
	private ProgressDialog scanDialog	 = null;
	private ProgressDialog cancelDialog  = null;
	private AlertDialog SDcardErrDialog  = null;
	private AlertDialog errDialog 		 = null;
	// ErrorThreat
	private Thread eThread				 = null;
	private boolean errDisp				 = false;
	
	// Error Fragment
	ErrorFragment errorFragment			 = null;
	AlertDialog errorDialog				 = null;
	LayoutInflater d_inflater			 = null;
	ViewGroup d_container				 = null;
	
	// Directtimer Handler
	private Handler directTimerHandler 	 = null;
	// Setting Data
	private SettingData settingData 	 = null;
	
	// Direct timer
	private DirectConnectionTimer directTimer = null;
	
	/**
	 * Set to true when the mail button is pressed and never reset afterwards. onPause skips
	 * deleting the working image folder while it is true, so the file handed to the mail app still
	 * exists.
	 */
	private boolean scanToMail           = false;
	// Progress Dialog
	private AlertDialog.Builder scanSettingBuilder = null;
	private AlertDialog scanSettingDialog = null;
	
	private ListView scanSettingListView = null;
	
	/**
	 * Letterbox padding in view pixels, computed in MSG_DISPIMG as half the unused width or height
	 * of the ImageView.
	 */
	private int offset = 0;
	
	/**
	 * Resting margins of the crop frame, which match the letterbox so that the frame covers
	 * exactly the displayed image. Trimming subtracts these margins to get how far each edge was
	 * dragged inward, and both trimming buttons restore them.
	 */
	private Rect marginRect = null;
	protected LoadingDialog loadingDialog;
	/**
	 * Paths of the timestamped copies made by saveImage, in save order. The print and mail buttons
	 * refuse to act while it is empty, and the print dialog builds its print list from every
	 * entry.
	 */
	List<String> scannImgList = new ArrayList<String>();
	PopupWindow popucall ;
	View view;
	
	/**
	 * True from onCreate/onResume until onPause. mHandler ignores every message while it is false,
	 * so a scan result that arrives in the background is neither shown nor acknowledged.
	 */
	private boolean isResume = false;
	
	// Setting View Items
	private TextView paperView			 = null;
	private TextView resolutionView		 = null;
	private TextView colordepthView		 = null;
	/**
	 * Tracks which dropdown list is currently attached: 0 none, 1 paper size, 2 resolution, 3
	 * colour depth. It lets any selector tap first close whichever list is open.
	 */
	private int listDisp				 = 0;
	private LinearLayout paperSizeSelector	 = null;
	private LinearLayout resolutionSelector	 = null;
	private LinearLayout colordepthSelector	 = null;
	private SeekBar brightnessBar		 = null;
	private SeekBar contrastBar			 = null;
	private SeekBar bgRemovalBar		 = null;
	private CheckBox bgRemovalAuto		 = null;
	/**
	 * Font size in pixels taken from the paper size value after scaling; settingViewConfig reuses
	 * it for the checkbox and for every dropdown row, so all of them match.
	 */
	private float baseFontSize			 = 0.0f;
	private String[] paperSizeString	 = null;
	private String[] resolutionString	 = null;
	private String[] colorDepthString	 = null;
	
	/**
	 * Field initializers run before the constructor body, so TAG already holds "ScanFragment" when
	 * it is copied into the base class field.
	 */
	public ScanActivity() {
		// share the tag with the base class
		super.TAG = TAG;
	}
	
	/**
	 * Supplies fragment_scan as the content layout; onCreate looks up its ids with findViewById.
	 */
	@Override
	public void setRootView() {
		setContentView(R.layout.fragment_scan);
	}
	/**
	 * Returns the window's content frame. It is used as the parent for inflating detached views
	 * and as the anchor for the printer popup.
	 */
	private ViewGroup getRootView() {
		return  (ViewGroup) this.findViewById(android.R.id.content);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starts each activity instance with no saved scans, so print and mail only see images
		// saved in this session.
		scannImgList.clear();
		// isResume update
		isResume = true;
		// Instance Data
		settingData = SettingData.getInstance(ScanActivity.this);
		// Scan Complete Reset
		scanedFlag = false;
		// Scan to Mail Mode Reset
        scanToMail = false;
		// View
		
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // These views are inflated against the root but not attached. Passing the root still gives
        // them layout params generated from the XML, and settingViewConfig later reads and resizes
        // those params.
        settingView = inflater.inflate(R.layout.fragment_scanmenu, getRootView(), false);
        paperSizeTable = (ListView) inflater.inflate(R.layout.listviewbase, getRootView(), false);
        // The padding is in raw pixels, not dp, so it looks narrower on denser screens.
        paperSizeTable.setPadding(20, 0, 0, 0);
        resolutionTable = (ListView) inflater.inflate(R.layout.listviewbase, getRootView(), false);
        resolutionTable.setPadding(20, 0, 0, 0);
        colorDepthTable = (ListView) inflater.inflate(R.layout.listviewbase, getRootView(), false);
        colorDepthTable.setPadding(20, 0, 0, 0);
        
        
		baseLayout = (LinearLayout)this.findViewById(R.id.scan_baseLayout);
		ViewGroup.LayoutParams params = baseLayout.getLayoutParams();
		// Set baseLayout height Setting
		params.height = getWindowHeight();
		baseLayout.setLayoutParams(params);
		
		scanTitle = (TextView)this.findViewById(R.id.tv_scan_touch_title);
		// The title is enlarged to three times the scaled size, e.g. 16px with a font scale of 1.0
		// becomes 48px.
		scanTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, scanTitle.getTextSize() * getFontScale() * 3);
		scanTitle.setVisibility(View.VISIBLE);
		
		// External storage is checked up front because every scan file lives under
		// getExternalFilesDir. Pressing OK leaves the screen through transitionToBack.
		if(!isSdCanWrite()){
			  if (SDcardErrDialog != null) {
				  SDcardErrDialog.dismiss();
			  }
			  SDcardErrDialog = new AlertDialog.Builder(this)
				.setTitle("scan error")
				.setMessage("external storage error")
				.setPositiveButton(getResources().getText(R.string.ok), new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				        	transitionToBack(null);
				        }
				}).show();
				
		  }
		
		scanImg = (ImageView)this.findViewById(R.id.scan_image);
		scanImg.setImageDrawable(null);
		// Each tap builds a new ScanCommand for the currently selected printer and this device's
		// IP, registers callback and starts the TCP side. Only before the first completed scan
		// does the tap also show the progress dialog and send the HTTP request; after that,
		// rescans go through scanBtn, which reuses the scCom created here.
		scanImg.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				scCom = new ScanCommand(BaseActivity.getSprintUtil(ScanActivity.this).getSelectPrinter(), BaseActivity.getSprintUtil(ScanActivity.this).wifiNet.getOwnIP());
				// set Callback
				scCom.setCallback(callback);
				// Send Scan start Command
				scCom.startScanTCP();
				if(scanedFlag == false){
					Resources res = ScanActivity.this.getResources();
					scanDialog = new ProgressDialog(ScanActivity.this);
					// Progress View Setting
					scanDialog.setTitle(res.getText(R.string.please_wait));
					scanDialog.setMessage(res.getText(R.string.scanning_message));
					scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
					scanDialog.setCanceledOnTouchOutside(false);
					// Cancelling only asks scCom to stop. The outcome comes back through
					// callback.onCancellback, which posts MSG_CANCEL.
					scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getText(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							scCom.setScanCancel();
						}
					});
					// Check External Storage 
					if(isSdCanWrite()){
					    scanDialog.show();
					    // Send Command
						scCom.sendHttpPost();
					} else {
						if(cancelDialog != null) cancelDialog.dismiss();
						if(SDcardErrDialog != null) SDcardErrDialog.dismiss();
						SDcardErrDialog = new AlertDialog.Builder(ScanActivity.this)
										.setTitle("scan error")
										.setMessage("external storage error")
										.setPositiveButton(res.getText(R.string.ok), new DialogInterface.OnClickListener() {
										        public void onClick(DialogInterface dialog, int which) {
										        	transitionToBack(null);
										        }
										}).show();
							  scanTitle.setVisibility(View.VISIBLE);
					}
				}
			}
		});
		
		imgLayout = (FrameLayout)this.findViewById(R.id.scan_imgLayout);
		params = imgLayout.getLayoutParams();
		// Set baseLayout height Setting
		params.height = (getWindowHeight() * 75) / 100;
		imgLayout.setLayoutParams(params);
		
		backBtn = (ImageView)this.findViewById(R.id.iv_backbtn);
		
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Restores the Wi‑Fi network used before this screen, then returns to MainActivity
				// with extra cd=1 and finishes.
				BaseActivity.getSprintUtil(ScanActivity.this).switchOldWIFISSID();
				Intent intent = new Intent();
				intent.putExtra("cd",1);
				intent.setClass(getApplicationContext(), MainActivity.class);
				startActivity(intent);
				ScanActivity.this.finish();
			}
		});
		
		actionBtnLayout = (LinearLayout)this.findViewById(R.id.scan_actionLayout);
		params = actionBtnLayout.getLayoutParams();
		// Set actionBtnLayout height Setting
		params.height = (getWindowHeight() * 6) / 100;
		actionBtnLayout.setLayoutParams(params);
		
		// Scan ReScan Button
		scanBtn = (TextView)this.findViewById(R.id.scan_reScanBtn);
		// All three action buttons start disabled because scanedFlag is false here; MSG_DISPIMG
		// enables them together.
		scanBtn.setEnabled(scanedFlag);
		// Reuses the scCom built by the last image tap. A new progress dialog is created on every
		// press, so the cancel button always refers to the current scCom.
		scanBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Resources res = ScanActivity.this.getResources();
				scanDialog = new ProgressDialog(ScanActivity.this);
				// Progress View Setting
				scanDialog.setTitle(res.getText(R.string.please_wait));
				scanDialog.setMessage(res.getText(R.string.scanning_message));
				scanDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				scanDialog.setCanceledOnTouchOutside(false);
				scanDialog.setButton(DialogInterface.BUTTON_NEGATIVE, res.getText(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						scCom.setScanCancel();
					}
				});
				// Check External Storage 
				if(isSdCanWrite()){
					 scanDialog.show();
					// Send Command
					scCom.sendHttpPost();
				} else {
					if(cancelDialog != null) cancelDialog.dismiss();
					if(SDcardErrDialog != null) SDcardErrDialog.dismiss();
					  SDcardErrDialog = new AlertDialog.Builder(ScanActivity.this)
									.setTitle("scan error")
									.setMessage("external storage error")
									.setPositiveButton(res.getText(R.string.ok), new DialogInterface.OnClickListener() {
									        public void onClick(DialogInterface dialog, int which) {
									        	transitionToBack(null);
									        }
									}).show();
					  scanTitle.setVisibility(View.VISIBLE);
				}
			}
		});
		
		// Save Button
		saveBtn = (TextView)this.findViewById(R.id.scan_saveBtn);
		saveBtn.setEnabled(scanedFlag);
		// Moves the working scan into a timestamped file. If that worked, it also adds a half-size
		// copy to the media gallery. It then offers to print every file saved so far. A second
		// press with no new scan finds no working file, but earlier saves keep the print offer
		// available.
		saveBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// move image
				String filePath = saveImage();
				//添加图片到相册
				if(!StringUtil.isEmpy(filePath))
				{
					BitmapFactory.Options options = new BitmapFactory.Options();
					// inSampleSize 2 halves each dimension; for example, a 2480x3508 scan is
					// stored in the gallery as a 1240x1754 bitmap.
					options.inSampleSize=2;  //缩小图片  
				    options.inJustDecodeBounds = false;  //读取图片到内存 
					Bitmap myBitmap = BitmapFactory.decodeFile(filePath,options);
					//插入到相册
					MediaStore.Images.Media.insertImage(getContentResolver(), myBitmap, "", "");
				}
				if(scannImgList.size()<1)
				{
					Toast.makeText(ScanActivity.this, "没有照片，请扫描后再打印", Toast.LENGTH_LONG).show();
				}else{
					AlertDialog.Builder builder=new AlertDialog.Builder(ScanActivity.this);
					builder.setTitle("打印提示");
					builder.setMessage("已扫描"+scannImgList.size()+"张，确认打印？");
					// The negative button is the confirm action here. It replaces
					// Other.printImageList wholesale with one LOCAL PrintImage per saved path, in
					// save order, before starting PrintUpActivity.
					builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Intent intent=new Intent();
							Other.printImageList.clear();
							PrintImage printImage=null;
							for (String path : scannImgList)
							{ 
								File file = new File(path);
								printImage = new PrintImage();
								printImage.setPrintModelEnum(PrintModelEnum.LOCAL);
								printImage.setName(file.getName());
								printImage.setUrl(path);
								Other.printImageList.add(printImage);
					        }
							intent.setClass(ScanActivity.this, PrintUpActivity.class);
							ScanActivity.this.startActivity(intent);
							dialog.dismiss();
						}
					});
					builder.setPositiveButton("取消",  new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
					builder.setCancelable(false);
					AlertDialog alert = builder.create();
					alert.show();
				}
				
			}
		});


		
		// Mail Button
		mailBtn = (TextView)this.findViewById(R.id.scan_mailBtn);
		mailBtn.setEnabled(scanedFlag);
		// scanToMail is set before anything else so that onPause, which runs when the mail app
		// opens, keeps the files. If saveImage finds no new working file and returns null, the
		// last saved path is sent instead.
		mailBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				LogPrintF.d(TAG, "send To Mail Apps");
				// scan to mail set
				scanToMail = true;
				
				String filePath = saveImage();
				if(filePath == null && scannImgList.size() > 0){
					filePath = scannImgList.get(scannImgList.size() - 1);
				}
				if(scannImgList.size()<1)
				{
					Toast.makeText(ScanActivity.this, "没有照片，请扫描后再打印", Toast.LENGTH_LONG).show();
				}else{
					Uri uri = Uri.fromFile(new File(filePath));
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setData(Uri.parse("mailto:"));
					intent.putExtra(Intent.EXTRA_SUBJECT, "");
					intent.putExtra(Intent.EXTRA_TEXT, "");
					// setType clears the mailto data set a few lines up, so receiving apps are
					// matched on the image type and EXTRA_STREAM. Request code 50 is the one
					// onActivityResult recognises.
					intent.setType("image/*");
					intent.putExtra(Intent.EXTRA_STREAM, uri);
					startActivityForResult(intent, 50);
				}
			}
		});

		
		trimingBtn = (TextView)findViewById(R.id.scan_trimingBtn);
		trimingBtn.setVisibility(View.INVISIBLE);
		trimingBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Converts the crop frame from view pixels to image-file pixels. The disp values
				// are how far each edge was dragged inward past its resting margin, so adding them
				// back to the frame size gives the size of the whole displayed image.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_scanScale.getLayoutParams();
				
				int dispLeft = params.leftMargin   - marginRect.left;
				int dispTop  = params.topMargin    - marginRect.top;
				int dispRight= params.rightMargin  - marginRect.right;
				int dispBottom= params.bottomMargin - marginRect.bottom;
				
				int sl_sizeW = rl_scanScale.getMeasuredWidth() + dispLeft + dispRight;
				int sl_sizeH = rl_scanScale.getMeasuredHeight() + dispTop  + dispBottom;
				
				String path = getExternalFilesDir("sprint").toString() + "/.scanImage/scanImage.jpg"; 
				File file   = new File(path);
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = 1;  //縮小比率（default = 1）
			    // Decoding with inJustDecodeBounds only fills outWidth and outHeight, so the full
			    // image is never loaded just to learn its size.
			    options.inJustDecodeBounds = true;
			    // read only the image size
			    BitmapFactory.decodeFile(path, options);

				int imgSizeX = options.outWidth;
				int imgSizeY = options.outHeight;
				
				// For example: the displayed image is 600x800 view pixels and the file is
				// 1200x1600, so both ratios are 2. A frame dragged in by 50 left and 100 top and
				// measuring 400x500 becomes cutRect (100,200,900,1200) in file pixels.
				float scaleX = (float)imgSizeX / sl_sizeW;
				float scaleY = (float)imgSizeY / sl_sizeH;
				
				float scale;
				
				if(scaleX > scaleY){
					// X scale is smaller
					scale = scaleY;
				} else {
					// Y scale is smaller
					scale = scaleX;
				}
				int left = (int)(dispLeft * scale);
				int top  = (int)(dispTop * scale);
				
				int width  = (int)(rl_scanScale.getMeasuredWidth()  * scale);
				int height = (int)(rl_scanScale.getMeasuredHeight() * scale);
				
				int right = left + width;
				int bottom= top + height;

				Rect cutRect = new Rect(left, top, right, bottom);			
				options.inSampleSize = 1;
				options.inJustDecodeBounds = false;
				Bitmap baseBmp;
				BitmapRegionDecoder bmpdec;
				try {
					// BitmapRegionDecoder decodes only cutRect at full resolution. The crop then
					// overwrites the working file at JPEG quality 100, so later saves and mails
					// use the cropped image, and the preview switches to the cropped bitmap.
					bmpdec = BitmapRegionDecoder.newInstance(path, false);
					baseBmp = bmpdec.decodeRegion(cutRect, options);	
					
					scanImg.setImageBitmap(baseBmp);
					
					FileOutputStream out;
					out = new FileOutputStream(path);
					baseBmp.compress(Bitmap.CompressFormat.JPEG, 100, out);	
					out.close();
					
				} catch (IOException e) {
					e.printStackTrace();
				}

				// The frame returns to its resting margins and is hidden; it reappears only when
				// the next MSG_DISPIMG shows a new scan.
				params.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
				rl_scanScale.setLayoutParams(params);

				scanBtn.setVisibility(View.VISIBLE);
				saveBtn.setVisibility(View.VISIBLE);
				mailBtn.setVisibility(View.VISIBLE);
				trimingBtn.setVisibility(View.INVISIBLE);
				trimingCancelBtn.setVisibility(View.INVISIBLE);
				rl_scanScale.setVisibility(View.INVISIBLE);
			}
		});
		
		// Triming Cancel Button
		trimingCancelBtn = (TextView)findViewById(R.id.scan_trimingCancelBtn);
		trimingCancelBtn.setVisibility(View.INVISIBLE);
		trimingCancelBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View vi) {
				// Discards the drag by restoring the resting margins. Unlike trimming, it leaves
				// the frame visible so the user can try again.
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_scanScale.getLayoutParams();
				
				
				params.setMargins(marginRect.left, marginRect.top, marginRect.right, marginRect.bottom);
				rl_scanScale.setLayoutParams(params);

				scanBtn.setVisibility(View.VISIBLE);
				saveBtn.setVisibility(View.VISIBLE);
				mailBtn.setVisibility(View.VISIBLE);
				trimingBtn.setVisibility(View.INVISIBLE);
				trimingCancelBtn.setVisibility(View.INVISIBLE);
			}
		});
		// Corner dragging works by changing this frame's margins. The frame stays hidden until a
		// scan is displayed.
		ScaleTouchListener scaleEvent = new ScaleTouchListener(); 
		rl_scanScale = (RelativeLayout)this.findViewById(R.id.rl_scan_scale_layout);
		rl_scanScale.setOnTouchListener(scaleEvent);
		rl_scanScale.setVisibility(View.INVISIBLE);
		
		scanSettingListView = (ListView) inflater.inflate(R.layout.listviewbase, getRootView(), false);
	    String[] scanSettings = getResources().getStringArray(R.array.scan_settings);
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1, scanSettings );
        scanSettingListView.setAdapter(adapter);
        scanSettingListView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				scanSettingDialog.dismiss();
			}
        });
        
        // The root view takes focus and consumes the hardware back key, so back does nothing here;
        // leaving goes through backBtn, which also restores the Wi‑Fi.
        View rootView = getRootView().getChildAt(0);
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener(){
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean result = false; 
				if(keyCode == KeyEvent.KEYCODE_BACK){
					LogPrintF.d(TAG, "BackKey Event");
					result = true;
				}
				return result;
			}
		});
        
		mHandler = new Handler() {
            public void handleMessage(Message msg) {
            	// Messages that arrive while paused are dropped, not queued for later.
            	if(isResume == true){
	            	Resources res = ScanActivity.this.getResources();
	            	// Message Check
	                switch (msg.what) {
		                case MSG_DISPIMG:
		                	// create image path
		                	String path = getExternalFilesDir("sprint").toString() + "/.scanImage/scanImage.jpg"; 
		                	File outFile = new File(path);
		                	// createImage
		                	BitmapFactory.Options options = new BitmapFactory.Options();
		                	// The preview is decoded at a quarter of each dimension to limit
		                	// memory; the working file itself stays at full size.
		                	options.inSampleSize=4;  //縮小比率
		                	options.inJustDecodeBounds = false;  //読み込み
		                	Bitmap myBitmap = BitmapFactory.decodeFile(outFile.getAbsolutePath(), options);
		                	// displayImage
		                	scanImg.setImageBitmap(myBitmap);
		                	// buttom
		                	scanedFlag = true;
		                	scanBtn.setEnabled(scanedFlag);
		                	saveBtn.setEnabled(scanedFlag);
		                	mailBtn.setEnabled(scanedFlag); 
		                	// Visibility Setting
		                	scanTitle.setVisibility(View.INVISIBLE);
		                	rl_scanScale.setVisibility(View.VISIBLE);
		                	
		                	// The dialog is dismissed only if it is showing, and inside a try,
		                	// because the scan callbacks may already have dismissed it.
		                	if((scanDialog != null)&&( scanDialog.isShowing() && scanDialog.isIndeterminate())){
			                	try{
			                		scanDialog.dismiss(); 
			                	}catch(Exception ex){
			                		Log.e("关闭失败", ex);
			                	}
		                	}
		                	if(cancelDialog != null){
			                	try{
			                		cancelDialog.dismiss();
			                	}catch(Exception ex){
			                		Log.e("关闭失败", ex);
			                	}
		                	}
		                	
		                	// Works out the letterbox of the image inside the ImageView. For a
		                	// 1080x1200 view and a 620x877 bitmap, scaleX 1.74 is larger than
		                	// scaleY 1.37, so height limits the image. The displayed width is
		                	// 620*1200/877 = 848, and offset = (1080-848)/2 = 116, which becomes
		                	// the left and right margins.
		                	int sizex = myBitmap.getWidth();
		                	int sizey = myBitmap.getHeight();
		                	
		                	int vSizex = scanImg.getMeasuredWidth();
		                	int vSizey = scanImg.getMeasuredHeight();
		                	
		                	float scaleX = (float)vSizex / sizex; 
		                	float scaleY = (float)vSizey / sizey;
		                	
		                	FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) rl_scanScale.getLayoutParams();
		                	
		                	if(scaleX > scaleY){
		                		offset = (vSizex - (sizex*vSizey/sizey)) / 2;

		                		params.setMargins(offset, 0, offset, 0);
		                		marginRect = new Rect(offset, 0, offset, 0);
		                	}else{
		                		offset = (vSizey - (sizey*vSizex/sizex)) / 2;

		                		params.setMargins(0, offset, 0, offset);
		                		marginRect = new Rect(0, offset, 0, offset);
		                	}
		                	
		                	rl_scanScale.setLayoutParams(params);
		                	
		                    break;    
		                // A cancelled scan shows a notice and restores the "touch to scan" title.
		                // scanedFlag is unchanged, so an earlier preview stays usable.
		                case MSG_CANCEL:
		                	if(cancelDialog != null){
			                	cancelDialog.dismiss();
		                	}
		                	if(isResume == true){
				                  new AlertDialog.Builder(ScanActivity.this)
								  .setTitle(res.getText(R.string.scan_canceled_message))
								  .setPositiveButton(res.getText(R.string.ok), new DialogInterface.OnClickListener() {
								        public void onClick(DialogInterface dialog, int which) {
								        }
								  }).show();
					              scanTitle.setVisibility(View.VISIBLE);
		                	}
		                	break;
		                case MSG_BUSY:
			                	if(cancelDialog != null){
				                	cancelDialog.dismiss();
			                	}
			                  new AlertDialog.Builder(ScanActivity.this)
							  .setTitle(res.getText(R.string.scan_busy_title))
							  .setMessage(res.getText(R.string.scan_busy_message))
							  .setPositiveButton(res.getText(R.string.ok), new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							        }
							  }).show();
				              scanTitle.setVisibility(View.VISIBLE);
			                	break;
			            // Error number 0 means there is nothing to show, so any open error dialog
			            // is closed. Otherwise the old dialog is replaced by a new one built from
			            // fragment_error and filled in by errorFragment.onErrorDisplay.
			            case SHOW_ERROR:	
			            	if(errorFragment.getErrorNo() == 0){
			    	            if(errDialog != null){
			    	            	errorFragment.dissmissDialog();
			    	            	errDialog = null;
			    	            }
			            	}else{
				            	if(errDialog != null){
			    	            	errorFragment.dissmissDialog();
			    	            	errDialog = null;
			    	            }
			            		AlertDialog.Builder errorDialogBuilder = new AlertDialog.Builder(ScanActivity.this);
			            		View errView = d_inflater.inflate(R.layout.fragment_error, d_container, false);
			            		// Regist Error Fragment CallBack
			            		errView = errorFragment.onErrorDisplay(errView);
			            	    errorDialogBuilder.setView(errView);
			            	    errDialog = errorDialogBuilder.create();
		    		            errorFragment.showDialog(errDialog);
			            	} 
		            	break;
			            // The error number is reset before closing, so a later SHOW_ERROR sees 0
			            // unless a new error is set.
			            case DISMISS_ERROR:
			            	DataComponent.setErrorNo(0);
			            	errorFragment.dissmissDialog();
			            break;
	                }
            	}
            }  
        };
        // DirectConnectionTimer is a shared singleton and this replaces its callback. The handler
        // is created just below, so an overtime reported before that line is dropped by the null
        // check.
        directTimer = DirectConnectionTimer.getInstance();
        directTimer.setCallback(new DirectConnectionTimer.callback() {
			@Override
			public void onDirectOverTime() {
				LogPrintF.d("DirectTimer", "DirectTimer OverTime");
				if(directTimerHandler != null){
					Message msg = Message.obtain();
					msg.what = DIRECT_TIME_OVER;
					directTimerHandler.sendMessage(msg);
				}
			}
        });
        // Shows the overtime notice only; OK just logs and the screen stays open.
        directTimerHandler = new Handler(){
        	@Override
        	public void handleMessage(Message msg) {
        		if(msg.what == DIRECT_TIME_OVER){
        			LogPrintF.d("DirectTimer", "Draw Message");
		            new AlertDialog.Builder(ScanActivity.this)
					.setTitle(R.string.alert_direct_timeover_title)
					.setMessage(R.string.alert_direct_timeover_message)
					.setPositiveButton(ScanActivity.this.getResources().getText(R.string.ok) , new DialogInterface.OnClickListener() {
					        public void onClick(DialogInterface dialog, int which) {
					        	LogPrintF.d(TAG, "finish!!");
					        }
					}).show();
        		}
        	}
        };
        
        // The loading dialog stays up until the connectivity poll started by checkNetWork either
        // finds a network or gives up.
        showLoadingDialog();
		String mssid = BaseActivity.getSprintUtil(ScanActivity.this).getmssid();
		// If the phone is already on the printer network, it starts the connectivity poll and
		// picks a printer now, or asks for the printer list. Otherwise the switch runs on a worker
		// thread and reports back to switchWifiHandler, whose code 200 repeats the same steps.
		boolean check_flag=mssid.equals(CommonMeta.SSID_A_NAME);
		
		if(check_flag){
			checkNetWork();
			if (BaseActivity.mPrinterMap != null && BaseActivity.mPrinterMap.size() > 0) {
				buildPrinterView();
				} else {
					BaseActivity.getSprintUtil(ScanActivity.this).queryPrinter(queryPrinterHandler);
				}
		}else{
			Toast.makeText(ScanActivity.this, "正在连接至小马WIFI！",Toast.LENGTH_SHORT).show();
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					BaseActivity.getSprintUtil(ScanActivity.this).switchWIFISSID(switchWifiHandler);
				}
			});
			thread.start();
		}
	}
	/**
	 * Resets the shared retry counter and runs the first check after one second. Each call starts
	 * its own chain of checks, and all chains share countTime.
	 */
	public void checkNetWork() {

		countTime = 0;

		Handler handler = new Handler();

		handler.postDelayed(runnable, 1000);
	}

	/**
	 * Keeps only the printers whose print type equals the fixed type string. With exactly one
	 * match it is selected without asking. With zero or several matches the popup is shown, and it
	 * is empty when nothing matches. list and printerCodelist are filled in the same order, so
	 * index j refers to the same printer in both.
	 */
	public void buildPrinterView() {
		if (BaseActivity.mPrinterMap != null) {
			List<String> list = new ArrayList<String>();
			List<String> printerCodelist = new ArrayList<String>();

			for (Map.Entry<String, PrinterListOld> mEntry : BaseActivity.mPrinterMap.entrySet()) {

				if ("黑白激光一体机".equals(mEntry.getValue().getPrintType())) {
					list.add(mEntry.getValue().getPrinterName());
					printerCodelist.add(mEntry.getValue().getPrinterCode());
				}
			}

			String[] ss = new String[list.size()];
			if (list.size() == 1) {

				BaseActivity.getSprintUtil(ScanActivity.this).selectPrinter = BaseActivity.mPrinterMap.get(printerCodelist.get(0));

			} else {
				view = (LayoutInflater.from(ScanActivity.this).inflate(
						R.layout.call_printer_list, null));
				popucall = new PopupWindow(view,
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				popucall.setFocusable(true);
				popucall.setBackgroundDrawable(new PaintDrawable(Color.parseColor("#00000000")));
				final PopupWindow shownPopup = popucall;
				// Showing the popup is posted to the root view so that it runs once the activity
				// window is attached. Called straight from onCreate, there is no window token yet.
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
				// Back closes the popup but returns false, so the key event continues on to other
				// handlers.
				view.setOnKeyListener(new View.OnKeyListener() {
		
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_BACK) {
							popucall.dismiss();
						}
		
						return false;
					}
				});
		
				LinearLayout ca1 = (LinearLayout) view.findViewById(R.id.call_one);
		
				for (int j = 0; j < list.size(); j++) {
					TextView textView = new TextView(ScanActivity.this);
					textView.setLayoutParams(new ViewGroup.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT));
					textView.setPadding(30, 20, 0, 0);
					textView.setText(list.get(j));
					textView.setTextColor(Color.parseColor("#333333"));
					textView.setTextSize(20f);
					textView.setSingleLine();
					// Each row gets its index into printerCodelist; the click handler uses that
					// index to look the printer up in mPrinterMap.
					textView.setOnClickListener(new PopuOnClickListener(
							printerCodelist, j));
					ca1.addView(textView);
				}
		
				// A tap on the popup outside any row closes it and finishes the activity, so the
				// screen cannot be used without choosing a printer.
				view.setOnClickListener(new OnClickListener() {
		
					@Override
					public void onClick(View v) {
						popucall.dismiss();
						ScanActivity.this.finish();
					}
				});
			}
		}
	}
	
	/**
	 * Code 0 reports a failed query and then sleeps one second on this handler's thread, without
	 * querying again. Code 1 means the list has arrived and builds the picker, and code 10 only
	 * shows a notice.
	 */
	Handler queryPrinterHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.i("_____main_____", msg.what + "");
			switch (msg.what) {
			case 0:
				Toast.makeText(ScanActivity.this,
						"连接服务器失败，正在尝试重新连接!",
						Toast.LENGTH_SHORT).show();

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
				Toast.makeText(ScanActivity.this, "打印机检测完毕",
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};

	Handler switchWifiHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 200 means the switch to the printer network succeeded; the steps match the
			// already-connected branch in onCreate.
			case 200:
				checkNetWork();
				
				if (BaseActivity.mPrinterMap != null && BaseActivity.mPrinterMap.size() > 0) {
					buildPrinterView();
				}else{
					BaseActivity.getSprintUtil(ScanActivity.this).queryPrinter(queryPrinterHandler);
				}
				break;
			
			case 41: // 切换成功
				Toast.makeText(ScanActivity.this, "已切换["+CommonMeta.SSID_A_NAME+"]", Toast.LENGTH_LONG).show();
				break;
			// Sleeps on a background thread before trying the switch again. No retry limit is
			// applied here.
			case 42: // 重试
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
						BaseActivity.getSprintUtil(ScanActivity.this).switchWIFISSID(switchWifiHandler);
					}
				}).start();
				break;
			// A missing printer network ends the screen. Code 45 below instead retries the switch
			// straight away, on the handler's thread.
			case 43: // WIFI异常
				Toast.makeText(ScanActivity.this, "切换wifi异常,请确认["+CommonMeta.SSID_A_NAME+"]存在", Toast.LENGTH_LONG)
						.show();
				ScanActivity.this.finish();
				break;
			case 45:
				Toast.makeText(ScanActivity.this, "切换wifi异常",
						Toast.LENGTH_LONG).show();
				BaseActivity.getSprintUtil(ScanActivity.this).switchWIFISSID(switchWifiHandler);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * Holds the printer code list and one row index. On click it selects that printer from
	 * mPrinterMap and closes the popup.
	 */
	public class PopuOnClickListener implements OnClickListener {
		private int i;
		private List<String> list;

		public PopuOnClickListener(List<String> list, int i) {
			this.i = i;
			this.list = list;

		}

		@Override
		public void onClick(View v) {
			BaseActivity.getSprintUtil(ScanActivity.this).selectPrinter = BaseActivity.mPrinterMap.get(list.get(i));
			popucall.dismiss();
		}
	}
	/**
	 * Checks connectivity once a second. countTime goes from 0 up to 11 before giving up, so at
	 * most 12 checks are made, about 12 seconds. Either outcome hides the loading dialog.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			if (Other.isNetworkAvailable(ScanActivity.this)) {
				hideLoadingDialog();
			} else {
				if (countTime > 10) {
					hideLoadingDialog();
					Toast.makeText(ScanActivity.this,
							"当前网络不可用,请检查网络！", Toast.LENGTH_SHORT).show();
				} else {
					countTime++;
					new Handler().postDelayed(runnable, 1000);
				}
			}
		}
	};
	/**
	 * Shared by checkNetWork and runnable; reset to 0 at the start of each poll.
	 */
	int countTime = 0;
		@Override
		public void onResume() {
			
			super.onResume();
			isResume = true;

		}

		/**
		 * Unless mail mode is on, leaving the screen deletes the whole working folder, so an
		 * unsaved or untrimmed scan is lost. The preview may still be visible on return, but
		 * saveImage then finds no file and returns null.
		 */
		@Override
		public void onPause() {
			isResume = false;	
			LogPrintF.d(TAG, "onPause : ScanFragment");
			
			if(isSdCanWrite() && isSdCanRead() && !scanToMail){
				// delete tmp image file
				deleteScanImage();
			}
			super.onPause();
		}

		/**
		 * Request code 50 is the mail intent; its result is only logged.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
	       
	       switch (requestCode) {
	          case 50:
	        	  LogPrintF.d(TAG, "mail end");
	        	  break;
	          default:
	        	  break;
	       }
		}

		private int checkLoadSize(){
			// min sample size
			int size = 1;
			
			Boolean sizeOK = false;
			
			String path = getExternalFilesDir("sprint").toString() + 
					"/.scanImage/scanImage.jpg";
			
			while(sizeOK == false){
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inSampleSize = size;
				opt.inJustDecodeBounds = false;
				
				File sendFile = new File(path);
				FileInputStream is;
				try {
					is = new FileInputStream(sendFile);
					sizeOK = true; 
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					return 4;
				}
				
				try {					
					BitmapFactory.decodeStream(is, null, opt);
				} catch (OutOfMemoryError e){
					size *= 2;
				}
			}
			return size;
		}
		
		private boolean registDataBase(String path){
			ContentValues values = new ContentValues();
			ContentResolver contentResolver = getContentResolver();
			values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
			values.put(MediaStore.Images.Media.DATA, path);
			
			contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);

			return true;
		}
		
		/**
		 * Fills the settings panel from SettingData and wires each control to write its new value
		 * straight back to SettingData. The stored indices are used directly as array positions,
		 * so each must be within its string array's range.
		 */
		private void settingViewConfig(){
			LogPrintF.d(TAG, "settingViewConfig called.");
			// create string array instance
			paperSizeString = getResources().getStringArray(R.array.scan_papersize);
			resolutionString = getResources().getStringArray(R.array.scan_resolution);
			colorDepthString = getResources().getStringArray(R.array.scan_colordepth);
			
			// Paper Size Title
			TextView papersizeTitle = (TextView) settingView.findViewById(R.id.scan_papersize_title);
			papersizeTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, papersizeTitle.getTextSize() * getFontScale());
			
			// Paper Size Selector
			paperView = (TextView) settingView.findViewById(R.id.scan_papersize_data);
			paperView.setText(paperSizeString[settingData.getSettingInt(SettingData.KEY_SCAN_PAPERSIZE)]);
			baseFontSize = paperView.getTextSize() * getFontScale();
			paperView.setTextSize(TypedValue.COMPLEX_UNIT_PX, paperView.getTextSize() * getFontScale());
			paperView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Each selector tap works as a toggle shared by all three lists. If any list
					// is open, the tap closes that one, even if it belongs to another selector,
					// and does not open its own; the next tap opens it.
					if(listDisp != 0){
						if(listDisp == 1) paperSizeSelector.removeView(paperSizeTable);
						if(listDisp == 2) resolutionSelector.removeView(resolutionTable);
						if(listDisp == 3) colordepthSelector.removeView(colorDepthTable);
						listDisp  = 0;
					}else{
						paperSizeSelector.addView(paperSizeTable);
						listDisp  = 1;
					}
				}
			});
			
			// Resolution Title
			TextView resolutionTitle = (TextView) settingView.findViewById(R.id.scan_resolution_title);
			resolutionTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, resolutionTitle.getTextSize() * getFontScale());
			
			// Resolution Selector
			resolutionView = (TextView) settingView.findViewById(R.id.scan_resolution_data);
			resolutionView.setText(resolutionString[settingData.getSettingInt(SettingData.KEY_SCAN_RESOLUTION)]);
			resolutionView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resolutionView.getTextSize() * getFontScale());
			resolutionView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listDisp != 0){
						if(listDisp == 1) paperSizeSelector.removeView(paperSizeTable);
						if(listDisp == 2) resolutionSelector.removeView(resolutionTable);
						if(listDisp == 3) colordepthSelector.removeView(colorDepthTable);
						listDisp  = 0;
					}else{
						resolutionSelector.addView(resolutionTable);
						listDisp  = 2;
					}
				}
			});
			
			// Color Depth Title
			TextView colordepthTitle = (TextView) settingView.findViewById(R.id.scan_colordepth_title);
			colordepthTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, colordepthTitle.getTextSize() * getFontScale());
			
			// Color Depth Selector
			colordepthView = (TextView) settingView.findViewById(R.id.scan_colordepth_data);
			colordepthView.setText(colorDepthString[settingData.getSettingInt(SettingData.KEY_SCAN_COLORDEPTH)]);
			colordepthView.setTextSize(TypedValue.COMPLEX_UNIT_PX, colordepthView.getTextSize() * getFontScale());
			colordepthView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(listDisp != 0){
						if(listDisp == 1) paperSizeSelector.removeView(paperSizeTable);
						if(listDisp == 2) resolutionSelector.removeView(resolutionTable);
						if(listDisp == 3) colordepthSelector.removeView(colorDepthTable);
						listDisp  = 0;
					}else{
						colordepthSelector.addView(colorDepthTable);
						listDisp  = 3;
					}
				}
			});
			
			// Brightness Title
			TextView brightnessTitle = (TextView) settingView.findViewById(R.id.scan_brightness_title);
			brightnessTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, brightnessTitle.getTextSize() * getFontScale());
			
			brightnessBar = (SeekBar) settingView.findViewById(R.id.scan_brightness_bar);
			brightnessBar.setProgress(settingData.getSettingInt(SettingData.KEY_SCAN_BRIGHTNESS));
			// Every progress change is persisted immediately, including the steps passed through
			// while dragging, not only the final value.
			brightnessBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					settingData.setSettingInt(SettingData.KEY_SCAN_BRIGHTNESS, progress);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}});
			
			// Contrast Title
			TextView contrastTitle = (TextView) settingView.findViewById(R.id.scan_contrast_title);
			contrastTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, contrastTitle.getTextSize() * getFontScale());
			
			contrastBar = (SeekBar) settingView.findViewById(R.id.scan_contrast_bar);
			contrastBar.setProgress(settingData.getSettingInt(SettingData.KEY_SCAN_CONTRAST));
			contrastBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					settingData.setSettingInt(SettingData.KEY_SCAN_CONTRAST, progress);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}});
			
			// Background Removal
			TextView bgremovalTitle = (TextView) settingView.findViewById(R.id.scan_bgremoval_title);
			bgremovalTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, bgremovalTitle.getTextSize() * getFontScale());
			
			bgRemovalAuto = (CheckBox) settingView.findViewById(R.id.scan_bgremoval_check);
			bgRemovalAuto.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseFontSize);
			bgRemovalAuto.setChecked(settingData.getSettingBoolean(SettingData.KEY_SCAN_BGREMOVAL_AUTO));
			bgRemovalAuto.setOnCheckedChangeListener(new OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					settingData.setSettingBoolean(SettingData.KEY_SCAN_BGREMOVAL_AUTO, isChecked);
				}	
			});
			bgRemovalBar = (SeekBar) settingView.findViewById(R.id.scan_bgremoval_bar);
			bgRemovalBar.setProgress(settingData.getSettingInt(SettingData.KEY_SCAN_BGREMOVAL));
			bgRemovalBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener(){
				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
						boolean fromUser) {
					settingData.setSettingInt(SettingData.KEY_SCAN_BGREMOVAL, progress);
				}
				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
				}});
			
			
			paperSizeSelector = (LinearLayout) settingView.findViewById(R.id.scan_papersize_layout);
			ArrayAdapter<String> paperAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, paperSizeString) {
				public View getView(int position, View convertView, ViewGroup parent) { 
					TextView view =(TextView) super.getView(position, convertView, parent);
					// Rows use baseFontSize once it has been set from the paper size view; until
					// then they scale their own default size.
					if(baseFontSize != 0){
						view.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseFontSize);
					}else{
						view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * getFontScale());
					}
					return view;
					}
			};
			paperSizeTable.setAdapter(paperAdapter);
	        // The first row is measured with no constraints, and the list height is set to (row
	        // height + divider) times the number of entries, so the whole list shows inside the
	        // LinearLayout without scrolling. For example, 96px rows, a 1px divider and 4 entries
	        // give 388px.
	        View sizetmp = paperSizeTable.getAdapter().getView(0, null, paperSizeTable);
	        sizetmp.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	        LayoutParams sizeparams = paperSizeTable.getLayoutParams();
	        sizeparams.height = (sizetmp.getMeasuredHeight() + paperSizeTable.getDividerHeight()) * paperSizeString.length;
	        paperSizeTable.setLayoutParams(sizeparams);
	        
			paperSizeTable.setOnItemClickListener(new ListView.OnItemClickListener() {
		         @Override
		         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            paperView.setText(paperSizeString[position]);
		            // Selecting an entry stores its position, updates the label and closes the
		            // list.
		            settingData.setSettingInt(SettingData.KEY_SCAN_PAPERSIZE, position);
		            paperSizeSelector.removeView(paperSizeTable);
		            listDisp  = 0;
		         }
		      });
			
			resolutionSelector = (LinearLayout) settingView.findViewById(R.id.scan_resolution_layout);
			ArrayAdapter<String> resolutionAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, resolutionString){
				public View getView(int position, View convertView, ViewGroup parent) { 
					TextView view =(TextView) super.getView(position, convertView, parent);
					if(baseFontSize != 0){
						view.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseFontSize);
					}else{
						view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * getFontScale());
					}
					return view;
					}
			};
			resolutionTable.setAdapter(resolutionAdapter);
	        View restmp = resolutionTable.getAdapter().getView(0, null, resolutionTable);
	        restmp.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	        LayoutParams resparams = resolutionTable.getLayoutParams();
	        resparams.height = (restmp.getMeasuredHeight() + resolutionTable.getDividerHeight()) * resolutionString.length;
	        resolutionTable.setLayoutParams(resparams);

			resolutionTable.setOnItemClickListener(new ListView.OnItemClickListener() {
		         @Override
		         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			            resolutionView.setText(resolutionString[position]);
			            settingData.setSettingInt(SettingData.KEY_SCAN_RESOLUTION, position);
			            resolutionSelector.removeView(resolutionTable);
			            listDisp  = 0;
		         }
		      });
			
			colordepthSelector = (LinearLayout) settingView.findViewById(R.id.scan_colordepth_layout);
			ArrayAdapter<String> colorAdapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_list_item_1, colorDepthString){
				public View getView(int position, View convertView, ViewGroup parent) { 
					TextView view =(TextView) super.getView(position, convertView, parent);
					if(baseFontSize != 0){
						view.setTextSize(TypedValue.COMPLEX_UNIT_PX, baseFontSize);
					}else{
						view.setTextSize(TypedValue.COMPLEX_UNIT_PX, view.getTextSize() * getFontScale());
					}
					return view;
					}			
			};
			colorDepthTable.setAdapter(colorAdapter);
	        View colortmp = colorDepthTable.getAdapter().getView(0, null, colorDepthTable);
	        colortmp.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	        LayoutParams colorparams = colorDepthTable.getLayoutParams();
	        colorparams.height = (colortmp.getMeasuredHeight() + colorDepthTable.getDividerHeight()) * colorDepthString.length;
	        colorDepthTable.setLayoutParams(colorparams);

			colorDepthTable.setOnItemClickListener(new ListView.OnItemClickListener() {
		         @Override
		         public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			            colordepthView.setText(colorDepthString[position]);
			            settingData.setSettingInt(SettingData.KEY_SCAN_COLORDEPTH, position);
			            colordepthSelector.removeView(colorDepthTable);
			            listDisp  = 0;
		         }
		      });
		}
		
		/**
		 * Both callbacks go through sendMsg so that dialogs are handled in mHandler. onCallback
		 * posts DISMISS_ERROR first, then handles the button: error 1 with button 1 sets the
		 * finish flag and calls callFinish.
		 */
		ErrorFragment.callback errorCallback = new ErrorFragment.callback() {
			@Override
			public void receiveErrorCallback() {
	    		Message msg = Message.obtain();
		    	msg.what = SHOW_ERROR;
		    	sendMsg(msg);
			}
			@Override
			public void onCallback(int btnNum, int errNo) {
				boolean	nextResume = false;
		        Class<? extends BaseFrameActivity> nextFragmentClass = null;
				Message msg = Message.obtain();
		    	msg.what = DISMISS_ERROR;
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

				// Transition to Next 
				if(nextResume == true){
					transitionToNext(nextFragmentClass,null);
				}
			}
		};
		
		
		
		/**
		 * Unboxes each Byte into a new array of the same length; an empty list gives a zero-length
		 * array.
		 */
		public byte[] byteArraytobyte(ArrayList<Byte> data){
			byte[] retData = new byte[data.size()];
			
			for(int i = 0; i < data.size(); i++){
				retData[i] = data.get(i);
			}
			return retData;
		}

	/**
	 * onCallback writes a complete scan to the fixed working file and posts MSG_DISPIMG, or posts
	 * MSG_BUSY if writing fails. onAdfCallback handles scans that arrive page by page.
	 */
	ScanCommand.callback callback = new ScanCommand.callback() {
		@Override
		public void onCallback(ArrayList<Byte> data) {
			if(ScanActivity.this != null){
				LogPrintF.d(TAG, "Scan callback");
				FileOutputStream out = null;
				InputStream  in = null;
				String dirPath = getExternalFilesDir("sprint").toString() + "/.scanImage";
				String path = dirPath + "/scanImage.jpg";
				File dirFile = new File(dirPath);
				if(!dirFile.exists()){
					dirFile.mkdirs();
				}
				
				// Create Image File
				File outFile = new File(path);
				
				try {
					// Rename and Delete Old Image File
					File oldFile = new File(dirPath + "/" + System.currentTimeMillis());
					// Any previous working file is first renamed to a millisecond-timestamp name
					// and then deleted, which frees the fixed path before createNewFile.
					outFile.renameTo(oldFile);
					oldFile.delete();
					// create file
					outFile.createNewFile();
					
					out = new FileOutputStream(outFile);
					in = new ByteArrayInputStream(byteArraytobyte(data));
					byte[] buffer = new byte[1024];
					int offset = 0;
					int readbytes = 0;
					while(true){
						// offset stays 0, so each read refills the buffer from its start.
						// ByteArrayInputStream returns -1 once it is exhausted, which ends the
						// loop.
						readbytes = in.read(buffer, offset, buffer.length);
						if(readbytes <= 0) break;
						out.write(buffer, offset, readbytes);
					}
					LogPrintF.d(TAG, "File Saved");
					// Image Save Complete
					Message msg = Message.obtain();
					// Disp Message
					msg.what = MSG_DISPIMG;
					if(mHandler != null) mHandler.sendMessage(msg);
				} catch (IOException e) {
					Message msg = Message.obtain();
					// Disp Message
					msg.what = MSG_BUSY;
					if(mHandler != null) mHandler.sendMessage(msg);
				}finally{
					 try {
						if (out != null) {
						    out.close();
						}
						if (in != null) {
						    in.close();
						}
				    } catch (IOException e) {
				    }
				}
			}
		}
	    
		@Override
		public void onCancellback() {
			try{
				scanDialog.dismiss();
			}catch(Exception ex){
				Log.e("关闭失败", ex);
			}
			Message msg = Message.obtain();
			// Disp Message
			msg.what = MSG_CANCEL;
			if(mHandler != null) mHandler.sendMessage(msg);
		}
		
		@Override
		public void onBusyback() {
			scanDialog.dismiss();
			Message msg = Message.obtain();
			// Disp Message
			msg.what = MSG_BUSY;
			if(mHandler != null) mHandler.sendMessage(msg);
			
		}

		@Override
		public void onAdfCallback(ArrayList<Byte> data, int page_number, boolean end) {
			if(ScanActivity.this != null){
				LogPrintF.d(TAG, "Scan callback");
				String dirPath = getExternalFilesDir("sprint").toString() + "/.scanImage";
				String savePath = getExternalFilesDir("sprint").toString() + "/scanADFImage";
				
				String page_num = String.format("%1$03d", page_number);
				String path = dirPath + "/scanImage.jpg";
				String save_path = savePath + "/adfscan"+ page_num +".jpg";
				String save_pdf_path = savePath + "/adfscan"+ page_num +".pdf";
				File dirFile = new File(dirPath);
				if(!dirFile.exists()){
					dirFile.mkdirs();
				}
				File saveFile = new File(savePath);
				if(!saveFile.exists()){
					saveFile.mkdirs();
				}
				
				// Create Image File
				File outFile = new File(path);
				File outadfFile = new File(save_path);
				OutputStream out = null;
				InputStream  in = null;
				try {
					out = new FileOutputStream(outFile);
					in = new ByteArrayInputStream(byteArraytobyte(data));
					byte[] buffer = new byte[1024];
					int offset = 0;
					int readbytes = 0;
					while(true){
						readbytes = in.read(buffer, offset, buffer.length);
						if(readbytes <= 0) break;
						out.write(buffer, offset, readbytes);
					}
					LogPrintF.d(TAG, "File Saved");
					// Image Save Complete
					Message msg = Message.obtain();
					// Disp Message
					msg.what = MSG_DISPIMG;
					if(mHandler != null && end){
						mHandler.sendMessage(msg);
					}
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					// If writing the page fails, the method returns before the PDF and JPEG copies
					// are made, so that page number gets neither file.
					return;
				} catch (IOException e) {
					e.printStackTrace();
					return;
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
				FileChannel iChannel = null;
				FileChannel oChannel = null;
				try {
					PdfComponent.ImagetoPDF(save_pdf_path,path);
					iChannel = new FileInputStream(outFile).getChannel();
					oChannel = new FileOutputStream(outadfFile).getChannel();
	
					iChannel.transferTo(0, iChannel.size(), oChannel);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					try {
						if (iChannel != null) {
							iChannel.close();
						}
						if (oChannel != null) {
							oChannel.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};
				
    @Override
    public void onDestroy() {
		// Switches back to the Wi‑Fi network used before this screen, matching the back button's
		// behaviour.
		BaseActivity.getSprintUtil(ScanActivity.this).switchOldWIFISSID();
    	super.onDestroy();

    } 
	
	/**
	 * Posts msg to mHandler when one exists; the error callbacks use it to reach handleMessage.
	 */
	private boolean sendMsg(Message msg){
		boolean ret = false;
		
		if(mHandler != null) mHandler.sendMessage(msg);
		
		return ret;
	}
	
	/**
	 * Requires storage to be mounted and the external storage root to be writable.
	 */
	private boolean isSdCanWrite() {
		boolean retVal = false;
		
		if (Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			if ((sdcardDir != null) && (sdcardDir.canWrite())) {
				retVal = true;
			}
		}
		return retVal;
	}
	
	
	/**
	 * Creates the dialog once and reuses it; calling this while it is already showing does
	 * nothing.
	 */
	public void showLoadingDialog() {
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this, R.style.loadDialog);
		}
		if (!loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}
	public void hideLoadingDialog() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}
	private boolean isSdCanRead() {
		boolean retVal = false;
		
		if (Environment.getExternalStorageState().equals(
		Environment.MEDIA_MOUNTED)) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			if ((sdcardDir != null) && (sdcardDir.canRead())) {
				retVal = true;
			}
		}
		return retVal;
	}
	/**
	 * The files are deleted before the folder because File.delete does not remove a non-empty
	 * directory.
	 */
	private void deleteScanImage(){
		String path = getExternalFilesDir("sprint").toString() + "/.scanImage"; 
		File file   = new File(path);
		if(file.exists()){
			File f[] = file.listFiles();
			for(int i = 0; i < f.length; i++){
			     f[i].delete();
			}
		    file.delete();
		}
	}
	

	/**
	 * Copies the working file to scanImage/yyyyMMdd_kkmmss.jpg, records the path and deletes the
	 * working file. It returns null if there is no working file or the copy fails. With 'kk' the
	 * hour runs 1–24, so 14:03:07 gives the suffix _140307. Two saves in the same second reuse one
	 * name, which overwrites that file and adds the path to the list twice.
	 */
	@SuppressLint("SimpleDateFormat")
	public String saveImage(){
		String filePath = null;
		String basePath = getExternalFilesDir("sprint").toString() + "/.scanImage/scanImage.jpg";
		String dirPath = getExternalFilesDir("sprint").toString() + "/scanImage";
		
		File baseFile = new File(basePath);
		
		if(baseFile.exists()){
			File dir = new File(dirPath);
			
			if(!dir.exists() || !dir.isDirectory()){
				dir.mkdirs();
			}
			
			Date date = new Date();
			
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'kkmmss");
			
			String path = dirPath + "/" + sdf.format(date)+".jpg";
			
			File outFile = new File(path);
			
            FileChannel iChannel = null;
            FileChannel oChannel = null;
			
			try {
				iChannel = new FileInputStream(baseFile).getChannel();
				oChannel = new FileOutputStream(outFile).getChannel();

				iChannel.transferTo(0, iChannel.size(), oChannel);
				// The path is recorded only after transferTo returns, so a failed copy adds
				// nothing to scannImgList.
				scannImgList.add(path);
				filePath = path;
				baseFile.delete();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if(iChannel != null){
						iChannel.close();
					}
					if(oChannel != null){
						oChannel.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return filePath;
	}
	
	/**
	 * Resizes the crop frame by dragging its corners. ACTION_DOWN records the frame's screen
	 * rectangle and margins and picks a corner. ACTION_MOVE sets new margins relative to that
	 * starting state, and ACTION_UP clears the mode.
	 */
	class ScaleTouchListener implements OnTouchListener{
		static final int SCALE_MODE_NONE = 0;
		static final int SCALE_MODE_LEFT_TOP = 1;
		static final int SCALE_MODE_RIGHT_TOP = 2;
		static final int SCALE_MODE_LEFT_BOTTOM = 3;
		static final int SCALE_MODE_RIGHT_BOTTOM = 4;
		
		Rect layoutRect = null;
		int  scaleMode  = SCALE_MODE_NONE;
		PointF touchPoint = null;
		Rect margin = null;
		int touchIconSize;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean eventOk = false;
			
			switch (event.getPointerCount())
            {
                case 1:
                {
                	// v is the frame itself, and View.findViewById returns the view when its own
                	// id matches, so scanLayout is v.
                	RelativeLayout scanLayout = (RelativeLayout) v.findViewById(R.id.rl_scan_scale_layout);
        			final float posX = event.getRawX();                           // 获取当前触摸点X座標
        			final float posY = event.getRawY();
        			ImageView icon = (ImageView) v.findViewById(R.id.scan_scale_topleft);
        			// The top-left icon's width is the hit tolerance; a touch counts as on a
        			// corner when it is within this distance of that corner on both axes.
        			touchIconSize = icon.getWidth();
                	// Before any scan has been displayed, touches on the frame are ignored and not
                	// consumed.
                	if(scanedFlag){
                		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scanLayout.getLayoutParams();
            			switch (event.getAction())
                        {
                            case MotionEvent.ACTION_DOWN:
                            {
                            	eventOk = true;
                    			int left=0,right=0;
                    			int[] location = {left,right};

                    			// The location array is overwritten with screen coordinates,
                    			// matching getRawX/getRawY, so the corner test compares positions
                    			// in the same coordinate space.
                    			scanLayout.getLocationOnScreen(location);
                    			layoutRect = new Rect(location[0] ,location[1],
										location[0] + scanLayout.getWidth(),
										location[1] + scanLayout.getHeight());
                                // 保持触点初始位置
                    			margin = new Rect(params.leftMargin,
                    					params.topMargin,
                    					params.rightMargin,
                    					params.bottomMargin);
                                // Grabbing a corner hides rescan, save and mail and shows the trim
                                // and cancel buttons, so the only ways out of the drag are to
                                // apply it or undo it.
                                if (posX >= layoutRect.left - touchIconSize && posX <= layoutRect.left + touchIconSize){
                                	// left layout
                                	if(posY >= layoutRect.top - touchIconSize && posY <= layoutRect.top + touchIconSize){
	        							LogPrintF.d("TouchEvent", "Left Top Icon");
	        							scaleMode = SCALE_MODE_LEFT_TOP;
	                                    touchPoint = new PointF(posX, posY);
	                                    touchPoint = new PointF(posX, posY);
	                        			scanBtn.setVisibility(View.INVISIBLE);
	                        			saveBtn.setVisibility(View.INVISIBLE);
	                        			mailBtn.setVisibility(View.INVISIBLE);
                            			trimingBtn.setVisibility(View.VISIBLE);
                                		trimingCancelBtn.setVisibility(View.VISIBLE);
                                	}else if(posY >= layoutRect.bottom - touchIconSize && posY <= layoutRect.bottom + touchIconSize){
	        							LogPrintF.d("TouchEvent", "Left Bottom Icon");
	                                	scaleMode = SCALE_MODE_LEFT_BOTTOM;
	                                	touchPoint = new PointF(posX, posY);
	                                    touchPoint = new PointF(posX, posY);
	                        			scanBtn.setVisibility(View.INVISIBLE);
	                        			saveBtn.setVisibility(View.INVISIBLE);
	                        			mailBtn.setVisibility(View.INVISIBLE);
                            			trimingBtn.setVisibility(View.VISIBLE);
                                		trimingCancelBtn.setVisibility(View.VISIBLE);
                                	}
                                }else if (posX >= layoutRect.right - touchIconSize && posX <= layoutRect.right + touchIconSize){
                                	// rightlayout
                                	if(posY >= layoutRect.top - touchIconSize && posY <= layoutRect.top + touchIconSize){
	        							LogPrintF.d("TouchEvent", "Right Top Icon");
	                                	scaleMode = SCALE_MODE_RIGHT_TOP;
	                                    touchPoint = new PointF(posX, posY);
	                                    touchPoint = new PointF(posX, posY);
	                        			scanBtn.setVisibility(View.INVISIBLE);
	                        			saveBtn.setVisibility(View.INVISIBLE);
	                        			mailBtn.setVisibility(View.INVISIBLE);
                            			trimingBtn.setVisibility(View.VISIBLE);
                                		trimingCancelBtn.setVisibility(View.VISIBLE);
                                	}else if(posY >= layoutRect.bottom - touchIconSize && posY <= layoutRect.bottom + touchIconSize){
	        							LogPrintF.d("TouchEvent", "Right Bottom Icon");
	                                	scaleMode = SCALE_MODE_RIGHT_BOTTOM;
	                                	touchPoint = new PointF(posX, posY);
	                        			scanBtn.setVisibility(View.INVISIBLE);
	                        			saveBtn.setVisibility(View.INVISIBLE);
	                        			mailBtn.setVisibility(View.INVISIBLE);
                            			trimingBtn.setVisibility(View.VISIBLE);
                                		trimingCancelBtn.setVisibility(View.VISIBLE);
                                	}
                                }
                                break;
                            }
                            case MotionEvent.ACTION_UP:
                                // 触点在释放屏幕
	                        	{
	        						eventOk = true;
	        						LogPrintF.d("TouchEvent", "Action Up");
	        						scaleMode = SCALE_MODE_NONE;
                                    break;
                                }
                            case MotionEvent.ACTION_MOVE:
                            {
                            	eventOk = true;
                            	// The frame size at touch-down is the reference for the clamp
                            	// below.
                            	int layoutWidth  = layoutRect.right  - layoutRect.left;
                            	int layoutHeight = layoutRect.bottom - layoutRect.top;
                            	
                                float movX = 0, movY = 0;
                                switch(scaleMode){
                                case SCALE_MODE_LEFT_TOP:
                                	movX = posX-layoutRect.left;
                                	movY = posY-layoutRect.top;
	                                	// hor
	                                	if(layoutWidth-100 < movX){
	                                		movX = layoutWidth-100;
	                                	}
	                                	// ver
	                                	if(layoutHeight-100 < movY){
	                                		movY = layoutHeight-100;
	                                	}
	                                	params.setMargins((int)(margin.left + movX), (int)(margin.top + movY),
	                                			margin.right, margin.bottom);
	                                	scanLayout.setLayoutParams(params);
                                	break;
                                case SCALE_MODE_RIGHT_TOP:
                                	movX = layoutRect.right-posX;
                                	movY = posY-layoutRect.top;
	                                	// hor
	                                	if(layoutWidth-100 < movX){
	                                		movX = layoutWidth-100;
	                                	}
	                                	// ver
	                                	if(layoutHeight-100 < movY){
	                                		movY = layoutHeight-100;
	                                	}
	                                	params.setMargins(margin.left, (int)(margin.top + movY),
	                                			(int)(margin.right + movX), margin.bottom);
	                                	scanLayout.setLayoutParams(params);
                                	break;
                                case SCALE_MODE_LEFT_BOTTOM:
                                	movX = posX-layoutRect.left;
                                	movY = layoutRect.bottom-posY;
	                                	// hor
	                                	if(layoutWidth-100 < movX){
	                                		movX = layoutWidth-100;
	                                	}
	                                	// ver
	                                	if(layoutHeight-100 < movY){
	                                		movY = layoutHeight-100;
	                                	}
	                                	params.setMargins((int)(margin.left + movX), margin.top,
	                                			margin.right, (int)(margin.bottom + movY));
	                                	scanLayout.setLayoutParams(params);
                                	break;
                                case SCALE_MODE_RIGHT_BOTTOM:
                                	movX = layoutRect.right-posX;
                                	movY = layoutRect.bottom-posY;
	                                	// hor
	                                	if(layoutWidth-100 < movX){
	                                		movX = layoutWidth-100;
	                                	}
	                                	// ver
	                                	if(layoutHeight-100 < movY){
	                                		movY = layoutHeight-100;
	                                	}
	                                	params.setMargins(margin.left, margin.top,
	                                			(int)(margin.right + movX), (int)(margin.bottom + movY));
	                                	scanLayout.setLayoutParams(params);
                                	break;
                                }
	        							break;
                            	}
                            default:
                            	LogPrintF.d("TouchEvent", "Action :" + event.getAction());
                            	break;
                        	}
                		}
	                    break;
                }
                // With two or more pointers, only ACTION_UP is handled, which resets the mode;
                // moves are ignored.
                default:
                	switch (event.getAction())
                	{
                	case MotionEvent.ACTION_UP:
                        // 触点在释放屏幕
                    	{
    						eventOk = true;
    						LogPrintF.d("TouchEvent", "Action Up");
    						scaleMode = SCALE_MODE_NONE;
                        break;
                    }	
                }
				break;
            }
			return eventOk;
		}
	}
}
