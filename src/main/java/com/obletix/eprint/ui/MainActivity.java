/*
 * Hosts the app's main screen: four bottom tabs, where tabs 1 and 4 swap fragments in one
 * container, tab 2 opens a map screen and tab 3 opens a call popup. onCreate registers a receiver
 * that finishes the activity on the MAIN broadcast, picks the start tab from the "cd" extra,
 * starts location and, once per process, a BootRunnable thread. It also sends a version query. A
 * qualifying reply shows an update dialog that either opens a web page or starts UpdateService,
 * while an in-activity download thread reports to mHandler, which refreshes progress and then
 * calls installApk. onResume uploads a saved crash log, and onActivityResult turns a scanned code
 * into a printer serial for PrinterInfoActivity.
 */
package com.obletix.eprint.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.PaintDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.LocationClient;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.EprintAppliction;
import com.obletix.eprint.Inataface.EprintInataface;
import com.obletix.eprint.R;
import com.obletix.eprint.entity.QueryversionRes;
import com.obletix.eprint.entity.enums.VersionStatusEnum;
import com.obletix.eprint.fragment.CustomerFragment;
import com.obletix.eprint.fragment.MainFragment;
import com.obletix.eprint.fragment.SetUpFragment;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.service.UpdateService;
import com.obletix.eprint.sprint.runable.BootRunnable;
import com.obletix.eprint.sprint.ui.ScanAndCopyActivity;
import com.obletix.eprint.util.BugHttpUtil;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.StringUtils;

public class MainActivity extends BaseActivity implements EprintInataface.onLoginClick{
	   /**
	    * Message codes that mHandler switches on: DOWNLOAD refreshes the progress bar and
	    * DOWNLOAD_FINISH launches installApk.
	    */
	   private static final int DOWNLOAD = 1; 

		private static final int DOWNLOAD_FINISH = 2; 
		
		/**
		 * Static, so it outlives this activity; onCreate starts a thread only while it is still
		 * null, so a recreated activity does not start a second one.
		 */
		public static BootRunnable mBootRunnable ;
		
		public static boolean isSend = false;
        
	    /**
	     * Set by the download thread before it sends DOWNLOAD_FINISH, so installApk looks in the
	     * same folder the file was written to.
	     */
	    private String mSavePath; 
	    /**
	     * Percentage written by the download thread and read on the main thread when a DOWNLOAD
	     * message arrives.
	     */
	    private int progress; 
	
	    private Dialog mDownloadDialog; 
	    
	    /**
	     * Set by the download dialog's cancel button; the download loop checks it after every
	     * chunk, and nothing resets it to false.
	     */
	    private boolean cancelUpdate = false; 
	    /**
	     * Built during field initialisation, so it is bound to the thread creating the activity,
	     * which lets the download thread hand UI updates back to it.
	     */
	    private Handler mHandler = new Handler() 
        {
            @Override 
            public void handleMessage(Message msg) 
            {
                switch (msg.what) 
                {
                case DOWNLOAD:
                    // mProgress is assigned only in showDownloadDialog, which shows the dialog
                    // before the download thread starts.
                    mProgress.setProgress(progress); 
                    break; 
                case DOWNLOAD_FINISH:
                	installApk(); 
                    break; 
                default: 
                    break; 
                } 
            }; 
        }; 
	
	/**
	 * Filled by id through kjframe's BindView; the lin views are the tab click areas and the t
	 * views are the indicator strips that select recolours.
	 */
	@BindView(id = R.id.btn_1)ImageView btn_1;
	@BindView(id = R.id.btn_2)ImageView btn_2;
	@BindView(id = R.id.btn_3)ImageView btn_3;
	@BindView(id = R.id.btn_4)ImageView btn_4;
	@BindView(id = R.id.lin_1)RelativeLayout lin_1;
	@BindView(id = R.id.lin_2)RelativeLayout lin_2;
	@BindView(id = R.id.lin_3)RelativeLayout lin_3;
	@BindView(id = R.id.lin_4)RelativeLayout lin_4;
	@BindView(id = R.id.t1)TextView t1;
	@BindView(id = R.id.t2)TextView t2;
	@BindView(id = R.id.t3)TextView t3;
	@BindView(id = R.id.t4)TextView t4;
	/**
	 * Last version reply; the notice dialog, the download thread and installApk all read it, so
	 * they depend on checkVersion having succeeded first.
	 */
	public QueryversionRes queryversionRes;
	FragmentManager manager;
	CustomerFragment customerfra=null;
	/**
	 * Created lazily by select on first use and afterwards only hidden or shown, so each fragment
	 * keeps its state across tab switches.
	 */
	MainFragment mainfra=null;
	SetUpFragment setupfra=null;
	/**
	 * Any broadcast carrying this action finishes this activity through mBroadcastReceiver.
	 */
	public  static String MAIN ="MAIN";
	PopupWindow popucall;
	View view;
	private ProgressBar mProgress ;

