/*
 * One member group from the group lookup: the code that identifies it and the name shown for it.
 */
package com.obletix.eprint.entity;

/**
 * 会员分组
 */
public class MemberGroup {

	/** 分组代码 */
	private String memberGroupCode;
	/** 分组名称 */
	private String memberGroupName;

	public String getMemberGroupCode() {
		return memberGroupCode;
	}

	public void setMemberGroupCode(String memberGroupCode) {
		this.memberGroupCode = memberGroupCode;
	}

	public String getMemberGroupName() {
		return memberGroupName;
	}

	public void setMemberGroupName(String memberGroupName) {
		this.memberGroupName = memberGroupName;
	}

}
