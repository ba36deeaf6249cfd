/*
 * Member lookup for one group: BaseRes status plus the list of Member entries, null until set.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 分组会员查询返回结果
 */
public class GroupQueryMemberRes extends BaseRes {

	private static final long serialVersionUID = -1975305328430742018L;

	/** 分组会员列表 */
	private List<Member> memberList;

	public List<Member> getMemberList() {
		return memberList;
	}

	public void setMemberList(List<Member> memberList) {
		this.memberList = memberList;
	}

}
