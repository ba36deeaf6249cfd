/*
 * Keeps a process-wide list of network printers, unique by IP address, and probes each printer's
 * HTTP status, while also trying to move the device onto the Wi-Fi network named by
 * CommonMeta.SSID_A_NAME. Printers reach the shared static printerNames list from three paths:
 * NSD/mDNS callbacks, NPA command callbacks, and a remote nearby-printer query that starts one
 * MyRunnable probe thread per result. Each probe calls checkStatus and adds the printer only when
 * its status is "idle". Results and Wi-Fi outcomes are reported as Message.what codes to Handlers;
 * the Wi-Fi codes become toasts. A constructor must run first, because it sets the static wifiNet
 * and settingData that the static add methods use.
 */
package com.obletix.eprint.sprint.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.obletix.eprint.BaseActivity;
import com.obletix.eprint.entity.PrinterListOld;
import com.obletix.eprint.entity.QuerynearprinterRes;
import com.obletix.eprint.entity.QueryprintpointRes;
import com.obletix.eprint.other.Other;
import com.obletix.eprint.sprint.common.CommonMeta;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.SettingData;
import com.obletix.eprint.sprint.network.NpaCommand;
import com.obletix.eprint.sprint.network.NsdJmdns;
import com.obletix.eprint.sprint.network.WifiNetwork;
import com.obletix.eprint.sprint.ui.PrinterNames;
import com.welvotec.util.http.AsyncHttpClient;
import com.welvotec.util.http.AsyncHttpResponseHandler;
import com.welvotec.util.http.RequestParams;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("NewApi") 
public class SprintUtil {
	/**
	 * Used for toasts, Wi-Fi search and connect, and reading the terminal code; both constructors
	 * assign it.
	 */
	private Context context;
	public static String TAG = "BootRunnable";
	
	/**
	 * Static and shared by every instance; each construction overwrites it, and the static
	 * addPrinterName(name, ip) throws NullPointerException until one constructor has run.
	 */
	public static WifiNetwork wifiNet;
	private NsdJmdns jmdns;
	NpaCommand npaCommand;
	
	/**
	 * Codes sent as Message.what to the handler given to queryPrinter: FAIL on network failure or
	 * a non-"1" result, SUC once after the probes are launched, and CHECKED once for each finished
	 * probe.
	 */
	public static final int QUERY_PRINTER_FAIL=0;
	public static final int QUERY_PRINTER_SUC=1;
	public static final int QUERY_PRINTER_ING=2;
	public static final int QUERY_PRINTER_CHECKED=3;
	
	public static int Q_FACTOR = 95;
	
	/**
	 * Written by every addPrinterName path, so it must be set by a constructor before any printer
	 * is added.
	 */
	private static SettingData settingData;
	
	public static int apPort = 9100;
	/**
	 * Shared list kept unique by ipAddress through addPrinterName; created lazily, and set back to
	 * null by a successful remote query so the probes rebuild it.
	 */
	public static ArrayList<PrinterNames> printerNames;
	private Handler mMainActivityHandler;
	
	/**
	 * Read only by getSelectPrinter here.
	 */
	public static PrinterListOld selectPrinter;
	
	private Handler mHandler;
    boolean updata_flag = false;
	ArrayList<String> ssidList = null;
    boolean mloop = true;
    
    private long mtime = 1000; 
    
    /**
     * Every discovery path in this class passes this value, so stored models stay unknown unless a
     * caller supplies one.
     */
    public static final int PRINTER_MODEL_UNKNOWN 				= -1;
    
    public static final int NETWORK_AUTHENTICATION_FREE = 0;
    public static final int NETWORK_AUTHENTICATION_WEP = 1;
    public static final int NETWORK_AUTHENTICATION_WPA = 2;
    

