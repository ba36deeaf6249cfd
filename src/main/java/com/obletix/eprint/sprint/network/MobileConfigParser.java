/*
 * Downloads a configuration document by HTTP GET and reads Wi-Fi settings from it. After a key
 * element whose text is PayloadContent, string values under the keys SSID_STR, Password and
 * EncryptionType become the SSID, password and encryption code. execute() runs the download, the
 * decoding and the parse in that order. The getters return null and 0 until values are found, and
 * keep them for keys the document lacks.
 */
package com.obletix.eprint.sprint.network;

import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * MobileConfigのパースクラス
 *
 */
public class MobileConfigParser {

	/**暗号化無し*/
	public static final int ENCRYPTION_NONE = 0x00;

	/**WEP*/
	public static final int ENCRYPTION_WEP = 0x01;

	/**WPA*/
	public static final int ENCRYPTION_WPA = 0x02;

	/**Any*/
	public static final int ENCRYPTION_ANY = 0x03;

	private final String TAG = "MobileConfigParser";
	private final String TAG_KEY = "key";
	private final String TAG_ARRAY = "array";
	private final String TAG_STRING = "string";
	private final String KEY_PAYLOADCONTENT = "PayloadContent";
	private final String KEY_SSID = "SSID_STR";
	private final String KEY_PASSWORD = "Password";
	private final String KEY_ENCRYPTIONTYPE = "EncryptionType";
	private final String ENCRYPTION_TYPE_WEP = "WEP";
	private final String ENCRYPTION_TYPE_WPA = "WPA";
	private final String ENCRYPTION_TYPE_ANY = "Any";
	private String mSsid;
	private String mPassword;
	private int mEncryptionType;
	private String mUrlMobileConfig;

	/**
	 * コンストラクタ
	 * @param Url 
	 */
	public MobileConfigParser(String Url){
		mSsid = null;
		mPassword = null;
		mEncryptionType = 0;
		mUrlMobileConfig = new String(Url);
	}

	/**
	 * getter
	 * @return String ssid
	 */
	public String getSsid(){
		return mSsid;
	}

	/**
	 * getter
	 * @return String 
	 */
	public String getPassword(){
		return mPassword;
	}

	/**
	 * getter
	 * @return int 暗号化形式
	 */
	public int getEncryptionType(){
		return mEncryptionType;
	}

	/**
	 * mobileconfig パース処理を実行します。
	 * @return boolean true:成功 false:失敗
	 */
	public boolean execute(){
		Log.d(TAG, "execute called.");
		Log.d(TAG, "url : "+mUrlMobileConfig);

		if(mUrlMobileConfig == null){
			return false;
		}

		//Httpからbyte配列を取得
		byte[] configByteArray = getByteArrayFromURL(mUrlMobileConfig);
		if(configByteArray == null){
			Log.e(TAG, "fail to get ByteArray from URL: " + mUrlMobileConfig);
			return false;
		}else{
			Log.d(TAG, "check ByteArray");
		}

		//mobileconfigをパースします。
		String replaceString = new String(configByteArray);

		Log.d(TAG, "Try Perser");

		boolean isFail = false;
		try{
			XmlPullParser xpp;
			xpp = Xml.newPullParser();
			xpp.setInput(new StringReader(replaceString));

			int eventType = xpp.getEventType();
			Log.d(TAG, "first event="+eventType);

			// Walks the top level of the document; parsePayloadContent consumes events from inside
			// the PayloadContent section, and this loop then resumes from wherever that call
			// stopped.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				// XML解析
				if (eventType == XmlPullParser.START_DOCUMENT) {
					// ドキュメントの始まり
					Log.d(TAG, "XML:DOC START");

				} else if (eventType == XmlPullParser.START_TAG) {
					// ElementまたはAttributeの始まり
					Log.d(TAG, "XML:ELEM START");

					//タグのString取得
					String tag = xpp.getName();
					Log.d(TAG, "XML:ELEM_NAME " + tag);

					//keyタグの場合、次のテキストをキー名として取得
					if(TAG_KEY.equals(tag)){
						// Advances one event to read the key's text; an empty key yields no TEXT
						// event and is ignored.
						eventType = xpp.next();
						Log.d(TAG, "next event="+eventType);
						if(eventType == XmlPullParser.TEXT) {
							String keyValue = xpp.getText();
							Log.d(TAG, "XML:TEXT key = "+keyValue);
							// Key : PayloadContent
							if(KEY_PAYLOADCONTENT.equals(keyValue)) {
								parsePayloadContent(xpp);
							}
						}
					}
				} else if (eventType == XmlPullParser.TEXT) {
					Log.d(TAG, "XML:TEXT "+xpp.getText()+" ("+xpp.getName()+")");
				} else if (eventType == XmlPullParser.END_TAG) {
					Log.d(TAG, "XML:ELEM END ("+xpp.getName()+")");
				}
				eventType = xpp.next();
				Log.d(TAG, "next event="+eventType);
			}
		}catch(XmlPullParserException e){
			e.printStackTrace();
			isFail = true;
			Log.e(TAG, "parse exception "+e);

		}catch(IOException e){
			e.printStackTrace();
			isFail = true;
			Log.e(TAG, "parse exception "+e);

		}finally{
			Log.i(TAG, "MobileConfig Parse is successful.");
		}

