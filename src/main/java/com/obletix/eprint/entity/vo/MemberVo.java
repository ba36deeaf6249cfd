/*
 * A group member offered for selection, with code, name, balance and a selected flag;
 * Other.memberList holds a list of these for paying on others' behalf.
 */
package com.obletix.eprint.entity.vo;

/**
 * 可选择的分组会员
 */
public class MemberVo {

	/** 会员代码 */
	private String memberCode;
	/** 会员姓名 */
	private String memberName;
	/** 余额 */
	private String balance;
	/** 是否选中 */
	private boolean select;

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

	/**
	 * Balance is text; parse it before comparing amounts.
	 */
	public String getBalance() {
		return balance;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	/**
	 * select defaults to false, so members start unselected.
	 */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
