/*
 * Prints messages to standard output with the current time to the millisecond appended, but only
 * while the static switch is on.
 */
package com.external.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class LogUtil {

	private static boolean isOutput = true;
	
	public static void output(String str){
		
		if(isOutput){
			SimpleDateFormat sdf = new SimpleDateFormat("HH时mm分ss秒SSS");  
		    String date = sdf.format(new Date(System.currentTimeMillis()));
			System.out.println(str+"------>"+date);
		}
		
	}
	
}
