/*
 * Holds process-wide static state that the print screens share, such as the chosen PDF or images,
 * the printer, and the selected members, along with broadcast action names and helper methods.
 * getReqParams builds the common request fields from device info, and getRequestParams adds token
 * and memberCode from the "User_preservation" preferences before copying everything into
 * RequestParams. ischeckLogin clears those same preference keys when the error code is
 * TOKEN_INVALID or TOKEN_EXPIRED, so isLogin turns false afterwards, and it announces the change
 * with the VIPSTATE broadcast. The static fields keep their values until they are reassigned or
 * the process ends, so values from an earlier print stay visible until overwritten.
 */
package com.obletix.eprint.other;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.Gravity;
import android.widget.Toast;

import com.obletix.eprint.entity.PrintImage;
import com.obletix.eprint.entity.PrintPDF;
import com.obletix.eprint.entity.vo.MemberVo;
import com.obletix.eprint.ui.SignInActivity;
import com.welvotec.util.http.RequestParams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 各页面共用的状态（当前打印的文件、打印机、会员信息）、广播名和工具方法
 */
public class Other {

	/** 关闭打印流程各页面的广播 */
	public static final String EXIT = "com.obletix.eprint.EXIT";
	/** 再次打印的广播 */
	public static final String REPEAT = "com.obletix.eprint.REPEAT";
	/** 关闭登录页的广播 */
	public static final String BROADCAST = "com.obletix.eprint.BROADCAST";
	/** 找回密码流程结束的广播 */
	public static final String NOP = "com.obletix.eprint.NOP";
	/** 关闭打印结果页的广播 */
	public static final String DE = "com.obletix.eprint.DE";
	/** 会员信息修改的广播 */
	public static final String MEMB = "com.obletix.eprint.MEMB";
	/** 用户登录状态变化的广播 */
	public static final String VIPSTATE = "com.obletix.eprint.VIPSTATE";
	/** 定位成功的广播 */
	public static final String GPS_SUCCESS = "com.obletix.eprint.GPS_SUCCESS";
	/** 位置变化的广播 */
	public static final String GPS_MOVED = "com.obletix.eprint.GPS_MOVED";

	/** 登录失效（token无效或过期）的错误码 */
	private static final String[] LOGIN_INVALID_CODES = { "TOKEN_INVALID", "TOKEN_EXPIRED" };

	/**
	 * Eleven digits: a 1, then 3–9, then nine more; "13912345678" matches, while "12912345678"
	 * fails on its second digit.
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	/** 当前要打印的PDF */
	public static PrintPDF printPDF;
	/** 当前要打印的图片 */
	public static List<PrintImage> printImageList = new ArrayList<PrintImage>();
	/** 选中打印机的IP */
	public static String printIp;
	/** 选中打印机的编号 */
	public static String selectPrinterCode;
	/** 是否代付（绑定打印） */
	public static boolean isBandPrint = false;
	/** 代付选中的会员 */
	public static List<MemberVo> memberList = new ArrayList<MemberVo>();
	/** 发往打印机的图片 */
	public static ArrayList<Uri> odUri = new ArrayList<Uri>();

	/** 会员信息 */
	public static String Name;
	public static String phonec;
	public static String sex;
	public static String Balance;
	public static Uri hdUrl;
	public static boolean STATE = false;
	public static boolean Y_N = false;

	/** 图片缓存目录 */
	public static File cache = new File(Environment.getExternalStorageDirectory(), "eprint/cache");

