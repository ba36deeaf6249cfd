/*
 * Divides one image file with a Print_JpegDivide, passing filePath as a file Uri; any exception is
 * printed and swallowed, so the caller sees no failure.
 */
package com.obletix.eprint.sprint.asynctask;

import android.net.Uri;

import com.obletix.eprint.sprint.ui.Print_JpegDivide;

import java.io.File;

public class Print_ImagePageTransRunable implements Runnable{
	private String fileName;
	private String filePath;
 	private String suffix;
 	private Print_JpegDivide divide;
 	
	public Print_ImagePageTransRunable(String filePath,String fileName,String suffix,Print_JpegDivide divide) {
		this.filePath=filePath;
		this.fileName=fileName;
		this.suffix=suffix;
		this.divide=divide;
	}
	
	@Override
	public void run() {
		try{
			Uri uri = Uri.fromFile(new File(filePath));
			divide.divideJpeg(uri);
		}catch(Exception e){
			e.printStackTrace();
		}
	}



}