    public static boolean[] ink_type={true,true};
    public static int [] ink_level ={100,100};

    
    /**
     * Builds the Wi-Fi toast handler, immediately starts a background call to switchWIFISSID(),
     * and registers printer callbacks on the NsdJmdns and NpaCommand singletons.
     */
    public SprintUtil(final Context context, Handler mMainActivityHandler)
    {
    	this.mMainActivityHandler = mMainActivityHandler;
    	
		// A Handler built with no Looper argument binds to the calling thread's Looper, so this
		// constructor must run on a thread that has one, such as the main thread, for the toasts
		// to show.
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				super.handleMessage(msg);
				switch (msg.what) {
				case 41:
					Toast.makeText(context, "已切换["+CommonMeta.SSID_A_NAME+"]", Toast.LENGTH_LONG).show();
					break;
				case 42:
					Toast.makeText(context, "切换wifi异常", Toast.LENGTH_LONG).show();
					break;
				case 43:
					Toast.makeText(context, "未找到指定wifi["+CommonMeta.SSID_A_NAME+"]", Toast.LENGTH_LONG).show();
					break;
				case 44:
					Toast.makeText(context, "已选择指定["+CommonMeta.SSID_A_NAME+"]", Toast.LENGTH_LONG).show();
					break;
				case 45:
					Toast.makeText(context, "搜索并切换wifi异常" , Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				// Codes 42, 43 and 45 each start a new thread calling switchWIFISSID(); code 41,
				// code 44 and unknown codes such as 200 stop after the switch.
				if (msg.what == 42 || msg.what == 43 || msg.what == 45) {
					new Thread() {
						public void run() {
							switchWIFISSID();
						}
					}.start();
				}
			}
    	};

    	
    	new Thread() {
			public void run() {
				switchWIFISSID();
			}
		}.start();
    	
    	this.context = context;
    	
		// These singletons are static fields, so every SprintUtil instance shares whatever the
		// most recent construction stored.
		settingData = SettingData.getInstance(context);
    	wifiNet = WifiNetwork.getInstance(context);
    	jmdns = NsdJmdns.getinstance(context);

    	// Both branches make the same addPrinterName call with the model left unknown;
    	// searchPrinter changes only which log line is written.
    	jmdns.setCallback(new NsdJmdns.callback() {
			
			@Override
			public void onCallback(String ipAddress, String printerName, String modelStr) {
				LogPrintF.d(TAG, "NSD Callback");
				boolean ck = searchPrinter(ipAddress);
				int model = PRINTER_MODEL_UNKNOWN;
				if(ck == true)
				{
					LogPrintF.d(TAG, "IP Search find - Name added : " + printerName);
					addPrinterName(printerName, ipAddress, model);
				}
				else
				{
					LogPrintF.d(TAG, "IP Search not find - new Printer Added :" + printerName);
					addPrinterName(printerName, ipAddress, model);
				}
			}
		});
    	
    	npaCommand = NpaCommand.getInstance();
    	npaCommand.setCallback(new NpaCommand.callback() {
			
			@Override
			public void onCallback(int CMDType, String[] resultData, int[] resultDataInt,boolean[] resultDataBool) {
				switch( CMDType)
				{
				// Whether or not the IP is already listed, the same call runs, and addPrinterName
				// then either updates the entry or appends one; other callback types are ignored.
				case NpaCommand.CALLBACKTYPE_PRINTERNAME:
					// resultData[0] is the printer name, resultData[1] its IP address
					if(searchPrinter(resultData[1]))
					{
						addPrinterName(resultData[0], resultData[1], PRINTER_MODEL_UNKNOWN);
						break;
					}
					addPrinterName(resultData[0], resultData[1], PRINTER_MODEL_UNKNOWN);
					break;
				default:
					break;				
				}
			}
		});
  }
    
