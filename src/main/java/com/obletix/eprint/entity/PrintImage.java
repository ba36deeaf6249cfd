/*
 * Carries one file queued for printing: its display name, local path, business code, content MD5
 * and source mode. PrintPDF reuses the same fields for PDFs, and Other keeps such objects in
 * printPDF and printImageList.
 */
package com.obletix.eprint.entity;

import com.obletix.eprint.entity.enums.PrintModelEnum;

/**
 * 待打印图片
 */
public class PrintImage {

	/** 文件名 */
	private String name;
	/** 本地路径 */
	private String url;
	/** 业务编码 */
	private String businessCode;
	/** 文件MD5 */
	private String md5Str;
	/** 文件来源 */
	private PrintModelEnum printModelEnum;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getBusinessCode() {
		return businessCode;
	}

	public void setBusinessCode(String businessCode) {
		this.businessCode = businessCode;
	}

	/**
	 * Other.getMd5ByFile produces a 32-character lowercase hex string of this kind.
	 */
	public String getMd5Str() {
		return md5Str;
	}

	public void setMd5Str(String md5Str) {
		this.md5Str = md5Str;
	}

	public PrintModelEnum getPrintModelEnum() {
		return printModelEnum;
	}

	public void setPrintModelEnum(PrintModelEnum printModelEnum) {
		this.printModelEnum = printModelEnum;
	}

}
