/*
 * Result of a book search by category: the BaseRes status fields plus the books found and the
 * total page count.
 */
package com.obletix.eprint.entity;

import java.util.List;

/**
 * 按分类查询图书返回结果
 */
public class QueryBooksByClassRes extends BaseRes {

	private static final long serialVersionUID = 2061487203947610357L;

	/** 图书列表 */
	private List<Book> bookList;
	/** 总页数 */
	private int totalPages;

	public List<Book> getBookList() {
		return bookList;
	}

	public void setBookList(List<Book> bookList) {
		this.bookList = bookList;
	}

	/**
	 * totalPages is a primitive int, so it reads 0 when never set.
	 */
	public int getTotalPages() {
		return totalPages;
	}

	public void setTotalPages(int totalPages) {
		this.totalPages = totalPages;
	}

}