    /**
     * Returns false and leaves the list untouched when the IP does not answer sendPing within the
     * 4000 timeout; otherwise adds the printer with an unknown model and returns true.
     */
    public static boolean addPrinterName(String printerName, String printerIp)
    {
    	boolean result = false;
    	
    	if(wifiNet.sendPing(printerIp, 4000) == false)
            return result;
        
        addPrinterName(printerName, printerIp, PRINTER_MODEL_UNKNOWN);
        
        result = true;
        
    	return result;
    }
    
    
    /**
     * readTime is not read; the probe always uses a 10000 timeout. The printer is added only when
     * printerStatus equals "idle", but the status map is returned in every case; for example, a
     * "busy" printer is not added, and its map still reaches the caller.
     */
    public static Map<String, Object> addPrinterName(int readTime, String printerName, String printerIp)
    {
    	Map<String,Object> statuss = SprintUtil.checkStatus(10000,printerIp);
		if("idle".equals(statuss.get("printerStatus"))){
	    	addPrinterName(printerName, printerIp, PRINTER_MODEL_UNKNOWN);
		}
    	
        return statuss;
    }
    
    /**
     * Synchronized on the class, so concurrent probe threads and discovery callbacks cannot
     * interleave list changes inside this method; printerName must be non-null because isEmpty is
     * called on it.
     */
    public static synchronized void addPrinterName(String printerName, String printerIp, int printerModel)
    {
    	LogPrintF.d("MainActivity", "addPrinterName");
    	LogPrintF.d("MainActivity", "Name : " + printerName);
    	LogPrintF.d("MainActivity", "ip : " + printerIp);
    	LogPrintF.d("MainActivity", "model : " + printerModel);
        
    	int i;
    	if(printerNames == null)
    	{
    		printerNames = new ArrayList<PrinterNames>();
    	}
    	
    	// Linear search by exact IP; only the first match is updated, and the method returns right
    	// after it.
    	for(i = 0; i < printerNames.size(); i++)
    	{
    		if(printerNames.get(i).ipAddress.equals(printerIp) == false)
    			continue;
    		
        	LogPrintF.d(TAG, "Printer Name alrady added");
            PrinterNames newPrinter = printerNames.get(i);
            // Known values are never overwritten: the model is filled only while it is unknown,
            // and the name only when the stored one is empty and the new one is not; for example,
            // a stored ("", ip) entry reported again as ("P1", ip) becomes "P1".
            if(newPrinter.model == PRINTER_MODEL_UNKNOWN)
            {
            	newPrinter.model = printerModel;
            }
            if(newPrinter.name.isEmpty() && !printerName.isEmpty())
            {
            	newPrinter.name = printerName;
            }
            
            printerNames.set(i, newPrinter);
            LogPrintF.d(TAG, "Change Printer(" + i + ") : " + newPrinter.name + ", Model : " + newPrinter.model);
            // The incoming name is saved even when the stored name was kept, so the setting always
            // holds the most recently reported name, which may be empty.
            settingData.setSettingString(SettingData.KEY_NETWORK_PRINTERNAME, printerName);
            return;
    	}
    	
    	// No entry has this IP, so a new one is appended.
    	PrinterNames newPrinter = new PrinterNames(printerName, printerIp, printerModel);
        
        printerNames.add(newPrinter);
        LogPrintF.d(TAG, "Add New Printer : " + newPrinter.name + ", Model : " + newPrinter.model);
        LogPrintF.d(TAG, "setupdate addPrinterName");
        settingData.setSettingString(SettingData.KEY_NETWORK_PRINTERNAME, printerName);
    }
    
