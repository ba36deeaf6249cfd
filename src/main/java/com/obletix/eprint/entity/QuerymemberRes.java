/*
 * Result of the member-info query: status and error fields first, then the member's profile fields
 * and the groups the member belongs to.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 会员信息查询返回结果
 */
public class QuerymemberRes {

	/** 结果，1-成功 0-失败 */
	private String result;
	/** 错误编码 */
	private String errorCode;
	/** 错误信息 */
	private String errorMsg;
	/** 昵称 */
	private String name;
	/** 性别 male/female */
	private String gender;
	/** 手机号 */
	private String mobile;
	/** 余额 */
	private String balance;
	/** 头像地址 */
	private String imageUrl;
	/** 所属分组 */
	private List<MemberGroup> groupList;

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	/**
	 * errorCode is the kind of code Other.ischeckLogin takes; only TOKEN_INVALID and TOKEN_EXPIRED
	 * make that method clear the stored login and send the VIPSTATE broadcast.
	 */
	public String getErrorCode() {
		return errorCode;
	}

	public void setErrorCode(String errorCode) {
		this.errorCode = errorCode;
	}

	public String getErrorMsg() {
		return errorMsg;
	}

	public void setErrorMsg(String errorMsg) {
		this.errorMsg = errorMsg;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	/**
	 * balance is text, so it has to be parsed before any arithmetic or comparison.
	 */
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public List<MemberGroup> getGroupList() {
		return groupList;
	}

	public void setGroupList(List<MemberGroup> groupList) {
		this.groupList = groupList;
	}

}
