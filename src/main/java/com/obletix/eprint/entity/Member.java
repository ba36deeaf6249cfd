/*
 * One member of a group as returned by the group member lookup: code, name and a balance kept as a
 * string with no numeric parsing.
 */
package com.obletix.eprint.entity;

/**
 * 分组会员
 */
public class Member {

	/** 会员代码 */
	private String memberCode;
	/** 会员姓名 */
	private String memberName;
	/** 余额 */
	private String balance;

	public String getMemberCode() {
		return memberCode;
	}

	public void setMemberCode(String memberCode) {
		this.memberCode = memberCode;
	}

	public String getMemberName() {
		return memberName;
	}

	public void setMemberName(String memberName) {
		this.memberName = memberName;
	}

	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

}