    /**
     * True when any entry's IP equals the argument exactly; a null or empty list gives false.
     */
    public boolean searchPrinter(String printserIP)
    {
    	boolean result = false;
    	
    	if(printerNames == null)
    		return result;
    	if(printerNames.isEmpty())
    		return result;
    	
    	for(int i = 0; i < printerNames.size(); i++)
    	{
    		if(printerNames.get(i).ipAddress.equals(printserIP))
    		{
    			result = true;
    			break;
    		}
    	}
    	
    	return result;
    }
    
    
    public String getmssid()
    {
		// The SSID often comes back wrapped in quotes, so a containment test maps any SSID that
		// contains the target name to the bare name; for example, a target "AP" and a reported
		// "\"AP-5G\"" both yield "AP". Other values, null included, are returned as they are.
		String mssid =wifiNet.wifiManager.getConnectionInfo().getSSID();
		if(mssid!=null && mssid.indexOf(CommonMeta.SSID_A_NAME)!=-1){
			mssid =CommonMeta.SSID_A_NAME;
		}
		return mssid;
    }
    public void switchWIFISSID()
    {
    	
    }
	/**
	 * A null argument falls back to this instance's toast handler, so outcomes then show as
	 * toasts.
	 */
	public void switchWIFISSID(Handler mHandler)
	{
		if(mHandler==null){
			mHandler = SprintUtil.this.mHandler;
		}
		
		try {
			String mssid=getmssid();
			// Already on the target network gives 200. Otherwise the method searches for the
			// target, connects with WPA and CommonMeta.WIFIDIRECT_PASS, and checks the SSID again:
			// still wrong gives 42, matched gives 200, and a connect result of -1 or no network
			// found gives 43.
			if(!mssid.equals(CommonMeta.SSID_A_NAME)){
				String cSSID = wifiNet.searchWifiAP(context,CommonMeta.SSID_A_NAME);
				if(cSSID!=null){
					int result = wifiNet.connectWifi(context,cSSID,CommonMeta.WIFIDIRECT_PASS,NETWORK_AUTHENTICATION_WPA, true);
					if(result != -1){
						mssid=getmssid();
						if(!mssid.equals(CommonMeta.SSID_A_NAME)){
							mHandler.sendEmptyMessage(42);
						}else{
							mHandler.sendEmptyMessage(200);
						}
					}else{
						mHandler.sendEmptyMessage(43);
							}
				}else{
					mHandler.sendEmptyMessage(43);
				}
			
			}else{
				mHandler.sendEmptyMessage(200);
			}
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.sendEmptyMessage(45);
		}
		
	}
	public void switchOldWIFISSID()
	{

	
	}
	

    /**
     * Returns the selected printer's IP, or null when none is selected.
     */
    public static String getSelectPrinter()
    {
    	String ipStr = null;
    	
    	if(selectPrinter != null)
    		ipStr = selectPrinter.getPrinterIp();

    	return ipStr;
    }
    
    public static PrinterNames getPrinterData(int index)
    {
    	PrinterNames printerData = null;
    	// A negative index, an index past the end, or a missing or empty list gives null instead
    	// of an exception.
    	if(index < 0 || printerNames == null || printerNames.isEmpty() || printerNames.size() <= index)
    		return printerData;
    		
    	printerData = printerNames.get(index);

    	return printerData;
    	
    }
    
    
    /**
     * Same setup as the first constructor, except that the initial Wi-Fi switch thread starts only
     * when updata_flag is true.
     */
    public SprintUtil(final Context context, Handler mMainActivityHandler,boolean updata_flag)
    {
    	this.mMainActivityHandler = mMainActivityHandler;
    	
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {				
				super.handleMessage(msg);
				switch (msg.what) {
				case 41:
					Toast.makeText(context, "已切换["+CommonMeta.SSID_A_NAME+"]", Toast.LENGTH_LONG).show();
					break;
				case 42:
					Toast.makeText(context, "切换wifi异常", Toast.LENGTH_LONG).show();
					break;
				case 43:
					Toast.makeText(context, "未找到指定wifi["+CommonMeta.SSID_A_NAME+"]", Toast.LENGTH_LONG).show();
					break;
				case 44:
					Toast.makeText(context, "已选择指定["+CommonMeta.SSID_A_NAME+"]", Toast.LENGTH_LONG).show();
					break;
				case 45:
					Toast.makeText(context, "搜索并切换wifi异常" , Toast.LENGTH_LONG).show();
					break;
				default:
					break;
				}
				if (msg.what == 42 || msg.what == 43 || msg.what == 45) {
					new Thread() {
						public void run() {
							switchWIFISSID();
						}
					}.start();
				}
			}
    	};

    	
    	if(updata_flag){
    		new Thread() {
    			public void run() {
    				switchWIFISSID();
    			}
    		}.start();
    	}
    	
    	this.context = context;
    	
