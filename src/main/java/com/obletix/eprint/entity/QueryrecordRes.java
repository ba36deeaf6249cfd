/*
 * Result of the top-up record query: a result flag, an error message and the list of records.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 充值记录查询返回结果
 */
public class QueryrecordRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 充值记录 */
	private List<RecordList> recordList;

	/**
	 * result holds the text "1" or "0", so compare it as a string.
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

	public List<RecordList> getRecordList() {
		return recordList;
	}

	public void setRecordList(List<RecordList> recordList) {
		this.recordList = recordList;
	}

}
