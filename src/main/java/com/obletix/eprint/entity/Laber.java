/*
 * Serializable library label bean holding a code, an image address and a merchant flag; the flag
 * is a primitive boolean, so an unset value reads as false rather than null.
 */
package com.obletix.eprint.entity;

import java.io.Serializable;

/**
 * 图书馆标签
 */
public class Laber implements Serializable {

	private static final long serialVersionUID = -7210863412950371766L;

	/** 标签代码 */
	private String laberCode;
	/** 图片地址 */
	private String imgURL;
	/** 是否商户 */
	private boolean merchant;

	public String getLaberCode() {
		return laberCode;
	}

	public void setLaberCode(String laberCode) {
		this.laberCode = laberCode;
	}

	public String getImgURL() {
		return imgURL;
	}

	public void setImgURL(String imgURL) {
		this.imgURL = imgURL;
	}

	public boolean isMerchant() {
		return merchant;
	}

	public void setMerchant(boolean merchant) {
		this.merchant = merchant;
	}

}
