/*
 * Describes a file to print again: its path and type, which pages to print, how many copies of
 * each, and a start and end page.
 */
package com.obletix.eprint.entity.common;

/**
 * 重新打印的文件
 */
public class PrintInfo {

	/** 打印文件路径 */
	private String printFilePath;
	/** 打印文件类型 */
	private String printFileType;
	/** 页码 */
	private int[] pages;
	/** 各页份数 */
	private int[] copyCounts;
	/** 起始页 */
	private int startPage;
	/** 终止页 */
	private int endPage;

	public String getPrintFilePath() {
		return printFilePath;
	}

	public void setPrintFilePath(String printFilePath) {
		this.printFilePath = printFilePath;
	}

	public String getPrintFileType() {
		return printFileType;
	}

	public void setPrintFileType(String printFileType) {
		this.printFileType = printFileType;
	}

	/**
	 * pages and copyCounts are stored and returned as the same array objects, so a caller that
	 * changes an array after setPages or setCopyCounts changes this PrintInfo too.
	 */
	public int[] getPages() {
		return pages;
	}

	public void setPages(int[] pages) {
		this.pages = pages;
	}

	public int[] getCopyCounts() {
		return copyCounts;
	}

	public void setCopyCounts(int[] copyCounts) {
		this.copyCounts = copyCounts;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	public void setEndPage(int endPage) {
		this.endPage = endPage;
	}

}
