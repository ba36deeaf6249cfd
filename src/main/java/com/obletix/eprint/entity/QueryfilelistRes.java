/*
 * Result of the cloud-file query: a result flag, an error message and the list of files.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 云文件查询返回结果
 */
public class QueryfilelistRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 云文件列表 */
	private List<CloudFileList> fileList;

	/**
	 * result holds the text "1" or "0" rather than a number, so compare it as a string.
	 */
	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public List<CloudFileList> getFileList() {
		return fileList;
	}

	public void setFileList(List<CloudFileList> fileList) {
		this.fileList = fileList;
	}

}
