/*
 * Serializable description of one file within a print order: where the file is, its checksum, the
 * requested and already printed page ranges, copies, paper, duplex mode and strategy number. Every
 * value, including page numbers and counts, is kept as text, and the accessors store and return
 * fields as given, without parsing or checks.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;

public class OrderItem implements Serializable {

    /**
     * Fixed version id, so serialized instances stay readable while the field set stays
     * compatible; change it only when the serialized form is meant to break.
     */
    private static final long serialVersionUID = 1L;
    private String printFileName; // 打印文件名称
    private String printFilePath; // 打印文件路径
    private String printFileType; // 打印文件类型
    private String printFileMD5; //打印文件MD5
    /**
     * Page bounds and counts are strings, so a check such as start not past end needs parsing by
     * the caller, and nothing here makes the printed range lie inside the requested one.
     */
    private String printStartPage; // 打印起始页
    private String printEndPage; // 打印终止页
    private String printedStartPage; // 已打印起始页
    private String printedEndPage; // 已打印终止页
    private String printPage; // 打印页数
    private String printedPage; // 已打印页数
    /**
     * Stored by reference: setPrintFailPage keeps the caller's array and getPrintFailPage hands
     * back that same array, so edits through either reference are shared, and the field is null
     * until set.
     */
    private String[] printFailPage;	// 打印失败页码
    private String copyCount; //打印份数
    private String paperType; // 纸张类型
    private String duplexType; // 双面打印方式
    private String strategyNo; //打印策略编号
	public String getPrintFileName() {
		return printFileName;
	}
	public void setPrintFileName(String printFileName) {
		this.printFileName = printFileName;
	}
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
	public String getPrintFileMD5() {
		return printFileMD5;
	}
	public void setPrintFileMD5(String printFileMD5) {
		this.printFileMD5 = printFileMD5;
	}
	public String getPrintStartPage() {
		return printStartPage;
	}
	public void setPrintStartPage(String printStartPage) {
		this.printStartPage = printStartPage;
	}
	public String getPrintEndPage() {
		return printEndPage;
	}
	public void setPrintEndPage(String printEndPage) {
		this.printEndPage = printEndPage;
	}
	public String getPrintedStartPage() {
		return printedStartPage;
	}
	public void setPrintedStartPage(String printedStartPage) {
		this.printedStartPage = printedStartPage;
	}
	public String getPrintedEndPage() {
		return printedEndPage;
	}
	public void setPrintedEndPage(String printedEndPage) {
		this.printedEndPage = printedEndPage;
	}
	public String getPrintPage() {
		return printPage;
	}
	public void setPrintPage(String printPage) {
		this.printPage = printPage;
	}
	public String getPrintedPage() {
		return printedPage;
	}
	public void setPrintedPage(String printedPage) {
		this.printedPage = printedPage;
	}
	public String[] getPrintFailPage() {
		return printFailPage;
	}
	public void setPrintFailPage(String[] printFailPage) {
		this.printFailPage = printFailPage;
	}
	public String getCopyCount() {
		return copyCount;
	}
	public void setCopyCount(String copyCount) {
		this.copyCount = copyCount;
	}
	public String getPaperType() {
		return paperType;
	}
	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}
	public String getDuplexType() {
		return duplexType;
	}
	public void setDuplexType(String duplexType) {
		this.duplexType = duplexType;
	}
	public String getStrategyNo() {
		return strategyNo;
	}
	public void setStrategyNo(String strategyNo) {
		this.strategyNo = strategyNo;
	}
    
}