	@Override
	public int getLayoutResId() {

		return R.layout.activity_main;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		manager = getSupportFragmentManager();
		EprintInataface.setmLoginClick(this);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(MAIN);
		registerReceiver(mBroadcastReceiver, filter);
		
		// An extra of 4 opens tab 4; any other value, including the default -1 when the extra is
		// missing, opens tab 1.
		int l=getIntent().getIntExtra("cd", -1);
		if(l==4){
			select(4);
		}else{
			select(1);
		}
		// Wires the tab clicks and also starts the version check.
		maininitview();
		initGPS();
		if(mBootRunnable==null){
			mBootRunnable = new BootRunnable(new Handler(), getApplicationContext());
			new Thread(mBootRunnable).start();
		}
	}
	
	private void maininitview(){
		lin_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				select(1);
			}
		});
		lin_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(MainActivity.this,PointListMapActivity.class));
			}
		});
		lin_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popu();
			}
		});
		lin_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				System.out.println("state"+Other.STATE);
				// Switches to tab 4, then broadcasts Other.VIPSTATE so its receivers can refresh.
				select(4);
				sendBroadcast(new Intent(Other.VIPSTATE));
			}
		});
		checkVersion();
	}
	
	public void initGPS(){
		LocationClient mLocationClient=((EprintAppliction) getApplication()).mLocationClient;
			// Starts the application's shared client only when it is not already running, so
			// repeated onCreate calls do not restart it.
			if (!mLocationClient.isStarted()) {
			((EprintAppliction) getApplication()).startLocation();
		}
		
	}
	
	/**
	 * Asks the server whether a newer version exists and offers the update.
	 * */
	public void checkVersion() {
		// Sends the installed version code and the value of Other.Get_the_system for selector 2 as
		// form parameters.
		RequestParams params = new RequestParams();
		String version = String.valueOf(((EprintAppliction) getApplicationContext()).VERSION_CODE);
		String terminalCode = Other.Get_the_system(getApplicationContext(), 2);
		params.put("versionCode", version);
		params.put("terminalCode", terminalCode);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.post("https://api.update-server.example/api/queryVersion.htm", params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
			};
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
			}
			
			@Override
			public void onSuccess(String content) {
				super.onSuccess(content);
				// An empty body is ignored; otherwise the dialog appears only when result is "1"
				// and the status is not VersionStatusEnum.NO.
				if (!StringUtils.isEmpty(content)) {
				   queryversionRes = JSONObject.parseObject(content, QueryversionRes.class);
				if(queryversionRes.getResult().equals("1")&&!VersionStatusEnum.NO.getNo().equals(queryversionRes.getVersionStatus())){
					   showNoticeDialog(queryversionRes.isForceUpdate(),queryversionRes.getNewVersion());
				   }
				}
			}
		});
	}

	/**
	 * For a forced update the dialog cannot be cancelled and has no negative button, so the only
	 * way out is the update action.
	 */
	private void showNoticeDialog(final boolean isForceUpdate,String newVersion) 
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this); 
        builder.setTitle("\u8f6f\u4ef6\u66f4\u65b0"); 
        builder.setMessage("\u53d1\u73b0\u65b0\u7248\u672cv"+newVersion+",\u7acb\u5373\u66f4\u65b0\uff1f"); 
        builder.setPositiveButton("\u66f4\u65b0", new DialogInterface.OnClickListener() 
        { 
            @Override 
            public void onClick(DialogInterface dialog, int which) 
            {
                dialog.dismiss(); 
                // old versions are sent to the download page instead of the update service
            	if(((EprintAppliction)getApplicationContext()).VERSION_CODE<3){			
			        	   Uri uri = Uri.parse("http://www.pgyer.com/YOUR_APP_ID");
				   	         Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				   	         startActivity(intent);
				   	         EprintAppliction.getApp().exitApp();
			           }else{
			        // Hands the whole version reply to UpdateService as an extra; for a forced
			        // update the app exits right after the service starts.
			        Intent checkUpdate=new Intent(MainActivity.this,UpdateService.class);
			        checkUpdate.putExtra("queryversionRes", (Serializable)queryversionRes);
			        startService(checkUpdate);
			        if(isForceUpdate){
			        	EprintAppliction.getApp().exitApp();
			        }
			           }
            } 
        }); 
        // An optional update adds a dismissing negative button and allows back-key cancellation.
        if(!isForceUpdate){
	        builder.setCancelable(true); 
	        builder.setNegativeButton("\u7a0d\u540e\u66f4\u65b0",  new DialogInterface.OnClickListener() 
	        { 
	            @Override 
	            public void onClick(DialogInterface dialog, int which) 
	            { 
	                dialog.dismiss(); 
	            } 
	        }); 
        }else{
	       builder.setCancelable(false);
        }
        Dialog noticeDialog = builder.create(); 
        noticeDialog.show(); 
    } 

		/**
		 * Below version code 3 it takes the same web-page path as the notice dialog; otherwise it
		 * builds the progress dialog and only then starts the download, so mProgress exists before
		 * the first DOWNLOAD message.
		 */
		private void showDownloadDialog() 
	    {
		   if(((EprintAppliction)getApplicationContext()).VERSION_CODE<3){
			   Uri uri = Uri.parse("http://www.pgyer.com/YOUR_APP_ID");
			   Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			   startActivity(intent);
			   EprintAppliction.getApp().exitApp();
		   }else{
	        AlertDialog.Builder builder = new AlertDialog.Builder(this); 
	        builder.setTitle("\u6b63\u5728\u4e0b\u8f7d"); 
	        final LayoutInflater inflater = LayoutInflater.from(this); 
	        View v = inflater.inflate(R.layout.softupdate_progress, null); 
	        mProgress = (ProgressBar) v.findViewById(R.id.update_progress); 
	        builder.setView(v); 
	        builder.setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() 
	        { 
	            @Override 
	            public void onClick(DialogInterface dialog, int which) 
	            { 
	                dialog.dismiss(); 
	                cancelUpdate = true; 
	                // Cancelling a forced update exits the app, because continuing on the old
	                // version is not offered.
	                if(queryversionRes.isForceUpdate()){
	                	EprintAppliction.getApp().exitApp();
	                }
	            } 
	        }); 
	        mDownloadDialog = builder.create(); 
	        mDownloadDialog.show(); 
	        downloadApk(); 
		   }
	    } 
		
		 private void installApk() 
		   { 
			 // Builds the same name as the download thread, so it finds exactly the file that
			 // thread wrote; it returns silently if that file is absent.
			 File apkfile = new File(mSavePath, "eprint_" + queryversionRes.getNewVersion() + ".apk");
		       if (!apkfile.exists()) 
		       { 
		           return; 
		       } 
		       Intent i = new Intent(Intent.ACTION_VIEW); 
		       // Passes the file URI with the package-archive type to the installer, then exits
		       // the app.
		       i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive"); 
		       startActivity(i); 
		       EprintAppliction.getApp().exitApp();
		   } 

		    private void downloadApk() 
		    { 
		        new downloadApkThread().start(); 
		    } 

		    /** 
		     * Downloads the new apk to the SD card, reporting progress to mHandler.
		     */ 
		    private class downloadApkThread extends Thread 
		    { 
		        @Override 
		        public void run() 
		        { 
		            try 
		            { 
		                // Nothing is downloaded when external storage is not mounted; the dialog
		                // is still dismissed at the end.
		                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		                { 
		                    String sdpath = Environment.getExternalStorageDirectory() + "/"; 
		                    mSavePath = sdpath + "download"; 
		                    URL url = new URL(queryversionRes.getUpgradeUrl()); 
		                    HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
		                    conn.connect(); 
		                    int length = conn.getContentLength(); 
		                    InputStream is = conn.getInputStream(); 
		                    File file = new File(mSavePath); 
		                    if (!file.exists()) 
		                    { 
		                        file.mkdir(); 
		                    } 
		                    // The name carries the new version, e.g. version "2.1" gives
		                    // "eprint_2.1.apk" in the download folder.
		                    File apkFile = new File(mSavePath, "eprint_" + queryversionRes.getNewVersion() + ".apk");
		                    // already downloaded: install directly
		                    if(apkFile.exists()){
		                    	 mHandler.sendEmptyMessage(DOWNLOAD_FINISH); 
		                    	return; 
		                    }
		                    FileOutputStream fos = new FileOutputStream(apkFile); 
		                    int count = 0; 
		                    byte buf[] = new byte[1024]; 
		                    // Reads 1024-byte chunks; progress is count over content length times
		                    // 100, so 512000 of 1024000 bytes gives 50. A read of zero or less
		                    // means end of stream and sends DOWNLOAD_FINISH.
		                    do{ 
		                        int numread = is.read(buf); 
		                        count += numread; 
		                        progress =(int) (((float) count / length) * 100); 
		                        mHandler.sendEmptyMessage(DOWNLOAD); 
		                        if (numread <= 0) 
		                        {              
		                            mHandler.sendEmptyMessage(DOWNLOAD_FINISH); 
		                            break; 
		                        } 
		                        fos.write(buf, 0, numread); 
		                    }while (!cancelUpdate);
		                    fos.close(); 
		                    is.close(); 
		                    // A cancelled download leaves a partial file, and it is deleted
		                    // because the existence check above would otherwise treat it as
		                    // complete and install it.
		                    if(cancelUpdate){
		                    	if(apkFile!=null&&apkFile.exists()){
		                    		apkFile.delete();
		                    	}
		                    }
		                } 
		            } 
		            catch (MalformedURLException e) 
		            { 
		                e.printStackTrace(); 
		            } 
		            catch (IOException e) 
		            { 
		                e.printStackTrace(); 
		            } 
		            // Reached after a normal finish, a cancel, missing storage or a caught
		            // exception, so the dialog is dismissed on every one of these paths.
		            mDownloadDialog.dismiss();
		        } 
		    } 
	
		/**
		 * Shows a full-screen popup over lin_3; the back key or a tap on its root dismisses it,
		 * and the call row shows a toast with the phonecode text before dialling a fixed tel:
		 * number.
		 */
		public void popu(){
			view = LayoutInflater.from(this).inflate(R.layout.call_popu, null);
			popucall=new PopupWindow(view, LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
			popucall.setFocusable(true);
			// A background drawable lets the popup respond to outside touches; this one is fully
			// transparent, so nothing behind the popup is tinted.
			popucall.setBackgroundDrawable(new PaintDrawable(Color.parseColor("#00000000")));	
			popucall.showAtLocation(lin_3, Gravity.CENTER, 0, 0);
			popucall.setFocusable(true);
			popucall.setOutsideTouchable(true);
			view.setFocusable(true);
			view.setFocusableInTouchMode(true);
			view.setOnKeyListener(new View.OnKeyListener() {
				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK){ 
						popucall.dismiss();
					}
					// Returning false lets the key event continue to other handlers after
					// dismissing.
					return false;
				}
			});
			LinearLayout ca1=(LinearLayout) view.findViewById(R.id.call_one);
			final TextView phonecode=(TextView) view.findViewById(R.id.phonecode);
			TextView titled=(TextView) view.findViewById(R.id.titled);
			// The empty listener makes the title clickable, so taps on it are consumed and do not
			// reach the root's dismissing listener.
			titled.setOnClickListener(new View.OnClickListener() {	
				@Override
				public void onClick(View v) {
				}
			});
			// This local shadows the field, so this.view below means the inflated popup root.
			TextView view=(TextView) this.view.findViewById(R.id.call_two);
			ca1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					makeToast("\u62e8\u6253\u7535\u8bdd:"+phonecode.getText().toString());
					Intent intent=new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+"4000000000"));
					startActivity(intent);
					popucall.dismiss();
				}
			});
			this.view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popucall.dismiss();
				}
			});
		}
		
		/**
		 * Every call hides both fragments first, then shows or creates the requested one in the
		 * same transaction; case 2 only recolours indicators, and case 3 opens another activity.
		 */
		public void select(int num) {
			FragmentTransaction transaction = manager.beginTransaction();
			if (mainfra != null)
				transaction.hide(mainfra);
			if (setupfra != null)
				transaction.hide(setupfra);
			
	
			switch (num) {
			case 1:
				if (mainfra == null) {
					mainfra = new MainFragment(this);
					transaction.add(R.id.mainactivity_fragmrnt, mainfra);
				} else {
					transaction.show(mainfra);
				}
				t1.setBackgroundResource(R.drawable.select);
				t2.setBackgroundResource(R.drawable.no_select);
				t3.setBackgroundResource(R.drawable.no_select);
				t4.setBackgroundResource(R.drawable.no_select);
				break;
			case 2:
				t1.setBackgroundResource(R.drawable.no_select);
				t2.setBackgroundResource(R.drawable.select);
				t3.setBackgroundResource(R.drawable.no_select);
				t4.setBackgroundResource(R.drawable.no_select);
				break;
			case 3:
				showLoadingDialog();
				// scanning and copying need external storage
				if(!Environment.getExternalStorageState ().equals(Environment.MEDIA_MOUNTED)){
					Toast.makeText(context, "\u5f53\u524d\u624b\u673a\u672a\u88c5\u8f7dSD\u5b58\u50a8\u5361", Toast.LENGTH_LONG).show();
					hideLoadingDialog();
					return;
				}
				hideLoadingDialog();
				startActivity(new Intent(context, ScanAndCopyActivity.class));

				break;
			case 4:
				if (setupfra == null) {
					setupfra = new SetUpFragment(context);
					transaction.add(R.id.mainactivity_fragmrnt, setupfra);
				} else {
					transaction.show(setupfra);
				}
				t1.setBackgroundResource(R.drawable.no_select);
				t2.setBackgroundResource(R.drawable.no_select);
				t3.setBackgroundResource(R.drawable.no_select);
				t4.setBackgroundResource(R.drawable.select);
				break;

			default:
				break;
			}
			transaction.commit();
		}

	@Override
	public void onLogin(int num) {
		select(num);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press arms isExit and a timer clears it after 2000 ms; a second press
		// inside that window exits the app.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			if(!isExit){
				isExit=true;
				Toast.makeText(MainActivity.this, "\u518d\u6b21\u70b9\u51fb\u9000\u51fa", Toast.LENGTH_SHORT).show();		
				tExit.schedule(new TimerTask() {
					@Override
					public void run() {
						isExit=false;
					}
				}, 2000);
			}else{
				EprintAppliction.getApp().exitApp();
			}
		}
		
	   return false;
	}
	boolean isExit;
	/**
	 * One Timer per activity; its background thread serves every reset task that back presses
	 * schedule.
	 */
	Timer tExit=new Timer();
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
	         // Only the MAIN action is filtered for, so this branch handles every broadcast the
	         // receiver gets.
	         if (action.equals(MAIN)) {
	        	 finish();
	         }
		}
	};
	@Override
	protected void onResume() {
		super.onResume();
		
		// upload a pending crash log, if any, shortly after resuming
		new Handler().postDelayed(new Thread() {
			@Override
			public void run() {
				super.run();
					try {
						// Only a non-empty kjframe log named after the package is reported, with
						// the stored token and userCode, or empty strings when they are missing.
						File file = FileUtils.getSaveFile("KJLibrary", context.getPackageName() + ".log");
						if(file!=null&&file.exists()&&file.length()>0){
							Map<String, String> memberInfo=new HashMap<String, String>();
							memberInfo.put("token",preferences.getString("token",""));
							memberInfo.put("memberCode",preferences.getString("userCode",""));
							BugHttpUtil.exceptionReport(file,memberInfo, context,null);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
			}
		}, 1000);
	}

	/**
	 * Builds a new formatter on every call, so the pattern in style is parsed each time.
	 */
	public static String dateToString(Date date, String style) {
		SimpleDateFormat dFmt = new SimpleDateFormat(style);
		return dFmt.format(date);
	}
	
	@Override
	protected void onDestroy() {
		// The popup is dismissed before teardown so its window is not left attached to a destroyed
		// activity.
		if (popucall != null) popucall.dismiss();
		super.onDestroy();
		unregisterReceiver(mBroadcastReceiver); 
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 with RESULT_OK is handled as a scan result read from the "bundle" extra.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			String resultString = data.getBundleExtra("bundle").getString("result");
			// Requires a letter followed by one or more letters or digits: "S12345" passes, while
			// "12345" and "S" fail and only get the error dialog.
			Pattern reg = Pattern.compile("^[a-zA-Z][0-9a-zA-Z]+$");
			if (!reg.matcher(resultString).matches()) {
				new AlertDialog.Builder(context).setTitle("\u65e0\u6cd5\u8bc6\u522b\u7684\u6761\u5f62\u7801\uff01")
            	.setIcon(android.R.drawable.ic_dialog_info)
            	.setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {
			
					@Override
				    	public void onClick(DialogInterface dialog, int which) {}
					        
				}).show();
			} else {
				// a leading "s" prefix is stripped from the device serial
				String fast = resultString.substring(0, 1);	
				// The match above guarantees at least two characters, so stripping a leading "s"
				// or "S" never leaves an empty serial; "S12345" becomes "12345".
				if(fast != null && "s".equals(fast.toLowerCase())){
					resultString = resultString.substring(1);
				}
				Intent intent = new Intent();
	        	intent.putExtra("printerDevSn", resultString);
	        	intent.setClass(context, PrinterInfoActivity.class);
	        	context.startActivity(intent);
				return;
			}
		}
	}
		
}
