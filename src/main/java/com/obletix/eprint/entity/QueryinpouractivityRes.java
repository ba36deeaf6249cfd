/*
 * Result of the top-up promotion query: a result flag, an error message and the list of
 * promotions.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 充值活动查询返回结果
 */
public class QueryinpouractivityRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误信息 */
	private String errorMsg;
	/** 充值活动列表 */
	private List<ActiveList> activeList;

	/**
	 * result holds the text "1" or "0", so compare it as a string, not as an int.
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

	public List<ActiveList> getActiveList() {
		return activeList;
	}

	public void setActiveList(List<ActiveList> activeList) {
		this.activeList = activeList;
	}

}
