/*
 * Turns an image, or selected pages of a PDF, into PrintFile entries and appends them to a list
 * the caller supplies. Each entry holds one PrintParam per page, with the copy count, scan DPI,
 * page number and output location. The output goes to an app-specific external files directory
 * named by one of the DIVIDE_* constants. File names are built from the current time in
 * milliseconds.
 */
package com.obletix.eprint.util;

import android.annotation.SuppressLint;
import android.content.Context;

import com.obletix.eprint.entity.aidl.PrintFile;
import com.obletix.eprint.entity.aidl.PrintParam;
import com.obletix.eprint.entity.enums.PrintFileTypeEnum;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title:PrintConfig </p>
 * <p>Description: 转换成打印对象</p>
 */
@SuppressLint("NewApi")
public class PrintConfig {
	public static final String default_download_url = "http://www.pgyer.com/23xL";
	public static final String DIVIDE_IMAGE = "printImage";
	public static final String DIVIDE_PDF = "printPdf";
	public static final String DIVIDE_BLOCK = "printBlock";
	/**
	 * Passed unchanged into each PDF page's PrintParam; image params do not set it.
	 */
	public static final int DIVIDE_NUM = 10;
	
	
	/**
	 * A copy count below 1 adds nothing to the list. Otherwise one param is added with page 0 and
	 * a jpg suffix.
	 */
	public static void fromImage(List<PrintFile> printFileList,Context context,String imageUrl, int copyNum, float dpiScan) {if(copyNum < 1)return;
	PrintFile printFile = new PrintFile();
	printFile.setFilePath(imageUrl);
	printFile.setFileType(PrintFileTypeEnum.IMG.getNo());
	
	List<PrintParam> printParamList = new ArrayList<PrintParam>();
	PrintParam printParam = new PrintParam();
	printParam.setCopyCount(copyNum);
	printParam.setDpiScan(dpiScan);
	printParam.setPageNo(0);
	String uriPath = context.getExternalFilesDir(DIVIDE_IMAGE).toString()+"/";
	String fileName = System.currentTimeMillis()+"";
	printParam.setUriPath(uriPath);
	printParam.setFileName(fileName);
	printParam.setSuffix("jpg");
	
	printParamList.add(printParam);
	printFile.setParamList(printParamList);
	printFileList.add(printFile);
}
	
	public static void fromPDF(List<PrintFile> printFileList, Context context, String imageUrl, int pages[], int counts[],
			float dpiScan) {
		
		PrintFile printFile = new PrintFile();
		printFile.setFilePath(imageUrl);
		printFile.setFileType(PrintFileTypeEnum.PDF.getNo());
		
		List<PrintParam> printParamList = new ArrayList<PrintParam>();
		
		String uriPath = context.getExternalFilesDir(DIVIDE_PDF).toString()+"/";
		String temFilsPex = System.currentTimeMillis()+"";
		// pages and counts are parallel arrays: counts[i] copies of page pages[i], so counts must
		// be at least as long as pages. Pages with a count below 1 are skipped; for example, pages
		// {1,2,3} with counts {2,0,1} yield params for pages 1 and 3 only. A PrintFile is still
		// added when every page is skipped, with an empty param list.
		for (int i = 0; i < pages.length; i++) {
			int copyNum = counts[i];
			if(copyNum < 1){
				continue;
			}
			// All pages share one timestamp prefix, so names differ only by page number, in the
			// form <millis>_temp_<page>.
			String fileName = temFilsPex + "_temp_" + pages[i];
			PrintParam printParam = new PrintParam();
			printParam.setCopyCount(copyNum);
			printParam.setDpiScan(dpiScan);
			printParam.setPageNo(pages[i]);
			printParam.setDivideNum(DIVIDE_NUM);
			printParam.setUriPath(uriPath);
			printParam.setFileName(fileName);
			printParam.setSuffix("jpeg");
			printParamList.add(printParam);
		}
		printFile.setParamList(printParamList);
		printFileList.add(printFile);
	}
}
