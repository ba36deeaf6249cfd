/*
 * Bean for one cloud file that pairs its remote address and type with a local path and a
 * downloaded flag; until the setters are called the flag is false and localPath is null, so a
 * fresh instance reads as not downloaded.
 */
package com.obletix.eprint.entity;

/**
 * 云文件
 */
public class CloudFileList {

	/** 文件名 */
	private String fileName;
	/** 文件类型 */
	private String fileType;
	/** 文件地址 */
	private String fileURL;
	/** 本地路径 */
	private String localPath;
	/** 是否已下载 */
	private boolean download;

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileType() {
		return fileType;
	}

	public void setFileType(String fileType) {
		this.fileType = fileType;
	}

	public String getFileURL() {
		return fileURL;
	}

	public void setFileURL(String fileURL) {
		this.fileURL = fileURL;
	}

	public String getLocalPath() {
		return localPath;
	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public boolean isDownload() {
		return download;
	}

	public void setDownload(boolean download) {
		this.download = download;
	}

}