	/**
	 * 获取系统信息
	 * 
	 * @param type
	 *            1：应用版本号；2：终端信息 "终端编码|机型|系统版本"
	 */
	public static String Get_the_system(Context context, int type) {
		// Any type other than 1 or 2 yields an empty string, and so does a failed package lookup.
		if (type == 1) {
			try {
				return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			} catch (Exception e) {
				return "";
			}
		} else if (type == 2) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			return androidId + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE;
		}
		return "";
	}

	/**
	 * 接口公共参数：终端编码、终端版本、终端类型
	 */
	public static Map<String, String> getReqParams(Context context) {
		// Splits on '|' the string that Get_the_system type 2 builds; for "abc|M1|9", terminalCode
		// is abc and terminalVersion is 9, and the model at index 1 is not used.
		String[] terminalInfos = Get_the_system(context.getApplicationContext(), 2).split("\\|");
		Map<String, String> params = new HashMap<String, String>();
		params.put("terminalCode", terminalInfos[0]);
		params.put("terminalVersion", terminalInfos[2]);
		params.put("terminalType", "Android");
		return params;
	}

	/**
	 * 接口公共参数加上登录信息（token、memberCode）
	 */
	public static RequestParams getRequestParams(Context context) {
		// A missing token or userCode becomes an empty string, so a logged-out user still sends
		// both keys, just empty.
		SharedPreferences preferences = context.getSharedPreferences("User_preservation", Context.MODE_PRIVATE);
		Map<String, String> params = getReqParams(context);
		// memberCode is filled from the preference stored under "userCode".
		params.put("token", preferences.getString("token", ""));
		params.put("memberCode", preferences.getString("userCode", ""));
		return handleMap(params);
	}

	public static RequestParams handleMap(Map<String, String> map) {
		RequestParams params = new RequestParams();
		// Copies each entry in the map's iteration order; a HashMap's order is unspecified, so
		// parameter order is not fixed.
		for (Map.Entry<String, String> entry : map.entrySet()) {
			params.put(entry.getKey(), entry.getValue());
		}
		return params;
	}

	/**
	 * 手机号格式：1开头的11位数字
	 */
	public static boolean isMobileNO(String mobile) {
		// null returns false before the regex is used.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}

	/**
	 * @param gravity
	 *            1：屏幕居中显示
	 */
	public static void ToastShow(String msg, Context context, int duration, int gravity) {
		Toast toast = Toast.makeText(context, msg, duration);
		// Only 1 centers the toast; any other value leaves the default position.
		if (gravity == 1) {
			toast.setGravity(Gravity.CENTER, 0, 0);
		}
		toast.show();
	}

	/**
	 * Same check without opening the login screen.
	 */
	public static void ischeckLogin(Context context, String errorCode) {
		ischeckLogin(context, errorCode, false);
	}

	/**
	 * 检测验证信息有效性：登录失效时清除登录信息，通知登录状态变化
	 * 
	 * @param toLogin
	 *            是否转到登录页
	 */
	public static void ischeckLogin(Context context, String errorCode, boolean toLogin) {
		boolean invalid = false;
		// errorCode may be null: code.equals(null) is false, so the method returns without
		// touching anything.
		for (String code : LOGIN_INVALID_CODES) {
			if (code.equals(errorCode)) {
				invalid = true;
			}
		}
		if (!invalid) {
			return;
		}
		// Removes the keys that getRequestParams and isLogin read, so afterwards isLogin returns
		// false and requests carry an empty token and memberCode.
		SharedPreferences.Editor editor = context.getSharedPreferences("User_preservation", Context.MODE_PRIVATE).edit();
		editor.remove("token");
		editor.remove("userCode");
		editor.remove("loginMobile");
		editor.remove("userName");
		// commit writes synchronously, so receivers of the VIPSTATE broadcast that read the
		// preferences already see the logged-out state.
		editor.commit();
		context.sendBroadcast(new Intent(VIPSTATE));
		if (toLogin) {
			Intent intent = new Intent(context, SignInActivity.class);
			// NEW_TASK lets this start from a non-Activity context such as the application
			// context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	public static boolean isLogin(SharedPreferences preferences) {
		// A missing token and an empty token both count as logged out.
		return !"".equals(preferences.getString("token", ""));
	}

	/**
	 * 下载文件的保存目录（以分隔符结尾）
	 */
	public static String getWpFilePath(Context context) {
		File dir = new File(context.getFilesDir(), "wpfile");
		// mkdirs runs on every call so callers can write into the directory at once; the trailing
		// separator lets them append a file name directly.
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}

	/**
	 * 删除下载的文件
	 */
	public static void delWpfile(Context context) {
		// self=false deletes everything inside wpfile but keeps the directory itself.
		delete(new File(getWpFilePath(context)), false);
	}

	private static void delete(File file, boolean self) {
		// Children are deleted first because File.delete fails on a non-empty directory; listFiles
		// returns null for a plain file, which ends the recursion.
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f, true);
			}
		}
		if (self) {
			file.delete();
		}
	}

	/**
	 * 通知相册有新图片
	 */
	public static void addSystemPic(Context context, File file) {
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
		intent.setData(Uri.fromFile(file));
		context.sendBroadcast(intent);
	}

	/**
	 * 文件的MD5（32位小写十六进制）
	 */
	public static String getMd5ByFile(File file) throws FileNotFoundException {
		// Opened outside the try, so a missing file throws FileNotFoundException to the caller
		// instead of returning null.
		InputStream in = new FileInputStream(file);
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md5.update(buffer, 0, len);
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : md5.digest()) {
				// b & 0xff turns the signed byte into 0–255 so negative bytes format correctly:
				// byte -1 gives "ff" and 10 gives "0a", and the 16 digest bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (IOException e) {
			// Read errors and a missing MD5 algorithm both return null.
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		} finally {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivityManager == null) {
			return false;
		}
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// Having no active network counts as unavailable, as does having a network that is not
		// connected.
		return info != null && info.isConnected();
	}
}
