/*
 * Stores app settings in the default SharedPreferences, where each KEY_ constant is an index into
 * keyTable that gives the preference name, value type and default. The preference handle is
 * static, so only the first construction in a process loads it, resets the store when the check
 * flag reads false, and adds any missing keys. Typed getters and setters act only when the row's
 * type matches the method. On a mismatch a getter returns false, -1 or null and a setter writes
 * nothing. clear() drops the handle so the next construction repeats this set-up.
 */
package com.obletix.eprint.sprint.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

public class SettingData {
	/**
	 *	デフォルトの設定値テーブル 
	 */
	public class Key_Table{
		/**
		 * The type code chooses which put or get call and which default field apply to a row; a
		 * row with any other code is skipped when defaults are written.
		 */
		static final int TYPE_BOOLEAN=0;
		static final int TYPE_INT=1;
		static final int TYPE_STRING=2;
		public String key;
		public int type;
		public boolean defBool;
		public int defInt;
		public String defString;
		
		public Key_Table(){
			this(null, 0, false, 0, null);
		}
		public Key_Table(String keyName, int typeName){
			this(keyName, typeName, false, 0, null);
		}
		/**
		 * Keeps only the default that matches typeName and zeroes the other two, so
		 * ("KEY_PAPERSIZE", TYPE_INT, false, 22, null) ends with defInt 22, defBool false and
		 * defString null.
		 */
		public Key_Table(String keyName, int typeName, boolean defbool, int defint, String defStr){
			key = keyName;
			type = typeName;
			defBool = false;
			defInt = 0;
			defString = null;
			switch (type) {
			case TYPE_BOOLEAN:
				defBool = defbool;
				break;
			case TYPE_INT:
				defInt = defint;
				break;
			case TYPE_STRING:
				defString = defStr;
				break;
			default:
				break;
			}
		}
		/**
		 * Each setDefault method changes the default only when keyName equals this row's key (two
		 * nulls count as equal) and the row has the matching type.
		 */
		public void setDefaultBoolean(String keyName, boolean def){
			if((key == null ? keyName == null : key.equals(keyName)) && (type == TYPE_BOOLEAN)){
				defBool = def;
			}
		}
		public void setDefaultInt(String keyName, int def){
			if((key == null ? keyName == null : key.equals(keyName)) && (type == TYPE_INT)){
				defInt = def;
			}
		}
		public void setDefaultString(String keyName, String def){
			if((key == null ? keyName == null : key.equals(keyName))&& (type == TYPE_STRING)){
				defString = def;
			}
		}
	};
	/**
	 * Array position is the lookup index, so entry n must be the row whose KEY_ constant has value
	 * n; a new setting needs a row appended here and a constant with the next value. Rows built
	 * with the two-argument constructor default to false, 0 or null.
	 */
	Key_Table[] keyTable = new Key_Table[] {
		new Key_Table("KEY_SETTINGCHECK", Key_Table.TYPE_BOOLEAN, true, 0, null),
		new Key_Table("KEY_SETTINGDATE", Key_Table.TYPE_STRING),
		new Key_Table("KEY_PAPERSIZE", Key_Table.TYPE_INT, false, 22, null),
		new Key_Table("KEY_SOURCESIZE", Key_Table.TYPE_INT),
		new Key_Table("KEY_PAPERTYPE", Key_Table.TYPE_INT, false, 3, null),
		new Key_Table("KEY_PAGEORIENTATION", Key_Table.TYPE_INT),
		new Key_Table("KEY_DUPLEX", Key_Table.TYPE_INT),
		new Key_Table("KEY_PRINTQUALITY", Key_Table.TYPE_INT),
		new Key_Table("KEY_SCAN_PAPERSIZE", Key_Table.TYPE_INT),
		new Key_Table("KEY_SCAN_RESOLUTION", Key_Table.TYPE_INT),
		new Key_Table("KEY_SCAN_COLORDEPTH", Key_Table.TYPE_INT),
		new Key_Table("KEY_SCAN_BRIGHTNESS", Key_Table.TYPE_INT, false, 2, null),
		new Key_Table("KEY_SCAN_CONTRAST", Key_Table.TYPE_INT, false, 2, null),
		new Key_Table("KEY_SCAN_BGREMOVAL_AUTO", Key_Table.TYPE_BOOLEAN),
		new Key_Table("KEY_SCAN_BGREMOVAL", Key_Table.TYPE_INT),
		new Key_Table("KEY_NETWORK_EASYSIMPLE", Key_Table.TYPE_BOOLEAN),
		new Key_Table("KEY_NETWORK_SSID", Key_Table.TYPE_STRING),
		new Key_Table("KEY_NETWORK_PRINTERNAME", Key_Table.TYPE_STRING),
		new Key_Table("KEY_PAPERSIZE_LBP", Key_Table.TYPE_INT),
		new Key_Table("KEY_PAPERTYPE_LBP", Key_Table.TYPE_INT),
		new Key_Table("KEY_PRINTQUALITY_LBP", Key_Table.TYPE_INT),
		new Key_Table("KEY_CONNECTIP", Key_Table.TYPE_STRING),
		new Key_Table("KEY_TIMEOUT_TIME", Key_Table.TYPE_INT,false, 300, null),
		new Key_Table("KEY_PRINTER_NAME", Key_Table.TYPE_STRING),
		new Key_Table("KEY_PRINTER_IP", Key_Table.TYPE_STRING),
		new Key_Table("KEY_PRINTER_MODEL", Key_Table.TYPE_INT,false, -1, null),
		new Key_Table("KEY_SCAN_ADF", Key_Table.TYPE_BOOLEAN),
	};
	/**
	 * Values 0x00 to 0x1A cover the 27 rows; once settingData is loaded, any other index makes the
	 * typed getters and setters throw ArrayIndexOutOfBoundsException.
	 */
	public static final int	KEY_SETTINGCHECK = 0x00;
	public static final int	KEY_SETTINGDATE = 0x01;
	public static final int	KEY_PAPERSIZE = 0x02;
	public static final int	KEY_SOURCESIZE = 0x03;
	public static final int KEY_PAPERTYPE = 0x04;
	public static final int	KEY_PAGEORIENTATION = 0x05;
	public static final int	KEY_DUPLEX = 0x06;
	public static final int	KEY_PRINTQUALITY = 0x07;
	public static final int	KEY_SCAN_PAPERSIZE = 0x08;
	public static final int KEY_SCAN_RESOLUTION = 0x09;
	public static final int KEY_SCAN_COLORDEPTH = 0x0A;
	public static final int KEY_SCAN_BRIGHTNESS = 0x0B;
	public static final int KEY_SCAN_CONTRAST = 0x0C;
	public static final int KEY_SCAN_BGREMOVAL_AUTO = 0x0D;
	public static final int KEY_SCAN_BGREMOVAL = 0x0E;
	public static final int KEY_NETWORK_EASYSIMPLE = 0x0F;
	public static final int KEY_NETWORK_SSID = 0x10;
	public static final int KEY_NETWORK_PRINTERNAME = 0x11;
	public static final int KEY_PAPERSIZE_LBP = 0x12;
	public static final int KEY_PAPERTYPE_LBP = 0x13;
	public static final int KEY_PRINTQUALITY_LBP = 0x14;
	public static final int KEY_CONNECTIP = 0x15;
	public static final int KEY_TIMEOUT_TIME = 0x16;
	public static final int KEY_PRINTER_NAME = 0x17;
	public static final int KEY_PRINTER_IP = 0x18;
	public static final int KEY_PRINTER_MODEL = 0x19;	
	public static final int KEY_SCAN_ADF = 0x1A;
	
