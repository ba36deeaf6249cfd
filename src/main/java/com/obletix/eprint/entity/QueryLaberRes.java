/*
 * Result of the library label query, adding the label list to the status fields inherited from
 * BaseRes.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 图书馆标签查询返回结果
 */
public class QueryLaberRes extends BaseRes {

	private static final long serialVersionUID = 7783916413085470021L;

	/** 标签列表 */
	private List<Laber> laberList;

	public List<Laber> getLaberList() {
		return laberList;
	}

	public void setLaberList(List<Laber> laberList) {
		this.laberList = laberList;
	}

}
