/*
 * Runs the start-up connection sequence on a worker thread and keeps a shared list of discovered
 * printers. When the saved start flag is 0, it first checks that Wi-Fi comes on and that the fixed
 * direct-mode network name can be found. It then tries to reconnect to the saved printer, or runs
 * a numbered state machine that joins the printer's own network, or searches the local network by
 * mDNS. Discovery callbacks from NsdJmdns and NpaCommand feed addPrinterName, which merges entries
 * by IP under the BootRunnable.class lock. Progress and results go to the UI as Handler messages
 * whose what codes are bare integers.
 */
package com.obletix.eprint.sprint.runable;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obletix.eprint.sprint.common.CommonMeta;
import com.obletix.eprint.sprint.common.Constants;
import com.obletix.eprint.sprint.common.DirectConnectionTimer;
import com.obletix.eprint.sprint.common.LogPrintF;
import com.obletix.eprint.sprint.common.SettingData;
import com.obletix.eprint.sprint.network.MobileConfigParser;
import com.obletix.eprint.sprint.network.NpaCommand;
import com.obletix.eprint.sprint.network.NpaSendCommand;
import com.obletix.eprint.sprint.network.NsdJmdns;
import com.obletix.eprint.sprint.network.WifiNetwork;
import com.obletix.eprint.sprint.ui.PrinterNames;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class BootRunnable implements Runnable{
	
	/**
	 * Sentinel model value for a printer whose model is not yet known; addPrinterName only
	 * replaces a stored model when it still equals this value.
	 */
	public static final int PRINTER_MODEL_UNKNOWN = -1;

	/**
	 * Static but assigned only in the constructor and in run, so the static setAPIP needs an
	 * instance to have been built first.
	 */
	private static WifiNetwork wifiNet = null;

	private Context context = null;
	public static String TAG = "BootRunnable";
	
	/**
	 * Index into printerNames of the chosen printer; -1 means none has been chosen yet.
	 */
	public static int selectPrinterNo = -1;
	/**
	 * Two entries each, reset together by clearInkLevel: levels to 100 and types to false.
	 */
	public static boolean ink_type[] = {true,true};
	public static int ink_level[] = {100,100};
	
    /**
     * Shared by every instance and created on first add; reads and writes go through the
     * BootRunnable.class monitor.
     */
    static ArrayList<PrinterNames> printerNames;
    private Handler mHandler;
    
    /**
     * Starts from the system property when set, otherwise from the literal default; setAPIP
     * overwrites it once a printer is chosen or an address is obtained.
     */
    private static String apIP = System.getProperty("eprint.printer.ip", "192.168.0.148");
    private static int apPort = 9100;
    
    /**
     * Holds the code of the last failure in the connect helpers; run tests it for 0x10100 to tell
     * that no matching network was found.
     */
    private int errCode = 0;
    boolean updata_flag = false;
    
    /**
     * Loop flag for the direct-connection state machine; each case that finishes or fails sets it
     * false.
     */
    private boolean wifiSeqloop = true;
    
    /**
     * Network name picked from the scan; when it stays null, case 2 of the state machine falls
     * back to CommonMeta.SSID_A_NAME.
     */
    private String ssidSelect = null;
    /**
     * Each wait loop in this class checks this flag and stops early when it is true.
     */
    private boolean forceStop = false;
    
    ArrayList<String> ssidList = null;

	/**
	 * Never set back to true, so a second easySimpleStarted call on the same instance skips its
	 * loop and returns false.
	 */
	boolean mloop = true;

	private DirectConnectionTimer directTimer;
	
	NpaCommand npaCommand;
	
	private NsdJmdns jmdns;

    private SettingData settingData;
    
	/**
	 * Binds the Handler and the singletons, then registers both discovery callbacks so that any
	 * printer they report lands in printerNames.
	 */
	public BootRunnable(Handler handler, Context context){
		mHandler = handler;
		this.context = context;
		settingData = SettingData.getInstance(context);
		directTimer = DirectConnectionTimer.getInstance();
		wifiNet = WifiNetwork.getInstance(context);
		
		jmdns = NsdJmdns.getinstance(context);
		jmdns.setCallback(new NsdJmdns.callback() {
			@Override
			public void onCallback(String ipAddress, String printerName, String model) {
				LogPrintF.d(TAG, "NSD Callback");
				int mMode = PRINTER_MODEL_UNKNOWN;
				// Both branches add the printer; addPrinterName itself merges an entry whose IP is
				// already present, so the lookup result only changes the log text.
				if(searchPrinter(ipAddress)){
					LogPrintF.d(TAG, "IP Search find - Name added : "+printerName);
					addPrinterName(printerName, ipAddress, mMode);
				}else{
					LogPrintF.d(TAG, "IP Search not find - new Printer Added :"+printerName);
					addPrinterName(printerName, ipAddress, mMode);
				}
			}
		});

		npaCommand = NpaCommand.getInstance();
		npaCommand.setCallback(new NpaCommand.callback(){
			@Override
			public void onCallback(int mdCode, String[] msg, int[] cmdNo, boolean[] reqFlag) {
				// msg[0] carries the printer name and msg[1] its IP; any other callback type is
				// ignored.
				switch(mdCode){
				case NpaCommand.CALLBACKTYPE_PRINTERNAME:
					if(searchPrinter(msg[1])){
						addPrinterName(msg[0], msg[1], PRINTER_MODEL_UNKNOWN);
					}else{
						addPrinterName(msg[0], msg[1], PRINTER_MODEL_UNKNOWN);
					}
					break;
				}
			}
		});
	}
	
	/**
	 * Linear scan by exact IP string under the shared lock; a null or empty list gives false.
	 */
	public boolean searchPrinter(String ipAddress){
		synchronized(BootRunnable.class){
		boolean ret = false;

		if(printerNames == null){
			ret = false;
		} else if(! printerNames.isEmpty()){
			for(int i = 0; i < printerNames.size(); i++){
				if(printerNames.get(i).ipAddress.equals(ipAddress)){
					ret = true;
					break;
				}
			}
		}
		return ret;
		}
	}
	
	/**
	 * Merges by IP: an existing entry only gains a model if its model is still unknown, and a name
	 * if its name is empty; otherwise a new entry is appended. Either way the update flag is
	 * raised and Name is saved as the network printer name.
	 */
	public void addPrinterName(String Name, String ip, int model){
		LogPrintF.d("MainActivity", "addPrinterName");
		LogPrintF.d("MainActivity", "Name : "+Name);
		LogPrintF.d("MainActivity", "ip : "+ip);
		LogPrintF.d("MainActivity", "model : "+model);

		synchronized(BootRunnable.class){
		if(printerNames == null){
			printerNames = new ArrayList<PrinterNames>();
		}
		// The early return keeps the list free of duplicate IPs, so getPrinterNum counts distinct
		// addresses.
		for(int i = 0; i < printerNames.size(); i++){
			if(printerNames.get(i).ipAddress.equals(ip)){
				LogPrintF.d(TAG, "Printer Name alrady added");
				PrinterNames newPrinter = printerNames.get(i);
				if(newPrinter.model == PRINTER_MODEL_UNKNOWN){
					newPrinter.model = model;
				}
				if(newPrinter.name.isEmpty() && !Name.isEmpty()){
					newPrinter.name = Name;
				}
				printerNames.set(i, newPrinter);
				LogPrintF.d(TAG, "Change Printer("+i+") : "+newPrinter.name+", Model : "+newPrinter.model);
				ui_setupdate(true);
				// This path saves the passed Name even when the stored entry kept its older
				// non-empty name.
				settingData.setSettingString(SettingData.KEY_NETWORK_PRINTERNAME, Name);
				return;
			}
		}

		PrinterNames newPrinter = new PrinterNames(Name, ip, model);
		printerNames.add(newPrinter);

		LogPrintF.d(TAG, "Add New Printer : "+newPrinter.name+", Model : "+newPrinter.model);
		}

		LogPrintF.d(TAG, "setupdate addPrinterName");
		ui_setupdate(true);
		settingData.setSettingString(SettingData.KEY_NETWORK_PRINTERNAME, Name);
		
	}
	
	/**
	 * Turns Wi-Fi on if it is off, then polls every 100 ms; the check fails once retry passes 100,
	 * so after about 10 seconds. It returns true when Wi-Fi was already on or when forceStop ends
	 * the wait.
	 */
	private boolean easySimple_wifiEnableCheck(){
    	boolean exit = true;
    	boolean loop = false;
    	LogPrintF.d(TAG, "WifiEnable Check");
    	if( !wifiNet.getWifiEnable()){
			LogPrintF.d("TAG", "Wifi disable->Enable");
			wifiNet.setWifiEnable(true);
    		int retry = 0;
    		while(!loop){
    			if(forceStop){
    				break;
    			}
    			if(wifiNet.getWifiEnable() == true){
    				loop = true;
    			}else if(retry > 100){
    				LogPrintF.d(TAG, "WifiEnable Check Timeout");
    				exit = false;
    				break;
    			}else{
    				try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    			retry++;
    		}
    	}
    	LogPrintF.d(TAG, "WifiEnable Check End");
    	return exit;
	}
	
	/**
	 * Polls the connected network name every 50 ms and gives up once Trycount passes 10, so after
	 * 11 sleeps of about 0.55 s. A forceStop counts as success.
	 */
	private boolean checkWifiConnection(String checkID){
		String readSSID;
		boolean ret = false;
		boolean loop = false;
		int Trycount = 0;
		while( !loop ){
			if(forceStop){
				LogPrintF.d(TAG, "forceStop");
				ret = true;
				break;
			}else{
				String nowSSID = wifiNet.getWifiConnectSSID();
				if( nowSSID != null){
					LogPrintF.d(TAG, "readSSID : " + nowSSID + " checkID : " + checkID);
					// The platform reports the name wrapped in double quotes, so they are
					// stripped. A substring match is used, so a checkID of "AB" also matches a
					// name of "XAB1".
					readSSID = nowSSID.replace("\"", "");
					if(readSSID.indexOf(checkID) != -1){
						loop = true; // 接続完了
						ret = true;
						break;
					}
				}else{
					LogPrintF.d(TAG, "nowSSID : null");
				}
				if(Trycount > 10){
					break;
				}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				Trycount++;
			}
		}
		return ret;
	}
	
	/**
	 * Runs three phases in one loop: find the access point, request the connection, then
	 * optionally confirm it. It returns false with errCode 0x10100, 0x10200 or 0x10300 depending
	 * on the phase that timed out, and true on success or forceStop.
	 */
	private boolean wifiConnection(String conName, String conPass, int sec_type, boolean nonBroadCast, boolean checkFlag){
		boolean loop = false;
		boolean ret = true;
		int Trycount = 0;
        LogPrintF.d(TAG, "Connect " + conName );
		String cSSID = null;
        while(!loop ){
        	if(forceStop){
        		break;
        	}else if(cSSID == null){
    			// The search is repeated without sleeping, and the phase fails after 21 attempts
    			// that return null.
    			cSSID = wifiNet.searchWifiAP( context, conName);
    			if(cSSID != null){
    				LogPrintF.d(TAG, "connection SSID : " + cSSID);
    				// The counter restarts only here, so the connect retries and the later confirm
    				// retries share one count.
    				Trycount = 0;
    			}else if(Trycount > 20){
    				LogPrintF.d(TAG, "search " + conName +" Timeout");
    				errCode = 0x10100;
    				ret = false;
    				break;
    			}else{
    				Trycount++;
    			}
    		}else if(wifiNet.connectWifi(context, cSSID ,conPass, sec_type, nonBroadCast) == -1){	
    			if(Trycount > 300){
    				LogPrintF.d(TAG, "Connect " + cSSID + " Timeout");
    				ret = false;
    				errCode = 0x10200;
    				break;
    			}else{
    				try {
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    			Trycount++;
    			LogPrintF.d(TAG, "Connect " + cSSID + " retry " + Trycount );
    		}else{
    			// Each failed confirm adds one to the shared count, on top of
    			// checkWifiConnection's own short wait, until the count passes 100.
    			if(checkFlag){ // 接続完了チェック
    				if(checkWifiConnection(cSSID)){
    					LogPrintF.d(TAG, "Connect check " + cSSID + " OK!" );
    					loop = true; // 接続完了
    				}else if(Trycount > 100){
    					// タイムアウト
    					ret = false;
    					errCode = 0x10300;
    					break;
    				}else{
    					Trycount++;
            			LogPrintF.d(TAG, "Connect check " + cSSID + " retry " + Trycount );
    				}
    			}else{
    				loop = true; // 接続完了
    			}
    		}
        }
    	LogPrintF.d(TAG, "Connect " + cSSID  + " End" );
		return ret;
	}

	private String getConnection_IPAddress(){
		boolean loop = false;
		int Trycount = 0;
		String getIP = null;
		LogPrintF.d(TAG, "Get AP-IPAddress");
		while(!loop){
			if(forceStop){
				break;
			}else{
				int ssidIP = wifiNet.getIPAddress(context);
				// Takes the low three bytes of the int address in low-byte-first order and forces
				// the last part to 1. For example, 0x0A01A8C0 gives 192.168.1.1.
				getIP = Integer.toString(((ssidIP >> 0) & 0xff)) +
						"." + Integer.toString(((ssidIP >> 8) & 0xff)) +
						"." + Integer.toString(((ssidIP >> 16) & 0xff)) +
						".1";
				LogPrintF.d(TAG, "check IPaddress : " + getIP);
				// It waits until the derived address equals CommonMeta.ADDRESS_SERVER, sleeping
				// 200 ms between tries and returning null once Trycount passes 250, which is about
				// 50 s.
				if(getIP.equals(CommonMeta.ADDRESS_SERVER)){ //IPAddRess取得完了
					loop = true;
				}else{
					if(Trycount > 250){
						LogPrintF.d(TAG, "Get AP-IPAddress Timeout" );
						getIP = null;
						break;
					}else{
						try {	
							Thread.sleep(200);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
					Trycount++;
				}
			}
		}
        LogPrintF.d(TAG, "Get AP-IPAddress : " + getIP);
		return getIP;
	}
	
	// SSID-B の設定をプリンタより取得
	private SSID_DataClass getSSIDB_settings(String IPAddress){
		boolean loop = false;
		int retry = 0;
		SSID_DataClass ssid = new SSID_DataClass();
		// The profile is fetched from the fixed direct-mode printer address, with up to 12
		// attempts 50 ms apart; the method returns null when none yields a network name.
		String configURL = "http://" + CommonMeta.WIFIDIRECT_PRINTER_IP + "/profile.mobileconfig";
		LogPrintF.d(TAG, "SSID-B Setting get : URL : "+configURL);
		MobileConfigParser parser = null;

		while(!loop){
			if(forceStop){
				break;
			}else{
				parser = new MobileConfigParser(configURL);
		        if(parser.execute()){
		        	LogPrintF.d(TAG, "Parser getSSID");
		        	ssid.ssid_id = parser.getSsid();
		        	if(ssid.ssid_id != null){
		        		loop = true;
						break;
		        	}
		        }else{
		        	LogPrintF.d(TAG, "MobileConfig Parser False");
		        }
		        if(retry > 10){
    				LogPrintF.d(TAG, "SSID-B Setting get False");
    				return null;
    			}else{
    				try {	
						Thread.sleep(50);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
    			}
    			retry++;
			}
		}
       	ssid.ssid_pass = parser.getPassword();
       	// Encryption types 0 and 3 both map to auth 0, while 1 and 2 keep their value; any other
       	// type leaves ssid_auth at the value SSID_DataClass gives it.
       	switch (parser.getEncryptionType()) {
       	case 0:
       	case 3:
       		ssid.ssid_auth = 0;
       		break;
       	case 1:
       		ssid.ssid_auth = 1;
       		break;
       	case 2:
       		ssid.ssid_auth = 2;
       		break;
       	}
    	LogPrintF.d(TAG, "SSID-B Setting get End : " +ssid.ssid_id);
		return ssid;
	}
	
	/**
	 * Drives the direct connection as a numbered state machine in seq, one case per loop pass, and
	 * returns true only when it reaches case 8. On failure, errCode says which step failed.
	 */
	private boolean funaiDirectSetting(String conName){
		LogPrintF.d(TAG, "funaiDirectSetting called.");
		boolean ret = true;
		int seq = 0;
		SSID_DataClass ssidB_Data = null;
		String ssidA = conName;
		wifiSeqloop = true;

		LogPrintF.d(TAG, "Start Easy Simple");
		ssidSelect = null;
		boolean ssidSelectDisp = false;
		// Cases 3 and 7 jump straight to 8 once they have an address, so a normal run goes 0, 1,
		// 2, 3, 8.
		while(wifiSeqloop){
			if(forceStop){
				break;
			}
			LogPrintF.d(TAG, "Easy simple seq : " + seq);
			switch(seq){
			case 0:
				wifiNet.setEasySimpleMode(true);

				LogPrintF.d(TAG, "Backup WifiNetwork");
				wifiNet.backupWifiConnection(context);
				LogPrintF.d(TAG, "Backup WifiNetwork End");
				// WIFI ON/OFFの切り替え完了待ち
				if(easySimple_wifiEnableCheck() == true){
					seq++;
				}else{
					wifiSeqloop = false;
					ret = false;
					errCode = 0x100;
					break;
				}
				break;
			case 1:
				// The scan runs only once. When it shows a choice, later passes just recheck
				// ssidSelect, so the loop spins in case 1 until ssidSelect becomes non-null.
				if(!ssidSelectDisp){
					ssidList = wifiNet.getSSIDList(context, conName);
					if(ssidList != null){
						// More than one matching network posts message what 4 to the Handler so
						// the user can pick one.
						if(ssidList.size()>1){
							Message msg = Message.obtain();
							msg.what = 4;
							mHandler.sendMessage(msg);
							ssidSelectDisp = true;
						}else if(ssidList.size()==0){
							wifiSeqloop = false;
							ret = false;
							errCode = 0x10100;
						}else{
							ssidSelect = ssidList.get(0);
						}
					}else{
						// A null list skips selection; case 2 then uses the default name because
						// ssidSelect is null.
						seq++;
						ssidSelect = null;
					}
				}
				if(ssidSelect != null){
					seq++;
				}
				break;
			case 2:
				if(ssidSelect == null){
					ssidA = CommonMeta.SSID_A_NAME;
				}else{
					ssidA = ssidSelect;
				}
				// Without a fixed pass phrase the network is joined with security type 0 and no
				// key; with one it uses type 2.
				if(CommonMeta.WIFIDIRECT_PASS == null){
					if(!wifiConnection( ssidA, null, 0, false, true) ){
						wifiSeqloop = false;
						ret = false;
						break;
					}else{
						seq++;
					}
				}else{
					if(!wifiConnection( ssidA, CommonMeta.WIFIDIRECT_PASS, 2, false, true) ){
						wifiSeqloop = false;
						ret = false;
						break;
					}else{
						seq++;
					}
				}
				break;
			case 3: // ipアドレス取得
			case 7: // ipアドレス取得2回目
				String printIP = getConnection_IPAddress();
				if(printIP == null){
					wifiSeqloop = false;
					ret = false;
					// The step number is folded into the code: seq 3 gives 0x30100 and seq 7 gives
					// 0x70100.
					errCode = 0x100 + (seq << 16);
					break;
				}else if(printIP.equals("Reconnect")){ // 再接続
					seq--;
					LogPrintF.d(TAG, "Reconnect");
					break;
				}
				LogPrintF.d("MainActivity", "Bootfragment : setAPIP : "+printIP);
				
				setAPIP(printIP);
				setAPPort(9100);
				// The printer is then reached at the derived address on port 9100.
				seq = 8;
				break;
			case 4:
				ssidB_Data = getSSIDB_settings(getAPIP());
				if(ssidB_Data == null){
					wifiSeqloop = false;
					ret = false;
					errCode = 0x30100;
					break;
				}else{
					seq++;
				}
				break;
			case 5:
				// A SSIDに対しSSID-Bへの切り替えをする為のコマンド送信
				LogPrintF.d(TAG, "Send SSID-A -> SSID-B Change command");
				LogPrintF.d("IPCHK", "direct - 4 : IP :"+getAPIP());
				NpaCommand npacmd = NpaCommand.getInstance();
				npacmd.sendNpaCommand(NpaSendCommand.SENDTYPE_SSIDCHANGE, getAPIP());
				seq++;
				LogPrintF.d(TAG, "Send SSID-A -> SSID-B Change command End");
				break;
			case 6:
				// SSID-A接続削除 SSID-B接続
				wifiNet.removeAP(context, ssidA);
				if(ssidB_Data == null){
					wifiSeqloop = false;
					ret = false;
					errCode = 0x50100;
					break;
				}
				if(!wifiConnection(ssidB_Data.ssid_id, ssidB_Data.ssid_pass, ssidB_Data.ssid_auth, false, true)){
					wifiSeqloop = false;
					ret = false;
					errCode = 0x50200;
					break;
				}
				seq++;
				break;
			case 8: // Easy Simple Connect Finish
				LogPrintF.d(TAG, "Send Connection Finish Command");
				LogPrintF.d("IPCHK", "direct - 7 : IP :"+getAPIP());
				wifiSeqloop = false;
				ret = true;
				seq++;

				wifiNet.setEasySimpleMode(true);
				LogPrintF.d(TAG, "Send Connection Finish Command End");
				break;
			default:
				ret = true;
				wifiSeqloop = false;
				break;
			}
		}
		LogPrintF.d(TAG, "Easy Simple End" );
		return ret;
	}

    /**
     * The static address and port are shared by every instance and read by the NPA command senders
     * through getAPIP.
     */
    public static int getAPPort(){
        return apPort;
    }
    public static void setAPPort(int PORT){
        apPort = PORT;
    }
    public static String getAPIP(){
    	LogPrintF.d(TAG, "Get PrinterIP : "+apIP);
        return apIP;
    }
    public static void setAPIP(String ip){
    	LogPrintF.d(TAG, "Set PrinterIP : "+ip);
        apIP = ip;

        // Also pushes the address into the WifiNetwork singleton, so the two stay in step.
        wifiNet.setPrinterIP(apIP);
    }
    
    public void ui_setupdate(boolean updateFlag){
    	updata_flag = updateFlag;
    }
    public void setStartedFlag(){
    	Constants.startNFC = 2;
    }
    public void clearStartedFlag(){
    	Constants.startNFC = 0;
    }
    /**
     * Counts under the shared lock; gives 0 when the list was never created.
     */
    public int getPrinterNum(){
    	int result = 0;
        synchronized(BootRunnable.class){
        if(printerNames != null && ! printerNames.isEmpty()){
        	result = printerNames.size();
        }
        }
    	return result;
    }
    /**
     * Static synchronized locks the same BootRunnable.class monitor as the blocks above. A
     * negative or out-of-range index gives null.
     */
    public static synchronized PrinterNames getPrinterData(int num){
        PrinterNames printername = null;
        if(num<0){
        }else if(printerNames != null && ! printerNames.isEmpty() && (printerNames.size()>num) ){
        	printername = printerNames.get(num);
        }
        return printername;
    }
    public static void setWifiConnectionMode(int setnum){
    	Constants.wifiConnectionMode = setnum;
    }
	public void clearInkLevel(){
		ink_level[0] = 100;
		ink_level[1] = 100;
		ink_type[0] = false;
		ink_type[1] = false;
	}

	/**
	 * Does nothing when No is not below the current printer count.
	 */
	public void setSelectPrinter(int No){
        if(getPrinterNum()>No){
        	selectPrinterNo = No;
        	clearInkLevel();
        	String ipStr = printerNames.get(No).getIpAddress();
        	LogPrintF.d(TAG, "SetPrinter IPAddress(" + No +") : "+ ipStr);
        	NpaCommand npaCmd = NpaCommand.getInstance();

    		// 先にデバイスリストを空にしたNPACommandを送る
        	npaCmd.removeCommandAll();
        	// The clear command goes to the old address, because getAPIP is read before setAPIP
        	// switches it. Then the same commands are sent to the new IP and the choice is saved.
        	npaCmd.sendNpaCommand(NpaSendCommand.SENDTYPE_EXTENDED_ALERT_BYTE_CLEAR, getAPIP());      

        	// IPAddressの設定
            setAPIP(ipStr);
            SettingData setting = SettingData.getInstance();
            setting.setSettingString(SettingData.KEY_CONNECTIP, ipStr);	

            // デバイスリストにIPAddressを登録
        	LogPrintF.d("IPCHK", "SelectPrinter : IP :"+getAPIP());
       		npaCmd.sendNpaCommand(NpaSendCommand.SENDTYPE_EXTENDED_ALERT_BYTE_SET, ipStr);

        	LogPrintF.d("BootFragment", "get NPA device Char");
     		npaCmd.sendNpaCommand(NpaSendCommand.SENDTYPE_REQUEST_DEVCHAR, ipStr);
     		
            LogPrintF.d(TAG, "selectPrinter");
            LogPrintF.d("NpaCommand", "SelectPrinter(ipStr) : "+ipStr);
            npaCmd.sendNpaCommand(NpaSendCommand.SENDTYPE_RDC_SUMMARY, ipStr);

            setting.setSettingString(SettingData.KEY_PRINTER_NAME, printerNames.get(No).getName());
            setting.setSettingString(SettingData.KEY_PRINTER_IP, printerNames.get(No).getIpAddress());
            setting.setSettingInt(SettingData.KEY_PRINTER_MODEL, printerNames.get(No).getModel());

    		Message msg = Message.obtain();
        	// Every branch sends the model number as the message what, so the Handler receives 0
        	// to 4, or -1 for an unknown model.
        	switch (printerNames.get(No).getModel()){
        	case 0:
        	case 1:
        	case 4:
        		msg.what = printerNames.get(No).getModel();
        		mHandler.sendMessage(msg);
        		break;
        	case 2:
           		msg.what = printerNames.get(No).getModel();
        		mHandler.sendMessage(msg);
        		break;
        	case 3:
            	msg.what = printerNames.get(No).getModel();
        		mHandler.sendMessage(msg);
        		break;
        	default:
               	msg.what = printerNames.get(No).getModel();
            	mHandler.sendMessage(msg);
        		break;
        	}
        }
	}

	/**
	 * Waits 5 s, makes sure Wi-Fi is on, then looks for the fixed direct-mode network for about 2
	 * s; true means it was seen.
	 */
	private boolean easySimpleStarted(){
		int seq = 0;
		boolean ret = false;
		boolean loop = false;
		int loopCount = 0;

		try {
			Thread.sleep(5000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		while(mloop){
			switch(seq){
			case 0:
				LogPrintF.d(TAG, "Backup WifiNetwork-");
				wifiNet.setEasySimpleMode(true);
				wifiNet.backupWifiConnection(context);
				// The enable request is reissued when loopCount reaches 0 after 20 polls of 100
				// ms. Because loopNum counts single polls, it is already 20 by then, so the check
				// fails on that first 2 s window.
				if( !wifiNet.getWifiEnable()){
					loopCount = 20; //2秒待ち
					wifiNet.setWifiEnable(true);
					int loopNum = 0;
					while(!loop){
						if(wifiNet.getWifiEnable() == true){
							loop = true;
							break;
						}
						loopCount--;
						loopNum++;
						if(loopCount == 0){
							wifiNet.setWifiEnable(true);
							loopCount = 20; //2秒待ち
							if(loopNum >= 5){
								// 失敗時
								mloop = false;
								ret = false;
								break;
							}
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}
				}
				seq++;
				loopCount = 20; //許可遅延2秒
				break;
			case 1:
				// loopCount starts at 20, so there are 21 searches 100 ms apart; the first hit
				// ends the loop with true.
				String cSSID = wifiNet.searchWifiAP( context, CommonMeta.SSID_A_NAME);
				if(cSSID != null){
					mloop = false;
					ret = true;
				}
				if(cSSID == null && loopCount == 0){
					mloop = false;
					ret = false;
					break;
				}
				loopCount--;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				break;
			}
		}
		return ret;
	}
	/**
	 * Posts an empty message with only what set; run uses codes 10 to 15 to report its progress.
	 */
	public void sendMsg(int mwhat){
		Message msg = Message.obtain();
		msg.what = mwhat;
		mHandler.sendMessage(msg);
	}
	@Override
	public void run() {
		// After a 2 s delay, a start flag of 0 means the method first probes for the direct-mode
		// network. Failure posts 12 and ends the run, while success sets the flag to 1 and posts
		// 11.
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		//*****************************************************************
		// 起動時にNFCからの起動かどうかを判断
		if(Constants.startNFC == 0){
			// まずSSID-Aへの接続が出来るか確認
			sendMsg(10);
			if(easySimpleStarted() == false){
				Constants.startNFC = 0;
				sendMsg(12);
				return;
			}else{
				Constants.startNFC = 1;
				sendMsg(11);
			}
			
		}

        boolean finish = false;
        boolean netConnect = true;
		// 表示更新
		sendMsg(13);
		Constants.wifiCheckEnable = false;
		
        wifiNet = WifiNetwork.getInstance(context);
       	wifiNet.setCheckConnectionFlag(false);
		// 10秒後から10秒ごとにIndicatorTimerを実行
        Timer timer = new Timer();
		TimerTask indicatorTask = new IndicatorTimer( mHandler );
		// Starts IndicatorTimer after 10 s and repeats it every 10 s; it is cancelled before the
		// final result is posted.
		timer.scheduleAtFixedRate(indicatorTask, 10000, 10000);

        boolean chkStartuped = false;
        
		// The saved printer is tried only on a first start that is not in direct mode; otherwise
		// the saved printer is cleared.
		if(!Constants.startuped && (Constants.startNFC != 1)){
			LogPrintF.d(TAG, "Reconnect Check" + Constants.startNFC);
			
			String prnName = settingData.getSettingString(SettingData.KEY_PRINTER_NAME);
			String prnIp = settingData.getSettingString(SettingData.KEY_PRINTER_IP);
			int prnModel = settingData.getSettingInt(SettingData.KEY_PRINTER_MODEL);
			
			// A partial record, with either string null or the model unknown, is wiped as a whole.
			if((prnName == null) || (prnIp == null) || (prnModel == PRINTER_MODEL_UNKNOWN)){
				settingData.setSettingString(SettingData.KEY_PRINTER_NAME, null);
				settingData.setSettingString(SettingData.KEY_PRINTER_IP, null);
				settingData.setSettingInt(SettingData.KEY_PRINTER_MODEL, PRINTER_MODEL_UNKNOWN);
			}else{
				LogPrintF.d(TAG, "Reconnect : " + prnName+","+prnIp);
				/*
				 * 以前の接続先に到達できれば、IPアドレスなどを書き換え、再接続とする
				 */
				if(context == null){
					return;
				}else{
					// If a ping reaches the saved IP, the printer is re-added and selected at
					// index 0, which skips both the direct sequence and discovery.
					if(wifiNet.sendPing(prnIp)){
						addPrinterName(prnName, prnIp, prnModel);
						if(prnIp.equals("10.192.168.1")){
							wifiNet.setEasySimpleMode(true);
						}
						settingData.setSettingString(SettingData.KEY_NETWORK_SSID, wifiNet.getWifiConnectSSID());
						setSelectPrinter(0);
						chkStartuped = true;
						try {
							Thread.sleep(2000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					}else{
						LogPrintF.d(TAG, "Reconnect False : " + prnIp);
						settingData.setSettingString(SettingData.KEY_PRINTER_NAME, null);
						settingData.setSettingString(SettingData.KEY_PRINTER_IP, null);
						settingData.setSettingInt(SettingData.KEY_PRINTER_MODEL, PRINTER_MODEL_UNKNOWN);
						chkStartuped = false;
					}
				}
			}
		}else{
			settingData.setSettingString(SettingData.KEY_PRINTER_NAME, null);
			settingData.setSettingString(SettingData.KEY_PRINTER_IP, null);
			settingData.setSettingInt(SettingData.KEY_PRINTER_MODEL, PRINTER_MODEL_UNKNOWN);
		}
		
		boolean infra = false;
		if(!chkStartuped){
			if(Constants.startNFC  == 1){
				// NFCタッチ時のWi-Fi Direct接続
				LogPrintF.d(TAG, "Start Wifi-Direct");
				String ssidA = CommonMeta.SSID_A_NAME;
				// Direct mode runs the state machine. Error 0x10100 means no matching network was
				// found and ends quietly with finish set. Any other error restores the backed-up
				// Wi-Fi and skips discovery.
				if(!funaiDirectSetting(ssidA)){ 
					if(errCode == 0x10100){// SSID-A none
						// ここでプリンタがない場合にErrCode 0x10100が返る
						settingData.setSettingBoolean(SettingData.KEY_NETWORK_EASYSIMPLE, false);

						clearStartedFlag();
						finish = true;

						LogPrintF.d("BootFragment","direct -> router");
					}else{
						LogPrintF.d(TAG, "Connection ERR set Before");
						wifiNet.connectionBackupWifi();
						wifiNet.setEasySimpleMode(false);
						settingData.setSettingBoolean(SettingData.KEY_NETWORK_EASYSIMPLE, false);
						netConnect = false;
						finish = false;
					}
				}else{
					setStartedFlag();
					
					wifiNet.setEasySimpleMode(true);
					settingData.setSettingBoolean(SettingData.KEY_NETWORK_EASYSIMPLE, true);
					settingData.setSettingString(SettingData.KEY_NETWORK_SSID, wifiNet.getWifiConnectSSID());
					netConnect = true;
					finish = false;
				}
			}else{
				// The infrastructure path sets both finish and infra, so mDNS search runs for its
				// full fixed time.
				LogPrintF.d(TAG, "Not Start Wifi-Direct");
				settingData.setSettingBoolean(SettingData.KEY_NETWORK_EASYSIMPLE, false);
				finish = true;
				infra = true;
			}
			/* NSDの検出 */
			if(netConnect){
				LogPrintF.d(TAG, "NetConnect -> NSD Check");
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The sleep before this lets the new connection settle before the mDNS search
				// begins.
				jmdns = NsdJmdns.getinstance();
				if(jmdns != null){
					jmdns.startSearch();
					int loopc = 0;
					int retryc = 0;
					LogPrintF.d(TAG, "PrinterNum : " + getPrinterNum());
					boolean infraflag = false;
					if(infra){
						infraflag = true;
					}
					// In infra mode the loop keeps going even after printers appear: it restarts
					// the search at 100 ticks of 100 ms and ends after 200, about 20 s.
					while ((getPrinterNum() == 0) || infraflag) {
						if(infra){
							// 10秒で一旦止める
							if(loopc == 100){
								jmdns.stopSearch();
								jmdns.startSearch();
							}else if(loopc > 200){ // 20秒でリトライ終了
								LogPrintF.d(TAG, "Check jmDNS -> wifiButton disp");
								break;
							}
						}else{
							// In direct mode the search restarts every ~10 s until a printer
							// appears. On the sixth restart it gives up, restores the backed-up
							// Wi-Fi and clears the direct setting.
							if (loopc > 100) { //コネクション固まったのでリトライ
								LogPrintF.d(TAG, "retry jmDNS");
								loopc = 0;
								retryc++;
								if (retryc > 5) { //接続がうまくいかないので戻る
									wifiNet.connectionBackupWifi();
									wifiNet.setEasySimpleMode(false);
									settingData.setSettingBoolean(SettingData.KEY_NETWORK_EASYSIMPLE, false);
									finish = false;
									break;
								}
								jmdns.stopSearch();
								jmdns.startSearch();
							}
						}
						try {
							Thread.sleep(100);
						} catch (InterruptedException e1) {
							e1.printStackTrace();
						}
						loopc++;
					}
					jmdns.stopSearch();
					// The printer whose IP matches the saved connection IP is chosen first, and
					// index 0 otherwise.
					if (settingData.getSettingString(SettingData.KEY_NETWORK_SSID) != null) {
						boolean flag = false;
						for (int i = 0; i < getPrinterNum(); i++) {
							PrinterNames printername = getPrinterData(i);
	    					String oldIP = settingData.getSettingString(SettingData.KEY_CONNECTIP);
							if(oldIP != null){
								if(printername.getIpAddress().equals(oldIP)){
									setSelectPrinter(i);
									flag = true;
									break;
								}
							}
						}
						if(!flag && (context != null)){
							setSelectPrinter(0);
						}
					} else if(context != null){
						setSelectPrinter(0);
					}
				}
				// A finish flag that was set survives only when nothing was found; finding a
				// printer switches to the success path below.
				if (finish) {
					if(getPrinterNum() == 0){
						finish = true;
					}else{
						finish = false;
					}
				}
			}
		}
		if(timer != null){
			timer.cancel();
		}

		if(finish){
			sendMsg(15);
		}else if(getPrinterNum() == 0){
			//接続できない
			setWifiConnectionMode(0);
			// No printer at all: mode 0, the backed-up Wi-Fi is restored, the keep-alive timer is
			// reset, and 15 is posted.
			wifiNet.connectionBackupWifi();
			wifiNet.setEasySimpleMode(false);
			settingData.setSettingBoolean(SettingData.KEY_NETWORK_EASYSIMPLE, false);
			directTimerReset();
			sendMsg(15);
		}else{
			/* 
			 * 接続ができた 
			 */
			LogPrintF.d(TAG, "Find Printer");
	        /* Post Connection Check */
        	NpaCommand npacmd = NpaCommand.getInstance();

			// Reaching the fixed direct-mode address marks the connection as direct even if the
			// saved setting said otherwise.
			if(getAPIP().equals("10.192.168.1")){
				settingData.setSettingBoolean(SettingData.KEY_NETWORK_EASYSIMPLE, true);
			}
			// A direct link gets mode 2 and a forced connecting command, while any other link gets
			// mode 1. Both then get the timeout, alert-set and device-info commands, and 14 is
			// posted.
			if(settingData.getSettingBoolean(SettingData.KEY_NETWORK_EASYSIMPLE)){
				/* 本当にWi-ダイレクト接続できているか -> NPA Send */
				for(int i=0; i<3; i++){
					LogPrintF.d(TAG, "Connection OK -> NPA Send : " + i);
				}
				setWifiConnectionMode(2);
				npacmd.sendNpaForceCommand(NpaSendCommand.SENDTYPE_DIRECTCONNECTING, getAPIP());
			}else{
				setWifiConnectionMode(1);
			}	
			npacmd.sendNpaCommand(NpaSendCommand.SENDTYPE_CONNECTIONTIMEOUT, getAPIP());
			
			// 接続完了したらキープアライブ
			directTimerReset();
			npacmd.sendNpaCommand(NpaSendCommand.SENDTYPE_EXTENDED_ALERT_BYTE_SET, getAPIP());

     		npacmd.sendNpaCommand(NpaSendCommand.SENDTYPE_REQUEST_DEVCHAR, getAPIP());

	    	Constants.wifiCheckEnable = true;
			wifiNet.setCheckConnectionFlag(true);
			// コンテンツ変更

        	sendMsg(14);
		}
	}

	/**
	 * Static reset of the shared DirectConnectionTimer, called after the connection is up or after
	 * falling back.
	 */
	public void directTimerReset(){
		DirectConnectionTimer.timer_reset();
	}
}