		//成功時はtrueが返る
		if(isFail){
			return false;
		}
		return true;
	}

	/**
	 * PayloadContent内のキーワードを取得
	 * @param xpp XmlPullParser
	 */
	private void parsePayloadContent(XmlPullParser xpp) throws XmlPullParserException, IOException{

		final String TAG = "parsePayloadContent";

		// Key text is remembered in keyValue; text inside a string element goes into the field
		// that key names, then keyValue is cleared so each key supplies at most one value. For
		// example <key>SSID_STR</key><string>Home</string> sets mSsid to Home, and a string after
		// any other key is ignored.
		String tag="";
		String keyValue = null;
		boolean isKey = false;
		boolean isString = false;

		int eventType=xpp.next();
		while (eventType != XmlPullParser.END_DOCUMENT) {

			if (eventType == XmlPullParser.START_TAG) {
				Log.d(TAG, "XML:ELEM START");
				tag = xpp.getName();
				Log.d(TAG, "XML:ELEM_NAME " + tag);

				//タグのString取得
				if(TAG_KEY.equals(tag)){
					isKey = true;
				}else if(TAG_STRING.equals(tag)){
					isString = true;
				}

			} else if (eventType == XmlPullParser.TEXT) {
				String text = xpp.getText();
				Log.d(TAG, "XML:TEXT " + text);

				if(isKey){
					keyValue = xpp.getText();
					Log.d(TAG, "XML:TEXT keyName = " + keyValue);

				}else if(isString && KEY_SSID.equals(keyValue)){
					mSsid = xpp.getText();
					keyValue = null;
					Log.d(TAG, "set mSsid :" + mSsid);

				}else if(isString && KEY_PASSWORD.equals(keyValue)){
					mPassword = xpp.getText();
					keyValue = null;
					Log.d(TAG, "set mPassword");

				}else if(isString && KEY_ENCRYPTIONTYPE.equals(keyValue)){
					mEncryptionType = getEncryptionType(xpp.getText());
					keyValue = null;
					Log.d(TAG, "set mEncryptionType :" + mEncryptionType);
				}

			} else if (eventType == XmlPullParser.END_TAG) {
				String endTag = xpp.getName();
				Log.d(TAG, "XML:ELEM END " + endTag);

				// Closing tags are matched against tag, the most recent start tag name, not
				// endTag: </key> clears isKey and </string> clears isString. The array stop is
				// reached only when that last start tag was neither key nor string; otherwise the
				// loop continues.
				if(TAG_KEY.equals(tag)){
					isKey = false;

				}else if(TAG_STRING.equals(tag)){
					isString = false;

				}else if(TAG_ARRAY.equals(endTag)){
					break;
				}
			}

			//次のタグを取得
			eventType = xpp.next();
			Log.d(TAG, "next event="+eventType);
		}
	}

	/**
	 * 文字列から暗号化区分に変換
	 * @param type 暗号化区分を表す文字列
	 * @return int 暗号化区分
	 */
	private int getEncryptionType(String type){
		Log.d(TAG, "getEncryptionType :" + type);

		// Matching is exact and case-sensitive: "WPA" gives ENCRYPTION_WPA, while "wpa", an
		// unknown name or null gives ENCRYPTION_NONE.
		int ret;
		if(ENCRYPTION_TYPE_WEP.equals(type)){
			ret = ENCRYPTION_WEP;
		}else if(ENCRYPTION_TYPE_WPA.equals(type)){
			ret = ENCRYPTION_WPA;
		}else if(ENCRYPTION_TYPE_ANY.equals(type)){
			ret = ENCRYPTION_ANY;
		}else{
			ret = ENCRYPTION_NONE;
		}
		return ret;	
	}


	/**
	 * 指定のURLからGETを作成し、byteを取得します。
	 * @param strUrl String URL
	 * @return byte[] 取得したbyte配列
	 */
	private byte[] getByteArrayFromURL(String strUrl){

		byte[] byteArray= null;
		HttpURLConnection con = null;
		InputStream in = null;
		ByteArrayOutputStream out = null;
		byte[] line = new byte[1024];
		boolean loop = true;
		int retrycount = 0;

		// Any exception repeats the whole request with no wait. retrycount is tested before it is
		// incremented, so attempts run with counts 0 through 11, at most 12, and each has
		// 10-second connect and read timeouts. The result is null if no attempt succeeds.
		while(loop){
			Log.d(TAG, "http Connection : "+strUrl);

			try {
				URL url = new URL(strUrl);
				con = (HttpURLConnection) url.openConnection();
				con.setRequestMethod("GET");
				con.setConnectTimeout(10000);
				con.setReadTimeout(10000);

				Log.d(TAG, "connection");
				con.connect();

				Log.d(TAG, "connection ok");

				in = con.getInputStream();

				Log.d(TAG, "get InputStream ok");

				out = new ByteArrayOutputStream();
				Log.d(TAG, "create outputStream ok");
				int len = 0;
				// Copies the body in 1024-byte chunks until read returns 0 or -1.
				while((len = in.read(line)) > 0){
					out.write(line, 0, len);
				}
				Log.d(TAG, "read/wirte ok");

				byteArray = out.toByteArray();

				loop = false;
				Log.d(TAG, "toByteArray ok");
			}catch(MalformedURLException e) {
				e.printStackTrace();
			}catch(SocketTimeoutException e) {
				e.printStackTrace();
			}catch(IOException e) {
				e.printStackTrace();
			}finally{
				Log.i(TAG, "byte array is created.");
				try {
					if(con != null){
						con.disconnect();
					}
					if(in != null){
						in.close();
					}
					if(out != null){
						out.close();
					}
				}catch (IOException e) {
					e.printStackTrace();
					// An error while closing also ends retrying, returning whatever byteArray
					// holds.
					loop = false;
				}
			}
			if(retrycount > 10){
				loop = false;
			}
			retrycount++;
		}
		return byteArray;
	}
}
