package com.obletix.eprint.sprint.ui;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;

/**
 * Memory Information class.
 */
public class MemInfoUtil {

	/**
	 * get unused memory. </br>
	 * unit: kb. </br>
	 */
	public static long getmem_UNUSED(Context mContext) {
		long MEM_UNUSED = 0;
		// get memory-info.
		ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);

		// availMem is in bytes, so dividing by 1024 gives kB; 2147483648 bytes gives 2097152.
		MEM_UNUSED = mi.availMem / 1024;
		return MEM_UNUSED;
	}
	
	/**
	 * get total memory. </br>
	 * file path : "/proc/meminfo" </br>
	 * unit: kb. </br>
	 */
	public static long getmem_TOLAL() {
		long mTotal;
		// source file path.
		String path = "/proc/meminfo";
		// read content.
		String content = null;
		BufferedReader bufReader = null;
		try {
			// Only the first line is read; in /proc/meminfo that is the MemTotal line, in kB. If
			// reading fails, content stays null and the parsing below throws.
			bufReader = new BufferedReader(new FileReader(path), 8);
			content = bufReader.readLine();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (bufReader != null) {
				try {
					bufReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
		// the value lies between ':' and the "kB" unit.
		int begin = content.indexOf(':');
		// The first 'k' on the MemTotal line is the start of the unit.
		int end = content.indexOf('k');
		// convert.
		content = content.substring(begin + 1, end).trim();
		// parseInt limits the result to the int range, about 2 TiB when counted in kB.
		mTotal = Integer.parseInt(content);
		
		return mTotal;
	}
	

}
