/*
 * Adds a single file address to the success flag and error message inherited from BaseRes.
 */
package com.obletix.eprint.entity;

/**
 * 下载图书返回结果
 */
public class BookDownloadResVo extends BaseRes {

	private static final long serialVersionUID = 5290731824563179048L;

	/** 下载文件地址 */
	private String downloadUrl;

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

}
