/*
 * A member group offered for selection, pairing its code and name with a selected flag.
 */
package com.obletix.eprint.entity.vo;

/**
 * 可选择的会员分组
 */
public class MemberGroupVo {

	/** 分组代码 */
	private String memberGroupCode;
	/** 分组名称 */
	private String memberGroupName;
	/** 是否选中 */
	private boolean select;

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

	/**
	 * select defaults to false, so every group starts unselected until setSelect(true) is called.
	 */
	public boolean isSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

}
