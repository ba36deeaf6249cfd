/*
 * Group lookup reply: the BaseRes success flag and error message, plus the list of MemberGroup
 * codes and names.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 会员分组查询返回结果
 */
public class GroupQueryRes extends BaseRes {

	private static final long serialVersionUID = 4402761381752694915L;

	/** 会员分组列表 */
	private List<MemberGroup> memberGroupList;

	public List<MemberGroup> getMemberGroupList() {
		return memberGroupList;
	}

	public void setMemberGroupList(List<MemberGroup> memberGroupList) {
		this.memberGroupList = memberGroupList;
	}

}