	/**
	 * Shared by all instances: the cached singleton, the preference handle, and the Context used
	 * when the singleton was last created.
	 */
	static SettingData instance = null;
	static SharedPreferences settingData= null;
	static Context contxt = null;
	
	public SettingData(Context context){
		// Runs only while no handle is loaded, so a second instance neither re-reads nor resets
		// the store.
		if ( settingData == null ){
			settingData = PreferenceManager.getDefaultSharedPreferences(context);
			// KEY_SETTINGCHECK defaults to true, so an empty store reads true here and skips the
			// reset. Only a stored false clears every preference and rewrites all defaults. The
			// next step then fills any keys that are still absent.
			if(getSettingBoolean(KEY_SETTINGCHECK) == false){
				/* Initialize & clear setting area */
				settingData.edit().clear().commit();
				setDefaultSetting();
			}
			setDefaultSettingAdded();
		}
	}
	public static SettingData getInstance(){
		// Returns null until getInstance(Context) has created the singleton, and again after
		// clear(), which nulls instance while contxt stays set.
		if((instance == null)||(contxt == null)){
			return null;
		}
		return getInstance(contxt);
	}
	public static SettingData getInstance(Context context){
		// The context is recorded only when a new instance is made; later calls ignore their
		// argument.
		if (instance == null){
			contxt = context;
			instance = new SettingData(contxt);
		}
		return instance;
	}
	/*
	 * Instanceをクリアする
	 */
	public static void clear(){
		instance = null;
		// The handle is nulled too, otherwise the next constructor would skip loading and default
		// setup.
		settingData = null;
	}
	public void setDefaultSetting() {
		if (settingData != null) {
			SharedPreferences.Editor editor = settingData.edit();
			Log.d("Settings","Save Default (" + keyTable.length + ")");
			for( int i = 0; i < keyTable.length; i++){
				switch (keyTable[i].type){
				case Key_Table.TYPE_BOOLEAN:
					editor.putBoolean(keyTable[i].key, keyTable[i].defBool);
					break;
				case Key_Table.TYPE_INT:
					editor.putInt(keyTable[i].key,  keyTable[i].defInt);
					break;
				case Key_Table.TYPE_STRING:
					editor.putString(keyTable[i].key, keyTable[i].defString);
	                break;
				default:
					break;
				}
			}
			editor.commit();
		}
	}
	public void setDefaultSettingAdded() {
		if (settingData != null) {
			SharedPreferences.Editor editor = settingData.edit();
			for( int i = 0; i < keyTable.length; i++){
				// Only absent keys are written, so saved values survive and rows appended to
				// keyTable get their defaults on an existing store.
				if (settingData.contains(keyTable[i].key) == false){
					switch (keyTable[i].type){
					case Key_Table.TYPE_BOOLEAN:
						editor.putBoolean(keyTable[i].key, keyTable[i].defBool);
						break;
					case Key_Table.TYPE_INT:
						editor.putInt(keyTable[i].key,  keyTable[i].defInt);
						break;
					case Key_Table.TYPE_STRING:
						editor.putString(keyTable[i].key, keyTable[i].defString);
		                break;
					default:
						break;
					}
				}
			}
			editor.commit();
		}
	}
	/**
	 * Boolean型のデータを設定する
	 * @param key Keyテーブルのインデックス
	 * @param data 設定データ
	 */
	public void setSettingBoolean(int key, boolean data) {
		if ((settingData != null)&&(keyTable[key].type == Key_Table.TYPE_BOOLEAN)) {
			Log.d("Settings","Save boolean : Key="+ keyTable[key].key + " data=" + (data?"true":"false"));
			SharedPreferences.Editor editor = settingData.edit();
			editor.putBoolean(keyTable[key].key, data);
			editor.commit();
		}
	}
	/**
	 * int型のデータを設定する
	 * @param key Keyテーブルのインデックス
	 * @param data 設定データ
	 */
	public void setSettingInt(int key, int data) {
		if ((settingData != null)&&(keyTable[key].type == Key_Table.TYPE_INT)) {
			Log.d("Settings","Save Int : Key="+ keyTable[key].key + " data=" + data);
			SharedPreferences.Editor editor = settingData.edit();
			editor.putInt(keyTable[key].key, data);
			editor.commit();
		}
	}
	/**
	 * String型のデータを設定する
	 * @param key Keyテーブルのインデックス
	 * @param data 設定データ
	 */
	public void setSettingString(int key, String data) {
		if ((settingData != null)&&(keyTable[key].type == Key_Table.TYPE_STRING)) {
			Log.d("Settings","Save String : Key="+ keyTable[key].key + " data=" + data);
			SharedPreferences.Editor editor = settingData.edit();
			editor.putString(keyTable[key].key, data);
			editor.commit();
		}
	}
	/**
	 * Boolean型のデータを取得します
	 * @param key Keyテーブルのインデックス
	 * @return 該当するKeyの設定値
	 */
	public boolean getSettingBoolean(int key) {
		boolean ret = false;
		if ( settingData == null ) {
		}else{
			if (keyTable[key].type == Key_Table.TYPE_BOOLEAN) {
				// Returns the row default when the key is absent; false also means no handle or a
				// non-boolean row, so false alone does not show which case occurred.
				ret = settingData.getBoolean(keyTable[key].key,keyTable[key].defBool);
				Log.d("Settings","Read boolean : key="+ keyTable[key].key+" data=" + (ret?"true":"false"));
			}
		}
		return ret;
	}

	/**
	 * int型のデータを取得します
	 * @param key Keyテーブルのインデックス
	 * @return 該当するKeyの設定値
	 */
	public int getSettingInt(int key) {
		// KEY_PRINTER_MODEL also defaults to -1, so for that key this result alone does not show
		// whether the read took place.
		int ret = -1;
		if ((settingData != null)&&(keyTable[key].type == Key_Table.TYPE_INT)) {
				ret = settingData.getInt(keyTable[key].key,keyTable[key].defInt);
				Log.d("Settings","Read int : key="+ keyTable[key].key+" data=" + ret);
		}
		return ret;
	}

	/**
	 * String型のデータを取得します
	 * @param key Keyテーブルのインデックス
	 * @return 該当するKeyの設定値
	 */
	public String getSettingString(int key) {
		String ret = null;
		if ((settingData != null)&&(keyTable[key].type == Key_Table.TYPE_STRING)) {
				ret= settingData.getString(keyTable[key].key,keyTable[key].defString);
				Log.d("Settings","Read string : key="+ keyTable[key].key+" data=" + ret);
		}
		return ret;
	}
}
