/*
 * Preview response with the same shape as the download result: BaseRes status fields plus one
 * downloadUrl.
 */
package com.obletix.eprint.entity;

/**
 * 查看图书返回结果
 */
public class BookViewResVo extends BaseRes {

	private static final long serialVersionUID = -4587003269718925261L;

	/** 预览文件地址 */
	private String downloadUrl;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