		settingData = SettingData.getInstance(context);
    	wifiNet = WifiNetwork.getInstance(context);
    	jmdns = NsdJmdns.getinstance(context);

    	jmdns.setCallback(new NsdJmdns.callback() {
			
			@Override
			public void onCallback(String ipAddress, String printerName, String modelStr) {
				LogPrintF.d(TAG, "NSD Callback");
				boolean ck = searchPrinter(ipAddress);
				int model = PRINTER_MODEL_UNKNOWN;
				if(ck == true)
				{
					LogPrintF.d(TAG, "IP Search find - Name added : " + printerName);
					addPrinterName(printerName, ipAddress, model);
				}
				else
				{
					LogPrintF.d(TAG, "IP Search not find - new Printer Added :" + printerName);
					addPrinterName(printerName, ipAddress, model);
				}
			}
		});
    	
    	npaCommand = NpaCommand.getInstance();
    	npaCommand.setCallback(new NpaCommand.callback() {
			
			@Override
			public void onCallback(int CMDType, String[] resultData, int[] resultDataInt,boolean[] resultDataBool) {
				switch( CMDType)
				{
				case NpaCommand.CALLBACKTYPE_PRINTERNAME:
					// resultData[0] is the printer name, resultData[1] its IP address
					if(searchPrinter(resultData[1]))
					{
						addPrinterName(resultData[0], resultData[1], PRINTER_MODEL_UNKNOWN);
						break;
					}
					addPrinterName(resultData[0], resultData[1], PRINTER_MODEL_UNKNOWN);
					break;
				default:
					break;				
				}
			}
		});
  }

    
    
    
    /**
     * Requires BaseActivity.bdLocation; when it is null, a toast is shown and no request is sent.
     */
    public   void queryPrintPoint()
    {
    	/**
    	 * 判断是否可以获取经纬度
    	 * */
    	if(BaseActivity.bdLocation==null){
    		Toast.makeText(context, "无法获取经纬度！", Toast.LENGTH_LONG).show();
    		return;
    	}
    	
    	/**
    	 * 参数处理
    	 * */
    	    RequestParams params = new RequestParams();
    		// Mode 2 of Other.Get_the_system supplies the terminal code; the request asks for page
    		// 1 with page size 1, so at most one point comes back.
    		String terminalCode = Other.Get_the_system(context.getApplicationContext(), 2);
    		// The location is sent longitude first, as "lon,lat".
    		String lonlat = BaseActivity.bdLocation.getLongitude()+","+BaseActivity.bdLocation.getLatitude();
    		params.put("terminalCode",terminalCode);
    		params.put("pageNo", "1");
    		params.put("pageSize", "1");
    		params.put("lonlat", lonlat);
       	    Log.i("查找打印点", "https://api.service-host.example/api/queryPrintPoint.htm?terminalCode="+terminalCode+"&lonlat="+lonlat);
    
    		/**
    		 * 网络请求
    		 * */
    		AsyncHttpClient asyncHttpClient =new AsyncHttpClient();
    		asyncHttpClient.post("https://api.service-host.example/api/queryPrintPoint.htm", params,new AsyncHttpResponseHandler(){
    			@Override
    			public void onFailure(Throwable error, String content) {
    				super.onFailure(error, content);
    			}
    			
    			@Override
    			public void onSuccess(String content) {
    				super.onSuccess(content);
    				Map<String, Object> statuss = new HashMap<String, Object>();
    				String statusJson = "";
    				QueryprintpointRes res = JSONObject.parseObject(content, QueryprintpointRes.class);
    				try {
    					statuss = JSONObject.parseObject(statusJson);
    					if(statuss==null){
    						statuss = new HashMap<String, Object>();
    					}
    				} catch (Exception e) {
    					statuss.put("printerStatus", "queryError");
    					statuss.put("errorMessage", "状态异常："+statusJson);
    				}
    				// Only result "1" has an effect: the printer list is cleared and the first
    				// returned point, if any, is stored in BaseActivity.mPointList. A failed
    				// request is only passed to the superclass.
    				if(res.getResult().equals("1")){
    					printerNames = null;
    					if(res.getPointList()!=null && res.getPointList().size()>0){
    						BaseActivity.mPointList= res.getPointList().get(0);
    					}
    				}
    			}
    		});
    
       }
    
    /**
     * The handler is stored before the location check, so when no location is available the method
     * returns without sending any code to printerHandler.
     */
    public void queryPrinter(final Handler printerHandler)
    {
    	/**
    	 * 赋值
    	 * */
        mHandler1 = printerHandler;
    	/**
    	 * 参数处理
    	 * */
    	    RequestParams params = new RequestParams();
    		String terminalCode = Other.Get_the_system(context.getApplicationContext(), 2);
    		params.put("terminalCode",terminalCode);
    		
    		/**
    		 * 判断是否可以获取经纬度
    		 * */
    		if(BaseActivity.bdLocation==null){
    			Toast.makeText(context, "无法获取经纬度！", Toast.LENGTH_LONG).show();
    			return ;
    		}
    		
    		String lonlat = BaseActivity.bdLocation.getLongitude()+","+BaseActivity.bdLocation.getLatitude();
    		params.put("lonlat", lonlat);
    		// The search radius is sent as the string "2500", together with the terminal code and
    		// the "lon,lat" location.
    		params.put("radius", "2500");
       	    Log.i("查找打印机", "https://api.service-host.example/api/queryNearPrinter.htm?terminalCode="+terminalCode+"&lonlat="+lonlat);
    
    		/**
    		 * 网络请求
    		 * */
    		AsyncHttpClient asyncHttpClient =new AsyncHttpClient();
    		asyncHttpClient.post("https://api.service-host.example/api/queryNearPrinter.htm", params,new AsyncHttpResponseHandler(){
    			@Override
    			public void onFailure(Throwable error, String content) {
    				super.onFailure(error, content);
    				printerHandler.sendEmptyMessage(QUERY_PRINTER_FAIL);
    			}
    			
    			@Override
    			public void onSuccess(String content) {
    				super.onSuccess(content);
    				Log.i("查找打印点结果", content);
    				QuerynearprinterRes res = JSONObject.parseObject(content, QuerynearprinterRes.class);
    				// On result "1" the shared list is cleared so only printers that probe as idle
    				// reappear. The response list is then indexed by printer code in
    				// BaseActivity.mPrinterMap, where a duplicate code keeps its last entry.
    				if(res.getResult().equals("1")){
    					SprintUtil.printerNames = null;
    					BaseActivity.mPrinterList = res.getPrinterList();
    					if(res.getPrinterList()!=null && res.getPrinterList().size()>0){
    						BaseActivity.mPrinterMap = new HashMap<String,PrinterListOld>();
    						for(PrinterListOld printerListR:BaseActivity.mPrinterList){
    							BaseActivity.mPrinterMap.put(printerListR.getPrinterCode(), printerListR);
    						}
    					// A launcher thread starts one probe thread per map entry, and SUC is sent
    					// right away without waiting; for example, three distinct codes give one
    					// SUC followed by three CHECKED messages, in whatever order the probes
    					// finish. A "1" result with an empty list sends no message.
    					Thread thread = new Thread(new Runnable() {
							
							@Override
							public void run() {
								for(Map.Entry<String, PrinterListOld> entry : BaseActivity.mPrinterMap.entrySet()){
		    						Thread thread = new Thread(new MyRunnable(entry.getValue()));  
		    						thread.start();  
		    					}
								
							}
						});
    					thread.start();
    						printerHandler.sendEmptyMessage(SprintUtil.QUERY_PRINTER_SUC);
    					}
    				}else{
    					printerHandler.sendEmptyMessage(QUERY_PRINTER_FAIL);
    				}
    			}
    		});
       }
    
    /**
     * Probes one printer on its own thread and writes the result into the shared PrinterListOld
     * object, so readers of BaseActivity.mPrinterList see each status as it arrives.
     */
    public class MyRunnable implements Runnable  
    {  
    	private PrinterListOld printerList;
    	public MyRunnable(PrinterListOld printerListOld){
    		printerList = printerListOld;
    	}
        public void run()  
        {  
        	// Adds the printer to printerNames only when it reports "idle"; the status string, or
        	// "queryError" when there is none, is stored on the entry either way.
        	Map<String,Object> statuss = SprintUtil.addPrinterName(10000,printerList.getPrinterName(),printerList.getPrinterIp());
        	if(statuss!=null && statuss.get("printerStatus")!=null){
        		String status = statuss.get("printerStatus").toString();
                    printerList.setRealStatus(status);
            }else{
                    printerList.setRealStatus("queryError");
            }
            // The handler read here is the one from the most recent queryPrinter call on this
            // instance, not necessarily the call that started this probe.
            if(mHandler1!=null){
                mHandler1.sendEmptyMessage(QUERY_PRINTER_CHECKED);
            }
        }
        
    }  
        /**
         * Shared by all probes of this instance; each queryPrinter call replaces it.
         */
        private Handler mHandler1;

        /**
         * Queries the printer's /device/status endpoint and returns the parsed status map.
         */
        public static Map<String,Object> checkStatus(int timeOut,String ip)
        {
        	// Never returns null: every failure path leaves printerStatus set to "queryError"
        	// along with an errorMessage.
        	Map<String,Object> statuss = new HashMap<String, Object>();
            HttpURLConnection urlConnection = null;
            try {  
                // Plain HTTP on the default port of the given IP; the timeout applies to both the
                // connect and each read.
                URL url = new URL("http://"+ip+"/device/status");  
                urlConnection = (HttpURLConnection) url.openConnection();  
                urlConnection.setDoInput(true);  
                urlConnection.setDoOutput(true);  
                urlConnection.setConnectTimeout(timeOut);
                urlConnection.setReadTimeout(timeOut);
                urlConnection.setRequestMethod("POST");
                urlConnection.setRequestProperty("Connection", "Keep-Alive");
                urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                urlConnection.setRequestProperty("Accept", "text/html, image/gif, image/jpeg");
                // Opening the output stream and writing nothing sends a POST with an empty body.
                OutputStream outStream = urlConnection.getOutputStream();  
                InputStream is = urlConnection.getInputStream();
                	StringBuffer b = new StringBuffer();
                	// Reads one byte at a time until end of stream (-1), and each byte becomes one
                	// char, so the body is decoded as single-byte text.
                	while(true) {                		
                		int ch = is.read();
                		if(ch == -1){
                			break;
                		}
                		b.append((char)ch);
                	} 
                	String statusJson = b.toString();
                	outStream.flush();
                	outStream.close();  
                	is.close();                		

                	try {
	    				// A body that parses but has no printerStatus, such as "{}", is replaced
	    				// with a new map holding "queryError" and the raw body in errorMessage.
	    				statuss = JSONObject.parseObject(statusJson);
	    				if(statuss==null || statuss.get("printerStatus")==null){
	    					statuss = new HashMap<String, Object>();
	    					statuss.put("printerStatus", "queryError");
	    					statuss.put("errorMessage", "打印机状态查询返回结果解析异常："+statusJson);
	    				}
	    			} catch (Exception e) {
	    				// If parsing throws, statuss still holds the empty map created at the
	    				// start, so the error keys go into that map.
	    				if(statuss==null){
	        				statuss = new HashMap<String, Object>();
	        			}
	    				statuss.put("printerStatus", "queryError");
	    				statuss.put("errorMessage", "打印机状态查询返回结果解析异常："+statusJson);
	    			}
                  
			} catch (Exception e) {
				// Connect and read timeouts, refused connections and HTTP error statuses
				// (getInputStream throws for those) all end here with the exception text recorded.
				e.printStackTrace();
				statuss.put("printerStatus", "queryError");
				statuss.put("errorMessage", "打印机状态查询异常："+e.toString());
			}finally{
				// Disconnects in every case, including after an exception.
				if(urlConnection!=null)
				urlConnection.disconnect();
			}
            return statuss;
        }
}
