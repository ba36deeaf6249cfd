/*
 * Static helpers for strings and text. They check for empty strings, reformat compact or
 * epoch-millisecond times, pad numbers to two digits, and validate emails and passwords. They also
 * take the last digits of card numbers, generate random 8-character codes, test character classes,
 * and render distances and durations with Chinese units. The only shared state is the lazily built
 * character table used by getRedBagCode.
 */
package com.obletix.eprint.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
	
	//判断字符串是否为空
	public static boolean isEmpy(String mes){
		// Whitespace-only strings count as non-empty.
		return mes==null||"".equals(mes);
	}
	
	
	//设置时间的格式
	public static String passDateString(String time){
		String temp="";
		// Expects at least 14 characters in yyyyMMddHHmmss order and checks no digits; shorter
		// non-empty input throws StringIndexOutOfBoundsException.
		if(!"".equals(time)&&null!=time){
		String year = time.substring(0,4);
        String month = time.substring(4,6);
        String day = time.substring(6,8);
        String hour = time.substring(8,10);
        String min = time.substring(10,12);
        String ss = time.substring(12,14);
		temp=year+"-"+month+"-"+day+" "+hour+":"+min+":"+ss;
		}
		return temp;
	}

	
	/**
	 * 将int类型数据转换成String类型数据
	 * @param timeParam
	 * @return
	 */
	public static String paserIntToString(Integer timeParam) {
		String timePaser;
		// Pads to two digits, so 7 gives "07" and 12 gives "12"; a null argument throws on
		// unboxing.
		if (timeParam == 0) {
			timePaser = "00";
		} else if (timeParam < 10) {
			timePaser = "0" + timeParam;
		} else {
			timePaser = timeParam + "";
		}
		return timePaser;
	}

	public static boolean emailFormat(String email){
		boolean tag = true;
		// Anchored with ^ and $, so find() must match the whole address. The local part is
		// alphanumeric runs, each optionally followed by one '-', '.' or '|', and it ends in an
		// alphanumeric character. The domain ends with a letters-only label of at least 2
		// characters.
		final String pattern1 = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
		final Pattern pattern = Pattern.compile(pattern1);
		final Matcher mat = pattern.matcher(email);
		if(!mat.find()){
			tag=false;
		}
		return tag;
	}
	public static int passwordFormat(String password){
		// Returns 1 when the length is outside 8..20, 2 when there is no letter at all, 3 when
		// there are only letters, and -1 otherwise. For example, "abc12345" gives -1 and
		// "12345678" gives 2.
		int flag=-1;
		if (password.length() >= 8 && password.length() <= 20) {
			final String pattern1 = "[A-Za-z]+";
			final Pattern pattern = Pattern.compile(pattern1);
			final Matcher mat = pattern.matcher(password);
			if (!mat.find()) {
				flag=2;
			} else {
				final String pattern2 = "^[A-Za-z]+$";
				if (Pattern.compile(pattern2).matcher(password).matches()) {
					flag=3;
				}
			}
		} else {
			flag=1;
		}
		return flag;
	}
	//获取卡号后四位
	public static String endCardNo(String cradNo) {
		// Null, or a string shorter than 4 characters, is returned unchanged.
		if(cradNo==null || cradNo.length()<4)return cradNo;
		return cradNo.substring(cradNo.length()-4, cradNo.length());
	}

	private static char[] codes;
	
	public static String getRedBagCode(){
		// Filled once: indexes 0-9 hold the digits and 10-35 hold the uppercase letters.
		if (codes == null) {
			codes = new char[36];
			int num=0;
			for(char item='0';item<='9';item++){
				codes[num++]=item;
			}
			
			for(char item='A';item<='Z';item++){
				codes[num++]=item;
			}
		}
		StringBuilder sb = new StringBuilder();
		// Each call seeds a fresh Random from another Random. nextInt(Integer.MAX_VALUE) is never
		// negative, so the modulo index always falls in 0..35.
		Random r = new Random(new Random().nextInt());
		while (sb.length() < 8) {
			sb.append(codes[r.nextInt(Integer.MAX_VALUE) % codes.length]);
		}
		
		return sb.toString();
	}
	
	public static final int LUCKLNUMBER = 626;
	 public static final int CASE_ZERO = 0;
	    public static final int CASE_ONE = 1;
	    public static final int CASE_TWO = 2;
	    public static final int CASE_THREE = 3;
	
	
	//设置昵称的逻辑
	public static boolean isRight(char item){
		// Accepts only the ASCII digits (48-57), lowercase letters (97-122) and uppercase letters
		// (65-90).
		boolean num =item>47 &&item<58;
		boolean wordLower =item>96 &&item<123;
		boolean wordUp =item>64 &&item<91;
		return num || wordLower|| wordUp;
	}

	/**
	 * 将yyyyMMddHHmmss格式的时间替换成 yyyy-MM-dd HH:mm:ss格式
	 * @param time
	 * @return
	 */
	public static String parserDate(String time) {  
		   SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");  
		    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		    Date d = null;  
		    try {  
		        // If parsing fails, the stack trace is printed and the input is returned
		        // unchanged.
		        d = sdf.parse(time);  
		    } catch (ParseException e) {  
		        e.printStackTrace();  
		    }  
		    return d == null ? time : sdf2.format(d);
	}
	public static String parserDate(long time) {
			    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		    return sdf2.format(new Date(time));
	}
	/**
	 * 将时间戳字符串转为 yyyy-MM-dd 格式
	 * @param time
	 * @return
	 */
	public static String parserStringToDate(String time) {  
		  // Input is epoch milliseconds written as a decimal string; non-numeric input throws
		  // NumberFormatException. The result uses the device's default time zone.
		  long  date = Long.parseLong(time);
		   SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd");  
		    return sdf2.format(new Date(date));
	}
	
	/**
	 * 传入时间戳 转 yyyy-MM-dd HH:mm:ss格式（yyyy-MM-dd HH:mm:ss）
	 * 
	 * @param time
	 * @return
	 */
	public static String parserStringToDate2(String time) {
		long date = Long.parseLong(time);
		SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sdf2.format(new Date(date));
	}
	
	/**
	 * 
	 * @Title: getDistance
	 * @Description: 获取距离多少公里
	 * @param distance(单位m)
	 * @return String
	 */
	public static String getDistance(int distance){
		String desc = "";
		// The whole-kilometre check runs first, so 0 gives "0千米" and 3000 gives "3千米". 1500 gives
		// "1.50千米", and 800 gives "800米".
		if((distance % 1000) == 0){
			desc = String.format("%d千米",distance/1000);
		}else if(distance > 1000){
			desc = String.format("%.2f千米", (float)distance / (float)1000);
		}else{
			desc = String.format("%d米",distance);
		}
		return desc;
	}
	
	/**
	 * 
	 * @Title: getDuration
	 * @Description: 获取时间信息,转成xx小时xx分钟
	 * @param duration(单位s)
	 * @return String
	 */
	public static String getDuration(int duration){
		// Minutes wrap at 60 and leftover seconds are dropped. 3660 gives 1小时1分钟, 7200 gives 2小时
		// and 90 gives 1分钟. Under 60 seconds gives 0小时, because min is 0.
		int min = (duration / 60) % 60;
		int hour = duration / 3600;
		String desc = "";
		if(min == 0){
			desc = String.format("%d小时",hour);
		}else if(hour > 0){
			desc = String.format("%d小时%d分钟",hour,min);
		}else{
			desc = String.format("%d分钟",min);
		}
		return desc;
	}
	
	// 毫秒转秒后交给 int 版本处理
	public static String getDuration(long duration){
		return getDuration((int) (duration/1000));
	}
}
