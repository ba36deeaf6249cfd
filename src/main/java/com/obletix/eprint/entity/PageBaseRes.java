/*
 * Paged reply base: BaseRes status plus total page count and current page, both boxed Integers, so
 * they are null until set and must be checked before unboxing.
 */
package com.obletix.eprint.entity;

/**
 * 分页查询返回结果基类
 */
public class PageBaseRes extends BaseRes {

	private static final long serialVersionUID = -6137025591318424157L;

	/** 总页数 */
	private Integer totalPage;
	/** 当前页 */
	private Integer pageNumber;

	public Integer getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(Integer totalPage) {
		this.totalPage = totalPage;
	}

	public Integer getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(Integer pageNumber) {
		this.pageNumber = pageNumber;
	}

}
