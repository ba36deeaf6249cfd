/*
 * Abstract serializable base for requests that holds the common charset, language, terminal and
 * interface-version fields, exposed here through getters only, and leaves each subclass to compute
 * its own signature in buildSign.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;

/**
 * atm-openapi 请求基类，子类按各自字段生成签名
 */
public abstract class BaseReq implements Serializable {

	private static final long serialVersionUID = 3316521043887612086L;

	private String charset;
	private String language;
	/** 终端编码 */
	private String terminalCode;
	/** 终端类型 */
	private String terminalType;
	/** 终端版本 */
	private String terminalVersion;
	/** 接口版本 */
	private String version;

	public String getCharset() {
		return charset;
	}

	public String getLanguage() {
		return language;
	}

	public String getTerminalCode() {
		return terminalCode;
	}

	public String getTerminalType() {
		return terminalType;
	}

	public String getTerminalVersion() {
		return terminalVersion;
	}

	public String getVersion() {
		return version;
	}

	/**
	 * 生成签名
	 */
	public abstract String buildSign();

}
